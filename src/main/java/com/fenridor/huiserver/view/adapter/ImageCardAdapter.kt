/*
 * Shows a row of images given as Base64 strings and opens a full-image screen when one is tapped.
 * Each bind decodes its string to bytes, has Glide load them into ImageCardHolder cropped to a
 * square, and sets a click listener. The listener shares the decoded bytes through the
 * activity-scoped ImageViewModel and navigates to image_dest, which can read them from there.
 */
package com.fenridor.huiserver.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenridor.huiserver.R
import com.fenridor.huiserver.viewmodel.ImageViewModel
import jp.wasabeef.glide.transformations.CropSquareTransformation
import org.ow2.util.base64.Base64

class ImageCardAdapter(imageList: List<String>, private val activity: AppCompatActivity) : RecyclerView.Adapter<ImageCardHolder>() {

    private val imageList: List<String>

    init {
        this.imageList = imageList.filterNotNull()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ImageCardHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.card_image_repair, viewGroup, false)
        return ImageCardHolder(view)
    }

    override fun onBindViewHolder(holder: ImageCardHolder, i: Int) {
        val base64 = imageList[i]
        val data = base64.toCharArray()
        // Decoding runs on every bind, so a row that scrolls back into view is decoded again.
        val bytes = Base64.decode(data)
        Glide.with(activity).load(bytes)
                .apply(RequestOptions.bitmapTransform(CropSquareTransformation()))
                .into(holder.image)
        holder.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ViewModelProvider(activity).get(ImageViewModel::class.java)
                        .image.postValue(bytes)
                activity.findNavController(R.id.main_nav_host).navigate(R.id.image_dest)
            }
        })
    }

    override fun getItemCount(): Int {
        return imageList.size
    }
}
