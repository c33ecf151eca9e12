/*
 * Lets the user set a new password on this screen when its host is MainActivity. The submit button
 * checks the password and its confirmation, then sends the password through the activity's server
 * with a MainHandler callback. That callback reads the ResultBody code and either returns to the
 * login screen or, on timeout, to phone verification, with a toast in each case. Key listeners on
 * both fields clear their error as soon as the user types again.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler

class UpdatePasswordFragment : Fragment(){

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_update_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All listeners are wired only when the host is MainActivity, because the submit path
        // needs its server.
        activity.let { act ->
            if (act is MainActivity) {
                val passwordView=view.findViewById<EditText>(R.id.password)
                val confirmPasswordView=view.findViewById<EditText>(R.id.confirm_password)
                view.findViewById<Button>(R.id.submit).setOnClickListener {
                    // The whole trimmed text must be 8 to 20 letters, digits, '+' or '/' with at
                    // least one letter: "abc12345" passes, but "12345678" (no letter) and
                    // "abc1234" (seven characters) fail.
                    passwordView.text?.toString()?.trim().let { password ->
                        if(password==null||!Regex("(?=.*[A-Za-z])[A-Za-z\\d+/]{8,20}").matches(password)){
                            passwordView.error = getString(R.string.password_error_hint)
                        }else if(confirmPasswordView.text?.toString()?.trim()!=password){
                            // When the trimmed confirmation differs, its hint is also set on the
                            // password field rather than on the confirmation field.
                            passwordView.error = getString(R.string.confirm_password_error_hint)
                        }else{
                            // The request is sent only when both checks pass; if server is null,
                            // nothing is sent and no feedback is shown.
                            act.server?.updatePasswordByNano(password, MainHandler(act) {
                                when ((it.obj as? ResultBody<*>)?.code) {
                                    "UPDATE_PASSWORD_BY_NANO_SUCCESS" -> {
                                        // With inclusive set to false, login_dest stays on the
                                        // back stack and every destination above it is popped.
                                        this.findNavController()
                                            .popBackStack(R.id.login_dest, false)
                                        Toast.makeText(
                                            act,
                                            R.string.update_password_by_nano_success,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                    "UPDATE_PASSWORD_TIME_OUT"->{
                                        // On timeout the stack is popped back to
                                        // phone_verify_dest, which itself is kept.
                                        this.findNavController()
                                            .popBackStack(R.id.phone_verify_dest, false)
                                        Toast.makeText(act, R.string.update_password_time_out, Toast.LENGTH_LONG).show()
                                    }
                                }
                                // Returning false lets the Handler's own handleMessage run as
                                // well; any other code is ignored here.
                                false
                            })
                        }
                    }
                }
                // Any key event clears the error; returning false leaves the key to normal
                // handling, so typing still works.
                passwordView.setOnKeyListener { _, _, _ ->
                    passwordView.error=null
                    false
                }
                confirmPasswordView.setOnKeyListener { _, _, _ ->
                    confirmPasswordView.error=null
                    false
                }
            }
        }
    }
}
