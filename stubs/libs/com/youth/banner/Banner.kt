// A small stand-in written for this project from its callers (MainFragment); the banner library
// is not served by any registry.
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader

/**
 * Shows the images in turn through the image loader, one every DELAY milliseconds from start().
 */
class Banner(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private var imageLoader: ImageLoader? = null
    private var images: List<*> = emptyList<Any>()
    private var current = 0
    private val turn = object : Runnable {
        override fun run() {
            show((current + 1) % images.size)
            postDelayed(this, DELAY)
        }
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageLoader(loader: ImageLoader) {
        imageLoader = loader
    }

    fun setImages(images: List<*>) {
        this.images = images
    }

    fun start() {
        removeCallbacks(turn)
        if (images.isNotEmpty()) {
            show(0)
            postDelayed(turn, DELAY)
        }
    }

    private fun show(index: Int) {
        current = index
        images[index]?.let { imageLoader?.displayImage(context, it, imageView) }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val DELAY = 2000L
    }
}
