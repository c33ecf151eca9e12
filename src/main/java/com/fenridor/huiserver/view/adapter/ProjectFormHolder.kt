/*
 * Caches the widgets of one project form row when the holder is built, so an adapter can fill and
 * wire them without searching the view tree on each bind. Each lookup runs once in the
 * constructor, and a layout missing any listed id makes construction throw, since every property
 * has a non-null type.
 */
package com.fenridor.huiserver.view.adapter

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R

class ProjectFormHolder(view: View) : RecyclerView.ViewHolder(view) {
    var category: AppCompatSpinner = itemView.findViewById(R.id.category)
    var subcategory: AppCompatSpinner = itemView.findViewById(R.id.subcategory)
    var description: AppCompatEditText = itemView.findViewById(R.id.description)
    var photos: RecyclerView = itemView.findViewById(R.id.photos)
    var cancel: AppCompatButton = itemView.findViewById(R.id.cancel)
    var price: AppCompatTextView = itemView.findViewById(R.id.price)
    val name: TextView = itemView.findViewById(R.id.name)
    val type: TextView = itemView.findViewById(R.id.type)
    val brand: TextView = itemView.findViewById(R.id.brand)
    /**
     * Read from the view with id `id`, not one named after the property.
     */
    val machineCode: TextView = itemView.findViewById(R.id.id)
    val bindButton: Button = itemView.findViewById(R.id.bind_machine)
    val machineContainer: LinearLayout = itemView.findViewById(R.id.machine_container)
    /**
     * The `var` properties above can be swapped later, while the `val` ones stay fixed to the
     * views found here.
     */
    val unbind: Button = itemView.findViewById(R.id.unbind)
}
