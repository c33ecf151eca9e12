/*
 * Shows the after-sales service screen, whose call button opens the dialer with the number shown
 * on it.
 */
package com.fenridor.huiserver.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.fenridor.huiserver.R

class AfterServiceFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_after_service, container, false)
        val call = root.findViewById<Button>(R.id.call)
        call.setOnClickListener {
            // The number is read from the text view at click time. ACTION_DIAL only fills in the
            // dialer and places no call, so no call permission is needed.
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:${root.findViewById<AppCompatTextView>(R.id.service_phone).text}")).also {
                startActivity(it)
            }
        }
        return root
    }

    companion object {
        val TAG: String = AfterServiceFragment::class.java.simpleName
    }
}
