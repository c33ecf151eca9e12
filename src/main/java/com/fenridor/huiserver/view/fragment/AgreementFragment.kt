/*
 * Shows either the privacy policy or the user agreement as HTML-formatted text in a single
 * TextView, choosing the string resource from the navigation argument stringType.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenridor.huiserver.R

class AgreementFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_agreement, container, false)
        // With no arguments the fragment returns null, so nothing is displayed even though the
        // layout was already inflated.
        val args = arguments?.let { AgreementFragmentArgs.fromBundle(it) } ?: return null
        val policy = view.findViewById<TextView>(R.id.policy)
        // A non-zero string type shows the privacy policy, otherwise the user agreement
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (args.stringType != 0)
                policy.text = Html.fromHtml(
                    getString(R.string.privacy_policy),
                    Html.FROM_HTML_MODE_COMPACT
                )
            else
                policy.text = Html.fromHtml(
                    getString(R.string.user_agreement),
                    Html.FROM_HTML_MODE_COMPACT
                )
        } else {
            if (args.stringType != 0)
                policy.text = Html.fromHtml(getString(R.string.privacy_policy))
            else
                policy.text = Html.fromHtml(getString(R.string.user_agreement))
        }
        return view
    }

}
