/*
 * Shows the login screen inside MainActivity. On view creation it may first show a one-time
 * agreement dialog, then wires field validation and the login button. On start it asks the server
 * for a logo image. Input is checked locally with regular expressions before main.server.login is
 * called, and the reply code, delivered through a MainHandler callback, either marks the activity
 * as logged in and returns to main_dest or puts an error on the account or password field. Nothing
 * is set up when the host activity is not a MainActivity.
 */
package com.fenridor.huiserver.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class LoginFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let { main ->
            agreementHint(view)
            // Typing in either field clears that field's error, so an error from a failed check or
            // a server reply stays only until the user edits the text.
            val accountLayout: TextInputLayout = view.findViewById(R.id.account_layout)
            view.findViewById<TextInputEditText>(R.id.account_text).apply {
                addTextChangedListener(afterTextChanged = { accountLayout.error = null })
            }.let{ accountText ->
                val passwordLayout: TextInputLayout = view.findViewById(R.id.login_password_input)
                view.findViewById<TextInputEditText>(R.id.login_password_text).apply {
                    addTextChangedListener(afterTextChanged = { passwordLayout.error = null })
                }.let { passwordText ->
                    requireView().findViewById<AppCompatButton>(R.id.login_button)
                        .setOnClickListener {
                            // The account may be a user name, an 11-digit phone number or an e-mail address
                            (accountText.text?.toString()?.let {
                                when {
                                    it.matches(Regex("[a-zA-Z][a-zA-Z0-9]{5,19}")) -> true
                                    it.matches(Regex("[0-9]{11}")) -> true
                                    it.matches(Regex("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)")) -> true
                                    else -> false
                                }
                            } ?: false).let {
                                // The account result is kept in it and the password is checked
                                // before the two are combined, so a bad account and a bad password
                                // are both flagged on the same click.
                                if (!it) {
                                    accountLayout.error = getString(R.string.account_error_hint)
                                }
                                (passwordText.text?.toString()?.let {
                                    // In dev mode any non-null password passes. Otherwise it needs
                                    // 8 to 20 characters drawn from letters, digits, '+' and '/',
                                    // with at least one letter: "abc12345" passes and "12345678"
                                    // fails.
                                    if (main.dev) true else it.matches(Regex("(?=.*[A-Za-z])[A-Za-z\\d+/]{8,20}"))
                                } ?: false).let{ flag ->
                                    if (!flag) {
                                        passwordLayout.error = getString(R.string.password_error_hint)
                                    }
                                    // The server is called only when both local checks pass, and
                                    // only when main.server is non-null.
                                    if (it && flag) {
                                        main.server?.login(
                                            accountText.text.toString(),
                                            passwordText.text.toString(),
                                            MainHandler(main) { rb ->
                                                when((rb.obj as? ResultBody<*>)?.code) {
                                                    "LOGIN_SUCCESS" -> {
                                                        // Sets the activity's login flag before popping back
                                                        // to main_dest, which stays on the stack because
                                                        // inclusive is false.
                                                        main.login = true
                                                        findNavController().popBackStack(R.id.main_dest, false)
                                                    }
                                                    "USERNAME_NOT_EXIST" -> accountLayout.error = getString(R.string.username_unregister)
                                                    "ROLE_WRONG" -> accountLayout.error = getString(R.string.role_wrong)
                                                    "PASSWORD_MISMATCH" -> passwordLayout.error = getString(R.string.password_error)
                                                    "PHONE_NOT_EXIST " -> accountLayout.error = getString(R.string.phone_unregister)
                                                    "EMAIL_NOT_EXIST " -> accountLayout.error = getString(R.string.email_unregister)
                                                    "UNKNOWN_ACCOUNT" -> accountLayout.error = getString(R.string.account_unknown)
                                                }
                                                false
                                            }
                                        )
                                    }
                                }
                            }
                        }
                }
            }
            view.findViewById<Button>(R.id.sign_up_button).setOnClickListener { findNavController().navigate(R.id.sign_up) }
            view.findViewById<TextView>(R.id.forget).setOnClickListener { findNavController().navigate(R.id.phone_verify_dest) }
        }
    }

    /**
     * Runs on every start, so the logo is requested again each time the fragment becomes visible.
     * The view?. lookup skips the update when the reply arrives after the view is gone.
     */
    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.let { main ->
            main.server?.findLoginLogo(MainHandler(main) { t ->
                (t.obj as? ResultBody<*>)?.let{result ->
                    when(result.code) {
                        "GET_LOGIN_LOGO_SUCCESS " -> view?.findViewById<ImageView>(R.id.user_logo)?.let{image ->
                            image.layoutParams = image.layoutParams?.apply{
                                // The height becomes half the width held in the layout params, for
                                // example 600 gives 300.
                                height = width / 2
                            }
                            // result.body is cast to ByteArray and Glide decodes those bytes as
                            // the image, with the request tied to the activity.
                            Glide.with(main).load(result.body as ByteArray).into(image)
                        }
                    }
                }
                false
            })
        }
    }

    /**
     * Shows the agreement dialog until the user agrees once. It is called from onViewCreated, so
     * it runs again each time this fragment's view is rebuilt.
     */
    fun agreementHint(view: View) {
        (activity as? MainActivity)?.let{  main ->
            val key = getString(R.string.agreement_hint_preference)
            // The preference file and the boolean flag share the name from
            // agreement_hint_preference. A missing flag reads as false, so the dialog shows on
            // first run.
            main.getSharedPreferences(key, Context.MODE_PRIVATE).let { preferences ->
                if (!preferences.getBoolean(key, false)) {
                    // Inflating against view gives the dialog content proper layout params without
                    // attaching it to the fragment's view.
                    val agreement = LayoutInflater.from(main).inflate(R.layout.dialog_agreement, view as ViewGroup, false)
                    // The dialog cannot be cancelled, so it closes only through agree, reject, a
                    // list item or the two links. Only agree stores the flag, and reject finishes
                    // the activity. A list item at index which opens agreement 1 - which: item 0
                    // opens 1 and item 1 opens 0.
                    val dialog = AlertDialog.Builder(main).apply{
                        setView(agreement)
                    }.setCancelable(false)
                        .setTitle(R.string.agreement_title)
                        .setMessage(R.string.agreement_message)
                        .setItems(R.array.agreement_list) { _, which ->
                            findNavController().navigate(LoginFragmentDirections.agreementShow(1 - which))
                        }
                        .setPositiveButton(R.string.agree) { _, _ ->
                            preferences.edit().putBoolean(key, true).apply()
                        }
                        .setNegativeButton(R.string.rejection) { _, _ ->
                            main.finish()
                        }
                        .show()
                    // The links open agreement 0 and 1 and dismiss the dialog without saving the
                    // flag, so the dialog appears again when the user comes back to this fragment.
                    agreement.findViewById<TextView>(R.id.user).setOnClickListener {
                        findNavController().navigate(LoginFragmentDirections.agreementShow(0))
                        dialog.dismiss()
                    }
                    agreement.findViewById<TextView>(R.id.privacy).setOnClickListener {
                        findNavController().navigate(LoginFragmentDirections.agreementShow(1))
                        dialog.dismiss()
                    }
                }
            }
        }
    }
}
