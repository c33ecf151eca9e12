/*
 * Feeds a RecyclerView with one card per ServicemanBase, inflating card_serviceman and filling in
 * each card's photo and name. The whole list is swapped through setServicemen, and
 * onBindViewHolder reads entries by position from whichever list is in place, so getItemCount and
 * binding always see the same list.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.ServicemanBase
import com.fenridor.huiserver.view.activity.MainActivity

import org.ow2.util.base64.Base64

class ServicemanCardAdapter(
    private val activity: MainActivity,
    private var servicemen: List<ServicemanBase> = emptyList()
): RecyclerView.Adapter<ServicemanCardAdapter.ServicemanCardHolder>() {

    /**
     * Stores the new list reference as given and redraws every row, because no per-item difference
     * is worked out.
     */
    fun setServicemen(servicemen: List<ServicemanBase>) {
        this.servicemen = servicemen
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServicemanCardHolder {
        // Inflates with the activity as context and attaches to parent only for layout parameters,
        // since RecyclerView adds the view itself.
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.card_serviceman, parent, false)
        return ServicemanCardHolder(view)
    }

    override fun getItemCount() = servicemen.size

    override fun onBindViewHolder(holder: ServicemanCardHolder, position: Int) {
        // The photo is loaded only when image is non-null; otherwise the card's photo is cleared.
        servicemen[position].also { scm ->
            // The photo is stored as Base64-encoded image bytes
            scm.image?.let { Glide.with(activity).load(Base64.decode(it.toCharArray())).into(holder.photo) }
                ?: Glide.with(activity).clear(holder.photo)

            holder.name.text = scm.name

        }
    }

    /**
     * Looks up the card's child views once when the view is inflated, so binding a recycled view
     * skips findViewById.
     */
    class ServicemanCardHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.photo)
        val name: TextView = itemView.findViewById(R.id.name)
        val position: TextView = itemView.findViewById(R.id.position)
        val workAge: TextView = itemView.findViewById(R.id.work_age)
        val experience: TextView = itemView.findViewById(R.id.experience)
    }

}
