/*
 * Lists addresses so the user can pick one, and returns the choice to the previous screen. Rows
 * are bound from a fixed list given at construction, and each row gets a SelectListener that holds
 * its index. On tap the listener publishes that Address through a ViewModel scoped to
 * MainActivity, which the activity's fragments can share. It then pops the back stack, so the
 * screen that opened the list is shown again.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.viewmodel.AddressSelectedViewModel

class AddressSelectAdapter(private val activity: MainActivity, private val addresses: List<Address>) : RecyclerView.Adapter<AddressSelectHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AddressSelectHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_address_simple, parent, false)
        return AddressSelectHolder(view)
    }

    override fun onBindViewHolder(holder: AddressSelectHolder, i: Int) {
        holder.name.text = addresses[i].name
        holder.phone.text = addresses[i].mobilePhone
        holder.address.text = addresses[i].address

        holder.itemView.setOnClickListener(SelectListener(i))
    }

    override fun getItemCount(): Int {
        return addresses.size

    }

    private inner class SelectListener(private val i: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            //当点击地址项时, 通过ViewModel传递所选地址
            val addressSelectedViewModel = ViewModelProvider(activity).get(AddressSelectedViewModel::class.java)
            // postValue delivers on the main thread later, so observers may get the value after
            // popBackStack has already run.
            addressSelectedViewModel.address.postValue(addresses[i])

            activity.findNavController(R.id.main_nav_host).popBackStack()
        }
    }
}
