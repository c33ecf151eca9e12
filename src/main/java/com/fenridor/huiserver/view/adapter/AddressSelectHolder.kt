/*
 * Keeps the name, phone and address text views of an address card for AddressSelectAdapter, found
 * once in init so that rebinding only sets their text.
 */
package com.fenridor.huiserver.view.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R

class AddressSelectHolder(view: View) : RecyclerView.ViewHolder(view) {
    var name: AppCompatTextView
    var phone: AppCompatTextView
    var address: AppCompatTextView

    init {
        name = view.findViewById(R.id.name)
        phone = view.findViewById(R.id.phone)
        address = view.findViewById(R.id.address)
    }
}
