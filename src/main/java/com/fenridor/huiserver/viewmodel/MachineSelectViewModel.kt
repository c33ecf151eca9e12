/*
 * Wraps an RxJava SingleObserver of Machine in LiveData, so the observer itself can be replaced
 * and watched.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.Machine
import io.reactivex.SingleObserver

class MachineSelectViewModel : ViewModel() {

    /**
     * The held observer may be null.
     */
    val observer = MutableLiveData<SingleObserver<Machine>?>()
}
