/*
 * Lists the user's addresses and opens the address form. The list lives in the activity-scoped
 * AddressListViewModel. onViewCreated attaches an observer that pushes each new value into the
 * adapter. onStart asks the server for a fresh list, and AddressCallback posts the reply into that
 * view model. Because onStart runs again when the user returns from the form, the list is reloaded
 * after each add, edit or delete.
 */
package com.fenridor.huiserver.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.adapter.AddressListAdapter
import com.fenridor.huiserver.view.listener.MainHandler
import com.fenridor.huiserver.viewmodel.AddressListViewModel

class AddressListFragment : Fragment() {
    private lateinit var viewModel: AddressListViewModel

    /**
     * onViewCreated has already run by this point, so viewModel is set before any reply is
     * handled.
     */
    override fun onStart() {
        super.onStart()
        getAddresses()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_address_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no host, the method returns early; a host that is not MainActivity fails the cast.
        val mainActivity = (activity ?: return) as MainActivity
        mainActivity.run {
            viewModel = ViewModelProvider(this)[AddressListViewModel::class.java]
            view.findViewById<RecyclerView>(R.id.list).run {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(mainActivity)
                // The adapter starts with whatever list is already cached, or an empty one.
                // Returning to this screen shows the old data until the fetch completes.
                val adapter = AddressListAdapter(mainActivity, viewModel.addressList.value ?: emptyList())
                this.adapter = adapter
                // Observing with viewLifecycleOwner removes the observer when the view is
                // destroyed, so a recreated view leaves no observer bound to an old adapter.
                viewModel.addressList.observe(viewLifecycleOwner) { addresses ->
                    addresses?.also {
                        adapter.updateAddress(it)
                    }
                }
            }

            view.findViewById<AppCompatButton>(R.id.add).setOnClickListener {
                findNavController().navigate(R.id.address_action)
            }
        }
    }

    /**
     * Sends no request when the fragment is detached or the activity has no server.
     */
    private fun getAddresses() {
        (activity as MainActivity?)?.also { activity ->
            activity.server?.run {
                getAddressList(MainHandler(activity, AddressCallback()))
            }
        }
    }

    private inner class AddressCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.arg1) {
                // ADDRESS_FIND carries the address list. postValue delivers it on the main thread,
                // where the observer updates the adapter.
                Command.ADDRESS_FIND -> {
                    (msg.obj as List<*>).filterIsInstance<Address>().also {
                        viewModel.addressList.postValue(it)
                    }
                }
            }
            // false lets the Handler's own handleMessage also process the message.
            return false
        }
    }

    companion object {
        val TAG: String = AddressListFragment::class.java.name
    }
}
