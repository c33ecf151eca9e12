/*
 * An Android Handler that shows the activity's dialog when it is created and dismisses it when a
 * message arrives. It then reacts to shared result codes in arg1. Because Handler calls the
 * supplied callback first and calls handleMessage only when the callback returns false,
 * AutoLoginCallback can handle the login result while still letting the dialog close.
 */
package com.fenridor.huiserver.view.listener

import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast

import androidx.navigation.findNavController

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity

class MainHandler(private val activity: MainActivity, callback: Handler.Callback): Handler(callback) {
    class AutoLoginCallback(private val activity:MainActivity):Handler.Callback{
        override fun handleMessage(msg: Message?): Boolean {
            // A null obj, or one that is not a ResultBody, is treated as a failed auto-login and
            // opens the login screen.
            val body = msg?.obj as? ResultBody<*>
            if (body == null) {
                activity.findNavController(R.id.main_nav_host).navigate(R.id.login_dest)
            } else when (body.code) {
                "AUTO_LOGIN_SUCCESS" -> {
                    activity.login = true
                }
                else->
                    activity.findNavController(R.id.main_nav_host).navigate(R.id.login_dest)
            }
            // Returning false lets the Handler's own handleMessage run as well, which dismisses
            // the dialog.
            return false
        }

    }
    /**
     * Lets callers pass a Kotlin lambda by wrapping it in a Handler.Callback.
     */
    constructor(activity: MainActivity,callback:(msg:Message)->Boolean): this(activity, Handler.Callback { msg -> callback(msg) })
    init {
        // Each new handler shows the dialog, so every request that creates one shows it until a
        // message comes back.
        activity.dialog?.show()
    }
    override fun handleMessage(msg: Message) {
        activity.dialog?.dismiss()
        // Any arg1 other than SQL_ERROR, LOGOUT_SUCCESS or TIMEOUT only closes the dialog.
        when(msg.arg1){
            Command.SQL_ERROR->{
                Toast.makeText(activity, "SQL_ERROR", Toast.LENGTH_SHORT).show()
                Log.i("SQL_ERROR", "SQL_ERROR")
                Toast.makeText(activity, "连接超时，请检查网络", Toast.LENGTH_SHORT).show()
            }
            Command.LOGOUT_SUCCESS->{
                logout()
            }
            Command.TIMEOUT->{
                Toast.makeText(activity, "连接超时，请检查网络", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Clears the activity's login flag before returning to the login destination.
     */
    fun logout(){
        activity.login = false
        activity.findNavController(R.id.main_nav_host).navigate(R.id.login_dest)
    }
}
