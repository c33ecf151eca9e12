/*
 * Holds five separate LiveData fields for unchecked and unconfirmed repair orders, repair
 * requests, serviceman bases and a count map. Each field is set and observed on its own.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.entity.RepairRequest
import com.fenridor.huiserver.common.entity.ServicemanBase

class HomeViewModel : ViewModel() {

    val unchecked = MutableLiveData<List<RepairOrder>>()
    val request = MutableLiveData<List<RepairRequest>>()
    val unconfirmed = MutableLiveData<List<RepairOrder>>()
    val bases = MutableLiveData<List<ServicemanBase>>()
    /**
     * Both keys and values are Int. Observers hear of a change only when a new map is set, not
     * when entries change.
     */
    val servicemanCount = MutableLiveData<Map<Int, Int>>()
}
