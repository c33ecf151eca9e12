/*
 * Shows repair requests as cards that display only each request's time. The list comes in through
 * the constructor or `update`, and each bind formats one request's date into its card.
 */
package com.fenridor.huiserver.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.RepairRequest

import java.text.SimpleDateFormat
import java.util.Locale

class RequestAdapter(
    private val context: Context,
    private var requestList: List<RepairRequest>
) :
    RecyclerView.Adapter<RequestHolder>() {

    /**
     * Formats as year-month-day with a 24-hour time and seconds, shared by all binds of this
     * adapter.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    /**
     * Swaps in the new list and redraws every row.
     */
    fun update(requestList: List<RepairRequest>){
        this.requestList = requestList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RequestHolder {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.card_request, viewGroup, false)
        return RequestHolder(view)
    }

    override fun onBindViewHolder(
        requestHolder: RequestHolder,
        i: Int
    ) {
        val request = requestList[i]
        requestHolder.date.text = format.format(request.date)
    }

    override fun getItemCount(): Int {
        return requestList.size
    }
}
