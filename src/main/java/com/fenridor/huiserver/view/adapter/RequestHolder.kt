/*
 * Keeps the date text view of one request card, looked up once when the holder is built.
 */
package com.fenridor.huiserver.view.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R

class RequestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var date: AppCompatTextView = itemView.findViewById(R.id.date)
}
