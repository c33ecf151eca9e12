/*
 * Keeps one repair order in LiveData, which passes its latest value to each new observer.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.RepairOrder

class OrderViewModel : ViewModel() {

    val order = MutableLiveData<RepairOrder>()
}
