/*
 * Lists repair orders as cards showing the order id, the address, the first project's category and
 * image, and an estimated price. Tapping a card navigates to the order confirmation screen for
 * that order, with ischecked set to false. The list may be null, which gives zero rows, and
 * updateUnchecked replaces it as a whole.
 */
package com.fenridor.huiserver.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.view.fragment.MainFragmentDirections

import java.text.DecimalFormat
import org.ow2.util.base64.Base64

class UncheckAdapter(
    private var orderList: List<RepairOrder>?,
    private val activity: Activity
): RecyclerView.Adapter<UncheckAdapter.UncheckHolder>() {

    /**
     * Keeps the given list reference and redraws every row.
     */
    fun updateUnchecked(unchecked: List<RepairOrder>) {
        orderList = unchecked
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): UncheckHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.card_unchecked, viewGroup, false)
        return UncheckHolder(view)
    }

    override fun getItemCount() = orderList?.size ?: 0

    override fun onBindViewHolder(holder: UncheckHolder, position: Int) {
        // A null list binds nothing. Otherwise position indexes the list directly, and projects[0]
        // is read, so each order needs at least one project.
        orderList?.get(position)?.let { order ->
            holder.orderId.text = "${order.id}"
            holder.address.text = order.address.address
            holder.category.text = order.projects[0].categorySub.name
            order.projects[0].problemImageList.let {
                // Loads only the first problem image, and only when at least one exists; otherwise
                // the row's image is cleared. It holds Base64 text, decoded to bytes for Glide.
                if (it.size > 0) {
                    Glide.with(activity).load(Base64.decode(it[0].toCharArray())).into(holder.image)
                } else {
                    Glide.with(activity).clear(holder.image)
                }
            }
            // Formats the estimate to two decimals, so 12.5 becomes "12.50", and inserts it into
            // the estimate_price_placeholder string.
            DecimalFormat("0.00").let { format ->
                holder.price.text = activity.getString(R.string.estimate_price_placeholder, format.format(order.getEstimatePrice()))
            }

            // The listener captures this order, and each rebind installs a new one, so a recycled
            // card opens the order it currently shows.
            holder.itemView.setOnClickListener {
                MainFragmentDirections.confirmOrder(order.id).let { action ->
                    action.setIschecked(false)
                    // Looks up the navigation controller through the main_nav_host view in the
                    // given activity.
                    activity.findNavController(R.id.main_nav_host).navigate(action)
                }
            }
        }

    }


    class UncheckHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val orderId: AppCompatTextView = itemView.findViewById(R.id.order_id)
        val address: AppCompatTextView = itemView.findViewById(R.id.address)
        val category: TextView = itemView.findViewById(R.id.category)
        val image: ImageView = itemView.findViewById(R.id.image_view)
        val price: TextView = itemView.findViewById(R.id.estimate_price)
    }

}
