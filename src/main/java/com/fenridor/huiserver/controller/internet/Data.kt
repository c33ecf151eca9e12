/*
 * Returns the three banner drawable ids in the order b1, b2, b3, as a new list on each call.
 */
package com.fenridor.huiserver.controller.internet

import com.fenridor.huiserver.R

class Data {
    fun getBannerImages() :List<Any> {
        val images = ArrayList<Any>()
        images.add(R.drawable.b1)
        images.add(R.drawable.b2)
        images.add(R.drawable.b3)
        return images
    }

}
