/*
 * Shows one repair order and lets the user confirm or cancel it through the host MainActivity's
 * server. onViewCreated reads orderId and the ischecked flag from the navigation arguments, which
 * is needed before onStart sends the request to fetch that order. Each server reply comes back
 * through a MainHandler wrapping a callback: ConfirmCallback fills the views on a fetch and
 * handles the confirm result, while the cancel button uses its own inline callback. After a
 * confirm or cancel, the fragment pops the back stack and posts a fresh order list into the
 * activity-scoped HomeViewModel for the screen underneath.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.ProjectAdapter
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.HomeViewModel

import java.text.DecimalFormat
import java.util.Locale

class RepairConfirmFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_repair_confirm, container, false)
    }

    /**
     * Stays 0 when the fragment has no arguments; the cancel handler treats 0 as having no order
     * and does nothing.
     */
    @JvmField
    var orderId: Long = 0

    /**
     * Defaults to true; decides in setView whether the confirm and cancel buttons are shown and
     * wired.
     */
    private var isChecked = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args: Bundle? = arguments
        if (args != null) {
            // Runs before onStart, so orderId is set by the time the fetch request uses it.
            val navArgs = RepairConfirmFragmentArgs.fromBundle(args)
            isChecked = navArgs.ischecked
            orderId = navArgs.orderId
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // When detached, no request is sent; the cast expects the host to be MainActivity.
            val activity = activity ?: return
            val mainActivity = activity as MainActivity
            // Runs on every start, so coming back to this fragment reloads the order; if server is
            // null, no request is made and the views stay empty.
            mainActivity.server?.getOrder(orderId, MainHandler(mainActivity, ConfirmCallback()))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    private inner class ConfirmCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // arg1 selects the payload: ORDER_GET_SUCCESS carries one RepairOrder and
            // ORDER_CONFIRM_SUCCESS carries a list. Any other value is ignored.
            when (msg.arg1) {
                Command.ORDER_GET_SUCCESS -> {
                    val order = msg.obj as RepairOrder
                    setView(order)
                }
                Command.ORDER_CONFIRM_SUCCESS -> {
                    // 确认订单
                    findNavController().popBackStack()
                    // Elements that are not RepairOrder are dropped, e.g. a list of two orders and
                    // one other object posts two orders.
                    val orders = (msg.obj as List<*>).filterIsInstance<RepairOrder>()
                    val activity = activity
                    if (activity != null) {
                        val homeViewModel =
                            ViewModelProvider(activity).get(HomeViewModel::class.java)
                        homeViewModel.unchecked.postValue(orders)
                        Toast.makeText(activity, "订单已确认", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Returning false means the message is not marked as handled, so the Handler's own
            // handleMessage still runs.
            return false
        }
    }

    private fun setView(order: RepairOrder) {
        val activity = activity ?: return
        val mainActivity = activity as MainActivity
        // If any of these views is missing, setView returns early and every later field and the
        // buttons stay unset.
        val name = requireView().findViewById<AppCompatTextView>(R.id.name) ?: return
        val phone = requireView().findViewById<AppCompatTextView>(R.id.phone) ?: return
        val address = requireView().findViewById<AppCompatTextView>(R.id.address) ?: return
        val price = requireView().findViewById<AppCompatTextView>(R.id.price) ?: return
        val id = requireView().findViewById<AppCompatTextView>(R.id.id) ?: return
        // Shows the fragment's orderId, not a value read from the order.
        id.text = orderId.toString()
        name.text = order.address.name
        phone.text = order.address.mobilePhone
        address.text = order.address.address
        // Formatted with Chinese locale grouping, e.g. an estimate of 1234.5 shows as "1,234.5".
        price.text = DecimalFormat.getInstance(Locale.CHINA).format(order.getEstimatePrice())
        val confirm: AppCompatButton = requireView().findViewById(R.id.confirm)
        val cancel: AppCompatButton = requireView().findViewById(R.id.cancel)
        if (isChecked) {
            ViewTool.showParent(cancel)
            ViewTool.showParent(confirm)
            confirm.setOnClickListener {
                try {
                    // A new ConfirmCallback routes the reply to its ORDER_CONFIRM_SUCCESS branch.
                    mainActivity.server?.confirmOrder(orderId, MainHandler(mainActivity, ConfirmCallback()))
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            cancel.setOnClickListener {
                if (orderId == 0L) return@setOnClickListener
                mainActivity.server?.cancelUnconfirmedOrder(orderId, MainHandler(mainActivity) { msg ->
                    when (msg.obj.let { if (it is ResultBody<*>) it.code else null }) {
                        "CANCEL_UNCONFIRMED_ORDER_SUCCESS" -> {
                            Toast.makeText(mainActivity, getString(R.string.order_canceled), Toast.LENGTH_LONG).show()
                            // Pops back to main_dest and keeps main_dest itself on the stack.
                            findNavController().popBackStack(R.id.main_dest, false)
                            // After a cancel, the unconfirmed list is fetched again so
                            // HomeViewModel.unconfirmed no longer holds the cancelled order.
                            mainActivity.server?.getUnconfirmedOrderList(MainHandler(mainActivity) {
                                if(it.arg1 == Command.ORDER_GET_SUCCESS) {
                                    val orders = (it.obj as List<*>).filterIsInstance<RepairOrder>()
                                    ViewModelProvider(mainActivity).get(HomeViewModel::class.java).unconfirmed.postValue(orders)
                                }
                                false
                            })
                        }
                    }
                    false
                })
            }
        } else {
            // When not checkable, the buttons get no click listeners at all.
            ViewTool.hideParent(confirm)
            ViewTool.hideParent(cancel)
        }
        val projects: RecyclerView = requireView().findViewById(R.id.projects)
        projects.layoutManager = LinearLayoutManager(activity)
        projects.isNestedScrollingEnabled = false
        projects.adapter =
            ProjectAdapter(activity, order.projects)
    }
}
