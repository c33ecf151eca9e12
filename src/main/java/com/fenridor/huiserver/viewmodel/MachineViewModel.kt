/*
 * Holds a machine in LiveData, plus machineId and barCode as plain nullable strings that notify no
 * observers when changed.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.Machine

class MachineViewModel : ViewModel() {

    val machine = MutableLiveData<Machine>()
    var machineId: String? = null
    var barCode: String? = null

}
