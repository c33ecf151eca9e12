/*
 * Shows a list of repair orders, filtered by the selected tab, inside MainActivity. The ViewModel
 * is scoped to the activity, so the fetched list and the chosen tab persist across recreations of
 * this fragment's view. Each onStart asks the activity's server for orders; OrderCallback posts a
 * successful result into the ViewModel's LiveData. The observer then keeps the full list in
 * orderList and hands the adapter a filtered copy, which tab changes refilter without a new
 * request.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.constant.RepairOrderStatus
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.OrderAdapter
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.OrderListViewModel
import com.google.android.material.tabs.TabLayout

class OrderListFragment : Fragment() {
    private lateinit var viewModel: OrderListViewModel
    /**
     * Unfiltered latest list from the LiveData, kept so filterOrder can rebuild any tab's view
     * locally.
     */
    private var orderList = listOf<RepairOrder>()

    companion object {
        val TAG: String = OrderListFragment::class.java.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity?)?.let { activity ->
            viewModel = ViewModelProvider(activity)[OrderListViewModel::class.java]
            val tab = view.findViewById<TabLayout>(R.id.tab)
            // Restores the saved tab before the listener is attached, so this selection does not
            // trigger onTabSelected.
            tab.selectTab(tab.getTabAt(viewModel.tabPosition))
            val list = view.findViewById<RecyclerView>(R.id.order_list)
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            list.layoutManager = layoutManager
            val dataSet = viewModel.orderList.value ?: listOf()
            val listAdapter = OrderAdapter(dataSet, activity)
            list.adapter = listAdapter
            viewModel.orderList.observe(viewLifecycleOwner) { orderList ->
                if (orderList != null) {
                    // Storing the full list lets later tab switches refilter without refetching.
                    this.orderList = orderList
                    listAdapter.updateList(filterOrder())
                }
            }
            tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab falls back to position 0, the unfiltered "all" tab.
                    viewModel.tabPosition = tab?.position ?: 0
                    listAdapter.updateList(filterOrder())
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // Tapping the already-selected tab acts as a manual refresh from the server.
                    getOrders()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        getOrders()
    }

    /**
     * Reads the position from the live TabLayout; with no view the tab is null and the else branch
     * returns an empty list. Example: position 2 keeps orders whose status is RECEIVED or
     * PROMISED.
     */
    private fun filterOrder(): List<RepairOrder> {
        val tab = view?.findViewById<TabLayout>(R.id.tab)
        return when (tab?.selectedTabPosition) {
            0 -> orderList
            1 -> orderList.filter { it.status == RepairOrderStatus.CONFIRMED }
            2 -> orderList.filter { listOf(RepairOrderStatus.RECEIVED, RepairOrderStatus.PROMISED).contains(it.status) }
            3 -> orderList.filter { it.status == RepairOrderStatus.SUCCESSFUL }
            4 -> orderList.filter { it.status == RepairOrderStatus.APPRAISED }
            else -> listOf()
        }
    }

    private fun getOrders() {
        // With no attached activity no request is sent; a null server also skips it.
        activity?.let {
            (it as MainActivity).server?.getOrderList(
                MainHandler(it, OrderCallback())
            )
        }
    }

    private inner class OrderCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.arg1) {
                // result code of the order list request
                Command.ORDER_GET_SUCCESS -> {
                    // The cast requires msg.obj to be a List; filterIsInstance drops any element
                    // that is not a RepairOrder.
                    val orderList = (msg.obj as List<*>).filterIsInstance<RepairOrder>()
                    // postValue can be called from any thread; the observer applies the list on
                    // the main thread.
                    viewModel.orderList.postValue(orderList)
                }
            }

            return false
        }
    }
}
