/*
 * Binds repair orders to summary cards and opens an order's detail screen on tap, passing the
 * order id through a generated navigation action. Each bind picks the real or estimated price by
 * status, formats the submit time and loads the optional image with Glide. It shows the serviceman
 * id only after the order has moved past RECEIVED. updateList replaces the whole list and redraws
 * every row.
 */
package com.fenridor.huiserver.view.adapter

import android.annotation.SuppressLint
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
import com.fenridor.huiserver.common.constant.RepairOrderStatus
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.fragment.OrderListFragmentDirections
import com.fenridor.huiserver.view.tool.ViewTool.invisibleView
import com.fenridor.huiserver.view.tool.ViewTool.showView
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.ow2.util.base64.Base64

class OrderAdapter(
    private var orders: List<RepairOrder>,
    private val activity: MainActivity,
) : RecyclerView.Adapter<OrderAdapter.OrderHolder>(){

    class OrderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val orderId: AppCompatTextView = view.findViewById(R.id.order_id)
        val time: TextView = view.findViewById(R.id.datetime)
        val category: TextView = view.findViewById(R.id.repair_category)
        val image: ImageView = view.findViewById(R.id.image_view)
        val price: TextView = view.findViewById(R.id.price)
        val priceHint: TextView = view.findViewById(R.id.price_hint)
        val address: AppCompatTextView = view.findViewById(R.id.address)
        val servicemanIdHint: TextView = view.findViewById(R.id.serviceman_id_hint)
        val servicemanId: TextView = view.findViewById(R.id.serviceman_id)
        val status: TextView = view.findViewById(R.id.status)
    }

    fun updateList(orders: List<RepairOrder>){
        this.orders = orders
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): OrderHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_simple_order, parent, false)
        return OrderHolder(view)
    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: OrderHolder, i: Int) {
        val order = orders[i]
        // Always two decimal places, e.g. 12.5 becomes "12.50"; both branches put the result into
        // the estimate_price_placeholder string.
        val twoPoint = DecimalFormat("0.00")
        // Relies on status codes being ordered: any status at or above SUCCESSFUL shows the real
        // price, and anything lower shows the estimate.
        if (order.status >= RepairOrderStatus.SUCCESSFUL){
            holder.priceHint.text = "实际价格："
            holder.price.text = activity.getString(R.string.estimate_price_placeholder, twoPoint.format(order.getRealPrice()))
        }
        else{
            holder.priceHint.setText(R.string.estimate_price_hint)
            holder.price.text = activity.getString(R.string.estimate_price_placeholder, twoPoint.format(order.getEstimatePrice()))
        }
        // Fixed 24-hour pattern; a missing submitDate falls back to Date(0), the epoch, rendered
        // in the device time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        holder.time.text = format.format(order.submitDate ?: Date(0))
        // Clearing in the null case is needed because holders are recycled: otherwise a card whose
        // order has no image would keep the previous order's picture.
        order.image?.let { image ->
            // The image is stored as a Base64 string
            Glide.with(activity).load(Base64.decode(image.toCharArray())).into(holder.image)
        } ?: Glide.with(activity).clear(holder.image)
        holder.orderId.text = order.id.toString()
        holder.status.text = RepairOrderStatus.getValue(order.status)
        holder.address.text = order.address.address
        // Shows the subcategory of the first project only.
        holder.category.text = order.projects[0].categorySub.name
        // Both branches set visibility because a recycled holder may carry the previous row's
        // state.
        if (order.status <= RepairOrderStatus.RECEIVED) {
            invisibleView(holder.servicemanIdHint)
            invisibleView(holder.servicemanId)
        } else {
            showView(holder.servicemanIdHint)
            showView(holder.servicemanId)
            // A null serviceman yields null text, which leaves the field empty.
            holder.servicemanId.text = order.serviceman?.id?.toString()
        }
        holder.itemView.setOnClickListener{
            val action = OrderListFragmentDirections.orderDetail(order.id)
            activity.findNavController(R.id.main_nav_host).navigate(action)
        }
    }

    override fun getItemCount(): Int = orders.size
}
