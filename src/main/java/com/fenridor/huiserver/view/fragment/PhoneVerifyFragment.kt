/*
 * Runs a two-step phone check: the user enters a phone number to ask the activity's server for an
 * auth code, then enters that code, and a correct code leads to the password-update screen. Each
 * button first checks its field locally and marks the field with an error when the check fails.
 * Only then does it call MainActivity.server with a MainHandler whose callback maps the ResultBody
 * code to a field error, a toast or navigation. Pressing the code button also starts a 60-second
 * countdown held in compositeDisposable, which onDestroyView clears.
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
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class PhoneVerifyFragment : Fragment() {

    /** Holds the resend countdown, which is stopped in onDestroyView. */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_verify, container, false)
    }

    /**
     * Listeners are attached only when the host is a MainActivity, since both requests go through
     * its server; with any other host no listeners are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.also { mainActivity ->
            val phoneEditText = view.findViewById<EditText>(R.id.phone)
            // Any key event clears a shown error, and returning false leaves the event to the
            // EditText so typing still works.
            phoneEditText.setOnKeyListener { _, _, _ ->
                phoneEditText.error = null
                false
            }
            view.findViewById<Button>(R.id.get_auth_code).run {
                setOnClickListener {
                    // Trimming means surrounding spaces don't count toward the length, and a null
                    // text fails the check below.
                    val phone = phoneEditText.text?.toString()?.trim()
                    // matches needs the whole string to be exactly 11 ASCII digits, so 12345678901
                    // passes while 1234567890 (10 digits) or +12345678901 fails.
                    if (phone == null || !Regex("[0-9]{11}").matches(phone)) {
                        phoneEditText.error = getString(R.string.phone_error_hint)
                        return@setOnClickListener
                    }
                    // 发送手机号到服务器 获取验证码
                    mainActivity.server?.sendAuthCodeByPhone(
                        phone, MainHandler(mainActivity) {
                            // The result is read from the message's obj; a missing or
                            // non-ResultBody value gives a null code, which matches no branch and
                            // changes nothing.
                            val resultBody = it.obj as? ResultBody<*>
                            when (resultBody?.code) {
                                "PHONE_NUMBER_FORMAT_ERROR" -> {
                                    phoneEditText.error =
                                        getString(R.string.phone_error_hint)
                                }
                                "FAILED_TO_SEND_MESSAGE" -> {
                                    Toast.makeText(
                                        mainActivity,
                                        R.string.failed_to_send_message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                "SEND_AUTH_CODE_BY_PHONE_SUCCESS" -> {
                                    Toast.makeText(
                                        mainActivity,
                                        R.string.send_auth_code_by_phone_success,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                "SEND_AUTH_CODE_TOO_SHORT" -> {
                                    Toast.makeText(
                                        mainActivity,
                                        R.string.send_auth_code_too_short,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            false
                        })

                    // 倒计时
                    DecimalFormat("00").run {
                        // The countdown starts as soon as the request is made, without waiting for
                        // the reply, and also when server is null. The DecimalFormat receiver pads
                        // each count to two digits.
                        val button = it as Button
                        // An unclickable button can't start a second countdown while this one
                        // runs.
                        button.isClickable = false
                        // interval emits 0, 1, 2 … once a second, starting after the first second.
                        // take(60) stops after 59, and 60 - it turns 0..59 into 60 down to 1, so
                        // the label shows 60, 59 … 01.
                        compositeDisposable.add(Observable.interval(1L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .take(60L)
                            .map { 60 - it }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                button.text = button.context.getString(R.string.resend_second, format(it))
                            }, {
                                throw it
                            }, {
                                // On completion, about 60 seconds after the press, the label
                                // returns to the resend text and the button can be pressed again.
                                button.setText(R.string.resend)
                                button.isClickable = true
                            }))

                    }
                }
            }
            val authCodeEditText = view.findViewById<EditText>(R.id.auth_code)
            authCodeEditText.setOnKeyListener { _, _, _ ->
                authCodeEditText.error = null
                false
            }
            view.findViewById<Button>(R.id.submit_auth_code).run {
                setOnClickListener {
                    val text = authCodeEditText.text?.toString()?.trim()
                    // After trimming, the code must be exactly six digits, so 012345 passes and
                    // 12345 fails; a failure marks the field and sends nothing.
                    if (text == null || !text.matches(Regex("\\d{6}"))) {
                        authCodeEditText.error = getString(R.string.auth_code_error_hint)
                        return@setOnClickListener
                    }

                    // If server is null, nothing is sent and no feedback appears.
                    mainActivity.server?.verifyAuthCodeByUpdatePassword(
                        text,
                        MainHandler(mainActivity) {
                            val resultBody = it.obj as? ResultBody<*>
                            // Any code not listed, or a null ResultBody, leaves the screen
                            // unchanged.
                            when (resultBody?.code) {
                                "AUTH_CODE_MISTAKE" -> {
                                    authCodeEditText.error = getString(R.string.auth_code_mistake)
                                }
                                "PHONE_NOT_SETTING" -> {
                                    Toast.makeText(
                                        mainActivity,
                                        R.string.please_resend_auth_code,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                "VERIFY_AUTH_CODE_TO_UPDATE_PASSWORD_SUCCESS" -> {
                                    // Only the success code moves on to the update_password
                                    // destination.
                                    this@PhoneVerifyFragment.findNavController().navigate(R.id.update_password)
                                }
                            }
                            false
                        })
                }
            }
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the container usable, so a countdown started after the
        // view is created again is still tracked.
        super.onDestroyView()
        // Stops a running countdown so it doesn't update the destroyed view's button.
        compositeDisposable.clear()
    }
}
