/*
 * Lets a caller receive the Uri of an image that has been chosen.
 */
package com.fenridor.huiserver.view.callback

import android.net.Uri

interface AddImageCallback {
    fun addImage(uri: Uri)
}
