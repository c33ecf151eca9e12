/*
 * Holds repair orders in LiveData and a plain tab index that starts at zero and notifies no one.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.RepairOrder

class OrderListViewModel : ViewModel() {

    val orderList = MutableLiveData<List<RepairOrder>>()
    var tabPosition = 0
}
