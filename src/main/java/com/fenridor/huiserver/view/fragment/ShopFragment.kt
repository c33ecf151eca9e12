/*
 * Shows the shop tab as a vertical list. onCreateView inflates the layout, and once the view
 * exists onViewCreated gives its RecyclerView a linear layout manager and a ShopRecyclerView
 * adapter built on the main activity.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.ShopRecyclerView

/**
 * The shop tab of the bottom navigation, showing ShopRecyclerView's cards.
 */
class ShopFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_shop, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Leaves the list empty when the host is not MainActivity, because the adapter needs it.
        val activity = (activity as? MainActivity) ?: return
        view.findViewById<RecyclerView>(R.id.shop_recycler).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = ShopRecyclerView(activity)
        }
    }
}
