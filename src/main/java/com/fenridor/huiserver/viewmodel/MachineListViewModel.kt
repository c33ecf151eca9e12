/*
 * Holds a list of machines in LiveData for observers to watch.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.Machine

class MachineListViewModel : ViewModel() {

    val machineList = MutableLiveData<List<Machine>>()
}
