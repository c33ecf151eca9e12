/*
 * Lets the user confirm cancelling one repair order, whose id comes from navigation arguments.
 * Submit sends cancelOrder through the activity's server, with MainHandler wrapping CancelCallback
 * for the reply. On success, the returned order list is published and navigation returns to the
 * order list.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.OrderListViewModel

/**
 * 取消预约
 */
class RepairCancelFragment : Fragment() {

    /**
     * Set from safe args in onCreateView, it stays 0 without arguments, and then the button gets
     * no listener.
     */
    private var orderId: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_repair_cancel, container, false)
        if (view != null) {
            val activity = activity
            if (activity != null) {
                // The host must be MainActivity, or this cast throws.
                val mainActivity = activity as MainActivity
                arguments?.let {
                    val safeArgs = RepairCancelFragmentArgs.fromBundle(it)
                    orderId = safeArgs.orderId

                    view.findViewById<AppCompatButton>(R.id.submit).setOnClickListener {
                        try {
                            // A null server makes the click do nothing, and a RemoteException is
                            // only printed, leaving the user here.
                            mainActivity.server?.cancelOrder(
                                orderId,
                                MainHandler(mainActivity, CancelCallback())
                            )
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }


        return view
    }

    private inner class CancelCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {

            // Only replies with arg1 of ORDER_CANCEL_SUCCESS are handled; all others are ignored.
            if (msg.arg1 == Command.ORDER_CANCEL_SUCCESS) {
                // Elements that are not RepairOrder are dropped rather than failing the list.
                val orderList = (msg.obj as List<*>).filterIsInstance<RepairOrder>()

                activity?.let {
                    // postValue delivers the list to observers on the main thread after this
                    // callback.
                    ViewModelProvider(it).get(OrderListViewModel::class.java).orderList.postValue(orderList)

                    // Pops every screen above order_list_dest but keeps that destination.
                    findNavController().popBackStack(R.id.order_list_dest, false)
                }

            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false
        }

    }

    companion object {
        val TAG: String = RepairCancelFragment::class.java.name
    }
}
