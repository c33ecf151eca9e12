/*
 * Asks the implementer to show photo selection and report the picked image through an
 * AddImageCallback.
 */
package com.fenridor.huiserver.view.callback

interface GetPhotoCallback {
    fun showPhotoSelected(imageCallback: AddImageCallback)
}
