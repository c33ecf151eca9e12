/*
 * Holds one RepairProjectWithDate in LiveData. Null is an allowed value and is delivered to
 * observers like any other.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.RepairProjectWithDate

class ProjectViewModel : ViewModel() {

    val project = MutableLiveData<RepairProjectWithDate?>()
}
