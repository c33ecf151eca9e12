/*
 * Adapts the banner library's image loader to Glide, loading any given path into the ImageView
 * with the Glide request bound to the context.
 */
package com.fenridor.huiserver.view.loader

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImageLoader: ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        //Glide 加载图片简单用法
        Glide.with(context).load(path).into(imageView)
    }
}
