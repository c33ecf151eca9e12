/*
 * Offers one button that asks the server whether the current user may cancel their account, then
 * reacts to the coded reply. The request goes through MainActivity's server object with a
 * MainHandler whose callback reads a ResultBody from the message. Most listed codes show a long
 * toast. CANCEL_PERMIT_CUSTOMER instead navigates to phone verification, passing the body cast to
 * String as the argument. Codes not listed are ignored.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler

class CancelAccountFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This local shadows the fragment's activity property and is captured by the click
        // listener. When the host is not a MainActivity, no view is created.
        val activity = activity as? MainActivity ?: return null
        val view = inflater.inflate(R.layout.fragment_cancel_account, container, false)
        val cancelAccountButton = view.findViewById<Button>(R.id.cancel_account_button)
        cancelAccountButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null server makes the click a no-op. The callback throws if obj is not a
                // ResultBody, and it always returns false so the message is not consumed.
                activity.server?.cancelUserRequest(MainHandler(activity, callback = {
                    val data = it.obj as ResultBody<*>
                    when (data.code) {
                        "ROLE_WRONG" -> Toast.makeText(activity, "管理人员不能直接注销账号，请联系工作人员注销账号", Toast.LENGTH_LONG).show()
                        "PHONE_NOT_EXIST " -> Toast.makeText(
                            activity,
                            "账号信息错误，没有绑定手机，请联系工作人员",
                            Toast.LENGTH_LONG
                        ).show()
                        "GROUP_WRONG" -> Toast.makeText(
                            activity,
                            "公司账号注销请联系公司主管或工作人员",
                            Toast.LENGTH_LONG
                        ).show()
                        "CANCEL_PERMIT_CUSTOMER" -> findNavController().navigate(
                            CancelAccountFragmentDirections.verifyPhone(
                                (
                                    data.body as String
                                )
                            )
                        )
                        "ORDER_UNCOMPLETED" -> Toast.makeText(
                            activity,
                            "您有订单尚未完成，请在订单完成后再注销账号",
                            Toast.LENGTH_LONG
                        ).show()
                        else -> {}
                    }
                    false
                }))
            }
        })
        return view
    }
}
