/*
 * Backs a spinner with RepairCategorySub items and shows each item's name in the text view of
 * spinner_view. The list may start out null, which gives an empty spinner until updateList
 * supplies a list.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter

import androidx.appcompat.widget.AppCompatTextView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.RepairCategorySub
import com.fenridor.huiserver.view.activity.MainActivity

// 未有指定数据源
class SubSpinnerAdapter(
    private var subs: List<RepairCategorySub>?,
    private val activity: MainActivity
): BaseAdapter(), SpinnerAdapter {

    internal fun updateList(subs: List<RepairCategorySub>) {
        this.subs = subs
        notifyDataSetChanged()
    }

    override fun getCount(): Int = subs?.size ?: 0

    override fun getItem(position: Int) = subs?.get(position)

    /**
     * Uses the item's own id as the row id, and 0 when the list is null.
     */
    override fun getItemId(position: Int) = subs?.get(position)?.id ?: 0L

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Reuses convertView when one is offered, so only new rows are inflated.
        val view: View? = convertView ?: LayoutInflater.from(activity)
            .inflate(R.layout.spinner_view, parent, false)
        // When subs is null the let block is skipped and the method returns null instead of a
        // view.
        return subs?.let {
            view?.let {v ->
                v.findViewById<AppCompatTextView>(R.id.text)?.let { tv ->
                    tv.text = it[position].name
                }
            }

            return view
        }
    }


}
