// A small stand-in written for this project from its callers (GlideImageLoader, MainFragment); the
// banner library is not served by any registry.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

/**
 * Puts one banner image, whatever its form (resource id, URL, file), into the banner's ImageView.
 */
abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any, imageView: ImageView)
}
