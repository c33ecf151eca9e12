/*
 * Holds an image of any type, or null, for observers to read.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ImageViewModel : ViewModel() {
    val image = MutableLiveData<Any?>()
}
