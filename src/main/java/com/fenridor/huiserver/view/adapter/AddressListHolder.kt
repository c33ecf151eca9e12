/*
 * Keeps the name, phone and address text views of one address card, looked up once when the holder
 * is created, so each bind only sets their text.
 */
package com.fenridor.huiserver.view.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R

class AddressListHolder(view: View) : RecyclerView.ViewHolder(view) {
    var name: AppCompatTextView = itemView.findViewById(R.id.name)
    var phone: AppCompatTextView = itemView.findViewById(R.id.phone)
    var address: AppCompatTextView = itemView.findViewById(R.id.address)

}
