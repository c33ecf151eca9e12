/*
 * Collects a star rating and optional text for one order and sends them to the server through
 * MainActivity's server object. The order id arrives as a navigation argument. The reply returns
 * as a Message that MainHandler passes to AppraiseCallback. On success, the fragment pops back to
 * the order list destination and posts the returned orders into the activity-scoped
 * OrderListViewModel, so the list screen shows the refreshed data.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.OrderListViewModel
import com.google.android.material.textfield.TextInputEditText

class AppraiseFragment : Fragment() {

    companion object {
        val TAG = AppraiseFragment::class.java.name
    }
    /**
     * Stays 0 when the fragment is opened without arguments, and in that case 0 is the id sent to
     * the server.
     */
    private var orderId: Long = 0
    private var appraise: TextInputEditText? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_appraise, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when the fragment is detached, and throws ClassCastException if the host
        // is not a MainActivity.
        val mainActivity = (activity ?: return) as MainActivity
        arguments?.run {
            val args = AppraiseFragmentArgs.fromBundle(this)
            orderId = args.orderId
        }
        appraise = view.findViewById(R.id.appraise)
        val appraiseButton = view.findViewById<AppCompatButton>(R.id.button)
        val ratingBar = view.findViewById<AppCompatRatingBar>(R.id.rating)
        // Any change that drops the rating below 1 is raised back to 1. For example, dragging down
        // to 0.5 leaves 1 star.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { bar, star, _ ->
            if (star < 1f) {
                bar.rating = 1f
            }
        }

        appraiseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val str = appraise?.text?.toString() ?: ""
                // toInt truncates, so a rating of 3.5 is sent as 3 stars.
                val star = ratingBar.rating.toInt()
                // Because of the clamping listener, this branch is reached only while the bar
                // still holds a starting value below 1 that the user never changed.
                if (star == 0) {
                    Toast.makeText(
                        context,
                        "请进行评价",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    try {
                        // If server is null, nothing is sent and the user gets no feedback. A
                        // failed remote call is only printed.
                        mainActivity.server?.appraiseOrder(orderId, star, str, MainHandler(mainActivity, AppraiseCallback()))
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private inner class AppraiseCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // ORDER_APPRAISE_SUCCESS marks a successful appraisal; the message carries the refreshed
            // order list
            if (msg.arg1 == Command.ORDER_APPRAISE_SUCCESS) {
                // Passing false keeps order_list_dest itself on the back stack and removes only
                // the screens above it.
                findNavController().popBackStack(R.id.order_list_dest, false)
                @Suppress("UNCHECKED_CAST")
                val list = (msg.obj as List<Any>).filterIsInstance<RepairOrder>()
                activity?.run {
                    // postValue delivers the list on the main thread to observers of the ViewModel
                    // shared through the activity.
                    ViewModelProvider(this)[OrderListViewModel::class.java].orderList.postValue(list)
                }
            }
            // Returning false follows the Handler.Callback contract of not consuming the message.
            return false
        }
    }
}
