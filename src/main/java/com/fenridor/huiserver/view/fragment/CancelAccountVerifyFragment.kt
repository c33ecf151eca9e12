/*
 * Builds the account-cancellation verification screen. It shows the masked phone number from the
 * navigation arguments and checks a typed number against its unmasked digits before asking the
 * server to send an auth code. Once that request is made, the code button counts down from 60
 * seconds. A six-digit code typed in the second field goes to the server's cancel confirmation,
 * and each result code becomes a toast or a field error; success logs out. All wiring needs both
 * arguments and a MainActivity host, and the countdown lives in compositeDisposable until the view
 * is destroyed.
 */
package com.fenridor.huiserver.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class CancelAccountVerifyFragment : Fragment() {
    /** Holds the resend countdown, which is stopped in onDestroyView. */
    private val compositeDisposable = CompositeDisposable()

    // Digits 3 to 6 are masked in the shown number, so only the others are compared
    private fun phoneEqual(secret: String, input: CharSequence): Boolean {
        // The 11-digit check runs first so that input has 11 characters before it is indexed at
        // the positions of secret.
        if (!"[0-9]{11}".toRegex().matches(input)) return false
        secret.indices.forEach {
            // For example, secret "138****5678" and input "13812345678" compare "138" and "5678"
            // only and return true.
            if (it in 3..6) return@forEach
            if (secret[it] != input[it]) return false
        }
        return true
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_cancel_account_verify, container, false)
        // Without arguments, or when the host is not a MainActivity, no listener is set and the
        // method returns null.
        arguments?.let {
            val cancelAccountVerifyFragmentArgs =
                CancelAccountVerifyFragmentArgs.fromBundle(it)
            view.findViewById<TextView>(R.id.phone_secret_text).text =
                cancelAccountVerifyFragmentArgs.phone
            (activity as? MainActivity)?.let { activity ->
                view.findViewById<EditText>(R.id.phone_input)
                    .apply {
                        addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                                // Clearing the error before each edit removes the phone_error_hint
                                // as soon as the user starts correcting the number.
                                error = null
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                            }

                            override fun afterTextChanged(s: Editable?) {}
                        })
                    }
                    .let { editText ->
                        view.findViewById<Button>(R.id.get_auth_code).setOnClickListener {
                            // The text is read at click time, so the check and the request use
                            // what is typed now.
                            val phone = editText.text
                            val phoneSecret = cancelAccountVerifyFragmentArgs.phone
                            // A mismatch marks the field and returns before any request or
                            // countdown starts.
                            if (!phoneEqual(phoneSecret, phone)) {
                                editText.error = getString(R.string.phone_error_hint)
                                return@setOnClickListener
                            }
                            // The safe call skips the request when server is null; the countdown
                            // below still starts either way.
                            activity.server?.sendAuthCodeByPhone(
                                phone.toString(),
                                MainHandler(activity) {
                                    // The ResultBody code picks the feedback; any other code, or
                                    // an obj that is not a ResultBody, shows nothing.
                                    when ((it.obj as? ResultBody<*>)?.code) {
                                        "SEND_AUTH_CODE_TOO_SHORT" -> Toast.makeText(
                                            activity,
                                            R.string.send_auth_code_too_short,
                                            Toast.LENGTH_LONG
                                        ).show()
                                        "PHONE_NUMBER_FORMAT_ERROR" -> editText.error =
                                            getString(R.string.phone_error_hint)
                                        "FAILED_TO_SEND_MESSAGE" -> Toast.makeText(
                                            activity,
                                            R.string.failed_to_send_message,
                                            Toast.LENGTH_LONG
                                        ).show()
                                        "SEND_AUTH_CODE_BY_PHONE_SUCCESS" -> Toast.makeText(
                                            activity,
                                            R.string.send_auth_code_by_phone_success,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                    false
                                })
                            // The "00" pattern pads each count to two digits, so 5 shows as "05".
                            val decimalFormat = DecimalFormat("00")
                            val button = view.findViewById<Button>(R.id.get_auth_code).apply {
                                // Turning off clickability stops repeat requests until the
                                // countdown completes.
                                isClickable = false
                            }
                            // interval emits 0, 1, 2, … one second apart and take(60) stops after
                            // 60 ticks, so the label runs from 60 down to 01 and then completes.
                            compositeDisposable.add(Observable.interval(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .take(60L)
                                .map {
                                    60 - it
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    button.text = button.context.getString(R.string.resend_second, decimalFormat.format(it))
                                }, {
                                    // An error in the timer is rethrown from the subscriber.
                                    throw it
                                }, {
                                    // On completion the button gets its resend label back and
                                    // accepts clicks again.
                                    button.setText(R.string.resend)
                                    button.isClickable = true
                                }))
                        }
                    }
                view.findViewById<EditText>(R.id.auth_code_input)
                    .apply {
                        addTextChangedListener(object : TextWatcher {

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                                // Clearing the error on edit removes the auth_code_error_hint once
                                // the user changes the code.
                                error = null
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                            }

                            override fun afterTextChanged(s: Editable?) {}
                        })
                    }
                    .let { editText ->
                        view.findViewById<Button>(R.id.cancel_account_button).setOnClickListener {
                            val authCode = editText.text
                            // matches() tests the whole text, so "12345" and "1234567" are both
                            // rejected and no request is sent.
                            if (!"\\d{6}".toRegex().matches(authCode)) {
                                editText.error = getString(R.string.auth_code_error_hint)
                                return@setOnClickListener
                            }
                            // The code goes to the server's cancel confirmation, and the result
                            // codes below map to user messages.
                            activity.server?.cancelUserConfirm(
                                authCode.toString(),
                                MainHandler(activity) {
                                    when ((it.obj as? ResultBody<*>)?.code) {
                                        "AUTH_CODE_MISTAKE" -> Toast.makeText(
                                            activity,
                                            R.string.auth_code_mistake,
                                            Toast.LENGTH_LONG
                                        ).show()
                                        "ROLE_WRONG" -> Toast.makeText(
                                            activity,
                                            "管理人员不能直接注销账号，请联系工作人员注销账号",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        "PHONE_NOT_SETTING" -> Toast.makeText(
                                            activity,
                                            "验证的手机号码不是绑定的手机号码",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        "GROUP_WRONG" -> Toast.makeText(
                                            activity,
                                            "公司账号注销请联系公司主管或工作人员",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        "CANCEL_SUCCESS" -> {
                                            Toast.makeText(
                                                activity,
                                                R.string.cancel_account_success,
                                                Toast.LENGTH_LONG
                                            ).show()
                                            // Logout uses a new MainHandler with a callback that
                                            // returns false.
                                            MainHandler(activity) { false }.logout()
                                        }
                                        "ORDER_UNCOMPLETED" -> Toast.makeText(
                                            activity,
                                            "您有订单尚未完成，请在订单完成后再注销账号",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                    false
                                })
                        }
                    }
                // The view is returned only from inside both let blocks, after all listeners are
                // set.
                return view
            }
        }
        // Reached when arguments are missing or the activity is not a MainActivity.
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a running countdown so it doesn't update the destroyed view's button.
        compositeDisposable.clear()
    }
}
