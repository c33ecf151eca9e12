/*
 * Shows the cached addresses from the activity-scoped AddressListViewModel in a vertical list for
 * selection.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.AddressSelectAdapter
import com.fenridor.huiserver.viewmodel.AddressListViewModel

class AddressSelectFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_address_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns before the cast when detached; a host that is not MainActivity fails the cast.
        activity ?: return
        (activity as MainActivity).apply {
            val recycler = view.findViewById<RecyclerView>(R.id.recycler)
            // The list is read once when the view is built, and nothing observes it. Later changes
            // are not shown until the view is recreated, and with no value yet the list is empty.
            val addressList = ViewModelProvider(this)[AddressListViewModel::class.java].addressList.value
                ?: emptyList()
            val adapter = AddressSelectAdapter(this, addressList)
            recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recycler.adapter = adapter
        }
    }
}
