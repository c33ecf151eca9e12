/*
 * Holds the single image view of an image card, found once when the holder is created, and is used
 * by both image adapters.
 */
package com.fenridor.huiserver.view.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.R

class ImageCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var image: AppCompatImageView = itemView.findViewById(R.id.image)
}
