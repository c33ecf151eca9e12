/*
 * Builds the user screen inside MainActivity. It shows the app version and a default logo, wires
 * rows and buttons to navigation, logout and the two agreement pages, and adds a settings menu
 * whose cancel-account item navigates away. Each time the fragment starts, it asks the activity's
 * server for the customer's base data, request group name and user logo. Each reply arrives
 * through a MainHandler callback that looks up the fragment's view again and writes into it, doing
 * nothing if the view is gone. No request is sent when the activity's server is null.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.Customer
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler

class UserFragment : Fragment() {

    companion object {
        val TAG = UserFragment::class.java.name
    }

    /**
     * This is called only because onCreateView enables the options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_setting, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call, neither onCreateOptionsMenu nor onOptionsItemSelected would be
        // invoked for this fragment.
        setHasOptionsMenu(true)
        // Returns null when there is no activity; a host other than MainActivity makes the cast
        // throw.
        return activity?.let { act ->
            val mainActivity = act as MainActivity
            // Inflate the layout for this fragment
            inflater.inflate(R.layout.fragment_user, container, false)?.let { root ->
                val versionNameView = root.findViewById<TextView>(R.id.version_name_view)
                // The version name from the installed package info fills the version_name format
                // string.
                versionNameView.text = getString(
                    R.string.version_name,
                    mainActivity.packageManager.getPackageInfo(mainActivity.packageName, 0).versionName
                )
                val addressManagerView = root.findViewById<TableRow>(R.id.address_manager)
                val logo = root.findViewById<ImageView>(R.id.user_logo)
                // The launcher foreground drawable shows until a server logo, if one arrives in
                // onStart, replaces it.
                Glide.with(mainActivity).load(R.drawable.ic_launcher_foreground).into(logo)
                addressManagerView.setOnClickListener {
                    this.findNavController().navigate(R.id.address_list_action)
                }
                root.findViewById<TableRow>(R.id.machine_manager).setOnClickListener {
                    this.findNavController().navigate(R.id.machine_list_action)
                }
                root.findViewById<AppCompatButton>(R.id.logout).setOnClickListener {
                    // The logout reply is not inspected here; its callback only returns false.
                    mainActivity.server?.logout(MainHandler(mainActivity, Handler.Callback { false }))
                }
                root.findViewById<TextView>(R.id.agreement_user).setOnClickListener {
                    // The agreement screen gets 0 from the user-agreement row and 1 from the
                    // privacy row.
                    this.findNavController().navigate(UserFragmentDirections.agreementShow(0))
                }
                root.findViewById<TextView>(R.id.agreement_privacy).setOnClickListener {
                    this.findNavController().navigate(UserFragmentDirections.agreementShow(1))
                }
                root
            }
        }
    }

    /**
     * The requests go out on every start, so the data refreshes whenever the user comes back to
     * this screen; a reply that arrives after the view is destroyed is dropped by the view?.
     * lookups.
     */
    override fun onStart() {
        super.onStart()
        activity.let { act->
            if (act is MainActivity) {
                act.server?.getCustomerBase(MainHandler(act, CustomerCallback()))
                act.server?.getRequestGroupName(MainHandler(act, Handler.Callback {
                    when((it.obj as? ResultBody<*>)?.code){
                        "GET_REQUEST_GROUP_NAME_SUCCESS"->{
                            // If the body is not a String, the text becomes null;
                            // REQUEST_GROUP_NOT_EXIST and any other code leave the text as it was.
                            view?.findViewById<TextView>(R.id.group_name)?.text = (it.obj as ResultBody<*>).body as? String
                        }
                        "REQUEST_GROUP_NOT_EXIST"->{
                        }
                    }
                    false
                }))
                act.server?.findUserLogo(MainHandler(act, Handler.Callback { message ->
                    val body = message.obj as? ResultBody<*>
                    when (body?.code) {
                        "GET_USER_LOGO_SUCCESS " -> {
                            view?.findViewById<ImageView>(R.id.user_logo)?.let { logo ->
                                // Logo is shown at half of its width in height
                                val layoutParams = logo.layoutParams
                                if (layoutParams != null) {
                                    // For example, a logo 200 px wide becomes 100 px high; without
                                    // layout params the size is left unchanged.
                                    layoutParams.height = layoutParams.width / 2
                                }
                                logo.layoutParams = layoutParams
                                // The body must be a ByteArray holding the image bytes, or the
                                // cast throws.
                                Glide.with(act).load(body?.body as ByteArray).into(logo)
                            }
                        }
                    }
                    false
                }))
            }
        }
    }

    /**
     * Cancel account navigates using the menu item's own id, so that id must also name a
     * navigation destination or action; the return value comes from super in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.cancel_account -> {
                this.findNavController().navigate(R.id.cancel_account)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only messages with arg1 == CUSTOMER are used, and their obj must be a Customer, otherwise the
     * cast throws. Views are looked up on each message because the fragment's view may be gone.
     */
    private inner class CustomerCallback : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            msg?.let {
                when(msg.arg1){
                    Command.CUSTOMER -> {
                        val customer = msg.obj as Customer
                        view?.findViewById<AppCompatTextView>(R.id.mobile_phone)?.text =
                            customer.mobilePhone
                        view?.findViewById<AppCompatTextView>(R.id.email)?.text = customer.email
                    }
                }
            }
            // Returning false, as the other callbacks here do, lets the Handler's own
            // handleMessage run too.
            return false
        }
    }
}
