/*
 * Runs the sign-up screen once its view exists, but only when the host is a MainActivity. The
 * agreement hint becomes two coloured, tappable ranges, and each input field clears its error as
 * soon as it is edited. The auth-code button checks the phone number, sends a request through
 * mainActivity.server and, when the reply code says the message was sent, runs a 60-second resend
 * countdown. The sign-up button validates all fields locally and submits only when every check
 * passes, then maps each reply code to a field error or a toast. Countdown subscriptions live in
 * compositeDisposable, which is cleared in onDestroyView.
 */
package com.fenridor.huiserver.view.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class SignUpFragment : Fragment() {
    /**
     * Holds the resend-countdown subscriptions so onDestroyView can stop them; while a
     * subscription is still alive, its ticks would keep writing to the button of a view that no
     * longer exists.
     */
    val compositeDisposable = CompositeDisposable()
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    /**
     * Suppresses the lint warning about repeated findViewById lookups; the ids here are all
     * distinct, and the check box is looked up again inside the click handler.
     */
    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Everything after this call runs only when the host activity is a MainActivity; under any
        // other host the layout is shown but no listeners or spans are attached.
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let { mainActivity ->
            run {
                //设置user服务协议语句高亮
                val hint = getString(R.string.agreement_hint)
                val spannableString = SpannableStringBuilder(hint)
                // Offsets are character positions in the agreement_hint string resource with an
                // exclusive end, so 6 to 12 covers characters 6 through 11; if that text is
                // reworded, these offsets and the matching clickable ranges below must move with
                // it.
                spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#009ad6")),
                        6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#009ad6")),
                        13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // The clickable spans reuse exactly the coloured ranges; the first range navigates
                // with argument 0 and the second with argument 1.
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        findNavController().navigate(SignUpFragmentDirections.agreementShow(0))
                    }
                }, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        findNavController().navigate(SignUpFragmentDirections.agreementShow(1))
                    }
                }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val agreementHint = view.findViewById<TextView>(R.id.agreement_hint)
                agreementHint.text = spannableString
                // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so
                // the coloured ranges would not respond.
                agreementHint.movementMethod = LinkMovementMethod.getInstance()

                //输入检查
                val usernameLayout = view.findViewById<TextInputLayout>(R.id.username_layout)
                val usernameText = view.findViewById<TextInputEditText>(R.id.username_text)
                // Only onTextChanged does anything: editing a field removes the error that
                // checkInput or a server reply set, and the same pattern is repeated for the other
                // four fields.
                usernameText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        usernameLayout.error = null
                    }

                    override fun afterTextChanged(p0: Editable?) {

                    }
                })
                val passwordLayout = view.findViewById<TextInputLayout>(R.id.password_layout)
                val passwordText = view.findViewById<TextInputEditText>(R.id.password_text)
                passwordText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        passwordLayout.error = null
                    }

                    override fun afterTextChanged(p0: Editable?) {

                    }

                })
                val repeatPasswordLayout = view.findViewById<TextInputLayout>(R.id.repeat_password_layout)
                val repeatPasswordText = view.findViewById<TextInputEditText>(R.id.repeat_password_text)
                repeatPasswordText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        repeatPasswordLayout.error = null
                    }

                    override fun afterTextChanged(p0: Editable?) {

                    }

                })

                val phoneLayout = view.findViewById<TextInputLayout>(R.id.phone_layout)
                val phoneText = view.findViewById<TextInputEditText>(R.id.phone_text)
                phoneText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        phoneLayout.error = null
                    }

                    override fun afterTextChanged(p0: Editable?) {

                    }

                })

                val authCodeLayout = view.findViewById<TextInputLayout>(R.id.auth_code_layout)
                val authCodeText = view.findViewById<TextInputEditText>(R.id.auth_code_text)
                authCodeText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        authCodeLayout.error = null
                    }

                    override fun afterTextChanged(p0: Editable?) {

                    }

                })

                val getAuthCodeButton = view.findViewById<Button>(R.id.get_auth_code)

                getAuthCodeButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Disabled before the request so repeated taps don't send several codes.
                        // It is re-enabled on the fallback branch below, on any reply other than a
                        // sent code, or when the countdown completes.
                        getAuthCodeButton.isClickable = false
                        // The phone must be exactly 11 digits, because matches requires the whole
                        // string to fit; "1381234567" (10 digits) fails, shows the error hint and
                        // returns null, so the elvis branch re-enables the button. That branch
                        // also runs whenever the let block yields null, which includes
                        // mainActivity.server being null.
                        checkInput(phoneText, phoneLayout, "[0-9]{11}", R.string.phone_error_hint)
                                ?.let {
                                    mainActivity.server?.signUpAuthCode(it, MainHandler(mainActivity, Handler.Callback {
                                        // A message object that is not a ResultBody gives null
                                        // here, so code is null and the next line leaves the
                                        // button clickable.
                                        val result = it.obj as? ResultBody<*>
                                        val code = result?.code
                                        // The button stays disabled only for a sent code, e.g. a
                                        // PHONE_EXIST reply makes it clickable again right away;
                                        // the countdown's completion handler re-enables it after a
                                        // successful send.
                                        getAuthCodeButton.isClickable = code != "SEND_MESSAGE_SUCCESSFULLY"
                                        if (result != null && code != null) {
                                            when (code) {
                                                "PHONE_NUMBER_FORMAT_ERROR" -> {
                                                    phoneLayout.error = result.message
                                                }
                                                "FAILED_TO_SEND_MESSAGE" -> {
                                                    Toast.makeText(mainActivity, result.message, Toast.LENGTH_LONG).show()
                                                    // Returns the same false as the end of the callback,
                                                    // so this early exit does not change the result.
                                                    return@Callback false
                                                }
                                                "SEND_MESSAGE_SUCCESSFULLY" -> {
                                                    Toast.makeText(mainActivity, result.message, Toast.LENGTH_LONG).show()
                                                    //设置重发验证码倒计时
                                                    val format = DecimalFormat("00")
                                                    // interval emits 0, 1, 2 and so on, one per second,
                                                    // on RxJava's computation scheduler, and take(60)
                                                    // stops after the 60th value. observeOn moves each
                                                    // tick to the main thread, because the button may
                                                    // only be touched there.
                                                    compositeDisposable.add(Observable.interval(1, TimeUnit.SECONDS)
                                                            .take(60)
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(object : Consumer<Long> {
                                                                override fun accept(t: Long?) {
                                                                    // With t from 0 to 59 the label counts 60, 59 and so
                                                                    // on down to 01, and DecimalFormat("00") pads single
                                                                    // digits. interval never emits null, so the !!
                                                                    // cannot throw here.
                                                                    getAuthCodeButton.text = getString(R.string.resend_second, format.format(60 - t!!))
                                                                }
                                                            }, object : Consumer<Throwable> {
                                                                override fun accept(t: Throwable?) {
                                                                    t?.printStackTrace()
                                                                }
                                                            }, object : Action {
                                                                // Runs after the 60th tick, about a minute after the
                                                                // send, and restores the resend label and
                                                                // clickability.
                                                                override fun run() {
                                                                    getAuthCodeButton.setText(R.string.resend)
                                                                    getAuthCodeButton.isClickable = true
                                                                }
                                                            }))
                                                }
                                                "PHONE_EXIST" -> {
                                                    phoneLayout.error = result.message
                                                }
                                                else -> {
                                                }
                                            }
                                        }
                                        // Returning false from every path of the callback reports
                                        // the message as not handled to whatever MainHandler does
                                        // with that value.
                                        false
                                    }))
                                } ?: run { getAuthCodeButton.isClickable = true }
                    }
                })

                val signUpButton = view.findViewById<AppCompatButton>(R.id.sign_up_button)
                signUpButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // The check box is read on each click, so its current state is used, and
                        // nothing is validated until it is ticked.
                        val agreementCheck = view.findViewById<CheckBox>(R.id.agreement_check)
                        if (!agreementCheck.isChecked) {
                            Toast.makeText(mainActivity, "注册请先同意用户协议", Toast.LENGTH_LONG).show()
                            return
                        }
                        // Only the repeat-password check clears this flag; the other failures show
                        // up as null values from checkInput.
                        var success = true
                        // All four checks run even when an earlier one fails, so every invalid
                        // field shows its error at once. The username must be a letter followed by
                        // 5 to 19 letters or digits, so "a12345" passes and "1abcde" fails.
                        val username = checkInput(usernameText, usernameLayout, "[a-zA-Z][a-zA-Z0-9]{5,19}", R.string.username_error_hint)
                        // The lookahead requires at least one letter, and the body allows 8 to 20
                        // letters, digits, '+' or '/'; "12345678" fails for lack of a letter and
                        // "abc12345" passes.
                        val password = checkInput(passwordText, passwordLayout, "(?=.*[A-Za-z])[A-Za-z\\d+/]{8,20}", R.string.password_error_hint)
                        val phoneNumber = checkInput(phoneText, phoneLayout, "[0-9]{11}", R.string.phone_error_hint)
                        val authCode = checkInput(authCodeText, authCodeLayout, "\\d{6}", R.string.auth_code_error_hint)
                        // The repeat text is compared with the validated password, so when the
                        // password fails and is null, the repeat field is flagged too unless its
                        // own text is null.
                        if (repeatPasswordText.text?.toString() != password) {
                            success = false
                            repeatPasswordLayout.error = getString(R.string.repeat_password_error_hint)
                        }
                        // Nothing is sent unless every check passed, and the ?. call does nothing
                        // when the activity has no server.
                        if (success && username != null && password != null && phoneNumber != null && authCode != null) {
                            mainActivity.server?.signUp(username, password, phoneNumber, authCode,
                                    MainHandler(mainActivity, Handler.Callback {
                                        val result = it.obj as? ResultBody<*>
                                        val code = result?.code
                                        if (result != null && code != null) {
                                            when (code) {
                                                "SIGN_UP_SUCCESS" -> {
                                                    // popBackStack with inclusive false leaves main_dest
                                                    // on top of the stack and removes every destination
                                                    // above it, including this one.
                                                    mainActivity.login = true
                                                    findNavController().popBackStack(R.id.main_dest, false)
                                                }
                                                "INSERT_USER_ERROR" -> {
                                                    Toast.makeText(mainActivity, result.message, Toast.LENGTH_LONG).show()
                                                }
                                                "USERNAME_FORMAT_ERROR" -> {
                                                    usernameLayout.error = result.message
                                                }
                                                "USERNAME_EXIST" -> {
                                                    usernameLayout.error = result.message
                                                }
                                                "PASSWORD_FORMAT_ERROR" -> {
                                                    passwordLayout.error = result.message
                                                }
                                                "PHONE_EXIST" -> {
                                                    phoneLayout.error = result.message
                                                }
                                                "DIFFERENT_PHONE" -> {
                                                    phoneLayout.error = result.message
                                                }
                                                "AUTH_CODE_MISTAKE" -> {
                                                    authCodeLayout.error = result.message
                                                }
                                                else -> {
                                                }
                                            }
                                        }
                                        false
                                    }))
                        }
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes a running countdown but keeps the container usable. Because the container
        // is a fragment field, it may receive new subscriptions if the fragment creates its view
        // again.
        compositeDisposable.clear()
    }

    // Returns the input when it matches the regex, otherwise shows the error hint and returns null
    fun checkInput(textInputEditText: TextInputEditText,
                   layout: TextInputLayout,
                   regex: String,
                   hintId: Int): String? {
        // A null Editable fails the check the same way as a mismatch. The pattern is compiled anew
        // on each call and must match the whole text; matching only part of it is not enough.
        val input = textInputEditText.text?.toString()
        return if (input != null && input.matches(Regex(regex))) {
            input
        } else {
            layout.error = getString(hintId)
            null
        }
    }
}
