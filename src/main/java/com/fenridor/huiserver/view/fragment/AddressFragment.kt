/*
 * Shows a form for creating, editing or deleting one address, and sends the result to the server
 * held by MainActivity. The address to edit is picked by the rank navigation argument from the
 * list in the activity-scoped AddressListViewModel, so this screen sees the same list as the
 * address list screen. onViewCreated fills the form and wires the buttons, and getInput validates
 * the fields into a new Address. AddressCallback takes the server's reply, posts the returned list
 * back into the view model and leaves the screen.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.view.tool.ViewTool
import com.fenridor.huiserver.viewmodel.AddressListViewModel

class AddressFragment : Fragment() {
    /**
     * Address being edited; it stays null when no rank other than -1 was passed, which puts the
     * screen in add mode.
     */
    private var address: Address? = null

    private lateinit var viewModel: AddressListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_address, container, false)
    }

    /**
     * The local val address below shadows the field on purpose: a stable local copy lets the click
     * lambdas capture a non-null value in edit mode, which a mutable property would not allow.
     */
    @Suppress("NAME_SHADOWING")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns without setting anything up if the fragment is not hosted by MainActivity.
        val activity = (activity as? MainActivity) ?: return
        // Scoped to the activity, so the list is shared with the other address fragments.
        viewModel = ViewModelProvider(activity)[AddressListViewModel::class.java]
        // 获取传递过来的参数
        val rank = arguments?.let { AddressFragmentArgs.fromBundle(it).rank } ?: -1
        if (rank != -1) {
            viewModel.addressList.value?.get(rank)?.also {
                address = it
            }
        }
        val address = this.address
        val name = view.findViewById<AppCompatEditText>(R.id.name)
        val phone = view.findViewById<AppCompatEditText>(R.id.phone)
        val addressText = view.findViewById<AppCompatEditText>(R.id.address)
        val sexy = view.findViewById<AppCompatSpinner>(R.id.sexy)

        address?.run {
            name?.setText(this.name)
            phone?.setText(mobilePhone)
            addressText?.setText(this.address)
            // Spinner position and stored value are swapped by xor 1: a value of 0 selects
            // position 1, and 1 selects position 0. getInput applies the same xor to map back.
            sexy?.setSelection(getSexyInt() xor 1)
        } ?: run {
            // New addresses start at position 0, which getInput stores as 1.
            sexy?.setSelection(0)
        }

        val fix = view.findViewById<AppCompatButton>(R.id.fix)
        val delete = view.findViewById<AppCompatButton>(R.id.delete)
        // Add mode hides delete and turns the fix button into a single centred add button. It
        // replaces the button's layout params with wrap-content, weight 0.
        if (address == null) {
            ViewTool.hideView(delete)
            fix.run {
                setText(R.string.add)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    weight = 0f
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }
            fix.setOnClickListener {
                // Nothing is sent while getInput reports a validation error, and the click also
                // does nothing if the activity has no server.
                getInput()?.also {
                    activity.server?.addAddress(it, MainHandler(activity, AddressCallback()))
                }
            }
        } else {
            ViewTool.showView(delete)
            fix.setOnClickListener {
                getInput()?.also {
                    // Compared with equals; an unchanged form just leaves the screen without a
                    // server call.
                    if (it != address) {
                        activity.server?.updateAddress(it, MainHandler(activity, AddressCallback()))
                    } else {
                        findNavController().popBackStack()
                    }
                }
            }
            delete.setOnClickListener {
                // The captured local address is non-null in this branch, so its id is sent
                // directly.
                activity.server?.deleteAddress(address.id, MainHandler(activity, AddressCallback()))
            }
        }
    }

    /**
     * Validates the three text fields and builds an Address, or returns null. Every field is
     * checked before returning, so all errors show at once. Each failure sets an error on that
     * field and sets hint.
     */
    private fun getInput(): Address? {
        val view = view ?: return null
        var hint = false
        val name = view.findViewById<AppCompatEditText>(R.id.name).apply {
            this?.text?.toString()?.trim().also {
                if (it.isNullOrEmpty()) {
                    this?.setError("姓名不能为空")
                    hint = true
                }
            }
        }?.text?.toString()?.trim() ?: ""

        val phone = view.findViewById<AppCompatEditText>(R.id.phone).apply {
            this?.text?.toString()?.trim().also {
                // The trimmed phone must be exactly eleven digits: 12345678901 passes, while ten
                // digits or inner spaces fail.
                if (it == null || !"[0-9]{11}".toRegex().matches(it)) {
                    this?.setError("请输入电话号码")
                    hint = true
                }
            }
        }?.text?.toString()?.trim() ?: ""

        val address = view.findViewById<AppCompatEditText>(R.id.address).apply {
            this?.text?.toString()?.trim().also {
                if (it.isNullOrEmpty()) {
                    this?.setError("地址不能为空")
                    hint = true
                }
            }
        }?.text?.toString()?.trim() ?: ""

        // A missing spinner counts as position 0, which is stored as 1 after the xor.
        val sexy = (view.findViewById<AppCompatSpinner>(R.id.sexy)?.selectedItemPosition ?: 0).xor(1)
        return if (hint) {
            null
        } else {
            // Editing keeps the existing id; a new address uses 0.
            Address(
                this.address?.id ?: 0L, name, sexy, phone, address
            )
        }
    }

    /**
     * Handles the server's reply. Each success command carries the updated address list in obj.
     * Elements that are not Address are dropped before the list is posted, and then the screen is
     * popped. Other commands are ignored here.
     */
    private inner class AddressCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.arg1) {
                Command.ADDRESS_ADD_SUCCESS, Command.ADDRESS_DELETE_SUCCESS, Command.ADDRESS_UPDATE_SUCCESS -> {
                    (msg.obj as List<*>).filterIsInstance<Address>().also {
                        viewModel.addressList.postValue(it)
                    }
                    findNavController().popBackStack()
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false
        }
    }

    companion object {
        val TAG: String = AddressFragment::class.java.name
    }
}
