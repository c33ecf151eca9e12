/*
 * Adapts a list of repair categories to a spinner. The count, items and ids come straight from the
 * list, and each row is the spinner_view layout with its text view set to the category's name.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter

import androidx.appcompat.widget.AppCompatTextView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.RepairCategory
import com.fenridor.huiserver.view.activity.MainActivity

/**
 * Spinner rows of the repair categories, shown by name like SubSpinnerAdapter's sub-categories.
 */
class CategorySpinnerAdapter(
    private val categories: List<RepairCategory>,
    private val activity: MainActivity
): BaseAdapter(), SpinnerAdapter {

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int) = categories[position]

    override fun getItemId(position: Int) = categories[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when the spinner passes one, so a row is inflated only when none
        // is given; attaching it is left to the parent.
        val view = convertView ?: LayoutInflater.from(activity)
            .inflate(R.layout.spinner_view, parent, false)
        view.findViewById<AppCompatTextView>(R.id.text)?.text = categories[position].name
        return view
    }
}
