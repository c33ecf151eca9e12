/*
 * Keeps a nullable RxJava SingleObserver of String as a plain field, so setting it notifies no
 * one.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.SingleObserver

class MachineCodeViewModel : ViewModel() {
    var observer: SingleObserver<String>? = null
}
