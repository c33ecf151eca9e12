/*
 * Shows a fixed set of five shop cards, each with a struck-through price and a quantity counter
 * worked by plus and minus buttons. The counter lives in a local variable captured by both click
 * listeners, so its value belongs to the current bind only.
 */
package com.fenridor.huiserver.view.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenridor.huiserver.R
import com.fenridor.huiserver.view.activity.MainActivity

import java.text.DecimalFormat

class ShopRecyclerView(private val activity: MainActivity): RecyclerView.Adapter<ShopRecyclerView.ShopHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.card_shop, parent, false)
        return ShopHolder(view)
    }

    /**
     * The row count is fixed at five and is not tied to any data.
     */
    override fun getItemCount() = 5

    override fun onBindViewHolder(holder: ShopHolder, position: Int) {
        holder.priceDelete.paint.let {
            // Adds strike-through and keeps the view's other paint flags.
            it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // num is local to this bind, so every rebind of a recycled holder starts again at 0 and
        // installs new listeners in place of the old ones; a quantity entered before the row
        // scrolled away is not kept.
        var num = 0
        // The pattern "0" prints a whole number with no decimals or grouping, so 7 shows as "7".
        val format = DecimalFormat("0")
        holder.number.text = format.format(num)

        // Quantity is kept between 0 and 99
        holder.plus.setOnClickListener {
            // At 99 the plus button is made unclickable instead of counting further, and only a
            // later decrement makes it clickable again.
            if (num == 99) holder.plus.isClickable = false
            else {
                num++
                holder.number.text = format.format(num)
                // After any increment num is at least 1, so the minus button becomes clickable
                // again.
                if (num > 0) holder.minus.isClickable = true
            }
        }

        holder.minus.setOnClickListener {
            // At 0 the minus button is made unclickable, so the count never drops below 0.
            if (num == 0) holder.minus.isClickable = false
            else {
                num--
                holder.number.text = format.format(num)
                if (num < 99) holder.plus.isClickable = true
            }
        }

    }


    class ShopHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.photo)
        val shopName: TextView = itemView.findViewById(R.id.shop_name)
        val priceDelete: TextView = itemView.findViewById(R.id.price_delete)
        val price: TextView = itemView.findViewById(R.id.price)
        val plus: ImageView = itemView.findViewById(R.id.plus)
        val number: TextView = itemView.findViewById(R.id.number)
        val minus: ImageView = itemView.findViewById(R.id.minus)
    }
}
