/*
 * Shows a list of addresses and opens the address screen for a tapped row. The list may be null,
 * and updateAddress can swap it later. getItemCount and onBindViewHolder both read that same
 * field, so a null list shows no rows. Each bind fills the three text views of AddressListHolder
 * and sets a click listener that navigates through the activity's main_nav_host controller.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.view.fragment.AddressListFragmentDirections

class AddressListAdapter(private val activity: AppCompatActivity,
                         private var addresses: List<Address>?
) : RecyclerView.Adapter<AddressListHolder>() {

    /**
     * Replaces the whole list and redraws every row, because no per-item change is worked out.
     */
    fun updateAddress(addresses: List<Address>) {
        this.addresses = addresses
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AddressListHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_address_simple, viewGroup, false)
        return AddressListHolder(view)
    }

    override fun onBindViewHolder(holder: AddressListHolder, position: Int) {
        if (addresses != null) {
            holder.name.text = addresses!![position].name
            holder.phone.text = addresses!![position].mobilePhone
            holder.address.text = addresses!![position].address
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val action = AddressListFragmentDirections.addressAction()
                    // The destination gets only the row index as rank, not the Address itself.
                    action.rank = position
                    activity.findNavController(R.id.main_nav_host)
                            .navigate(action)
                }
            })
        }

    }

    override fun getItemCount(): Int {
        return if (addresses != null) addresses!!.size else 0
    }
}
