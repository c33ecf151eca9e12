/*
 * Keeps one selected address in LiveData, which hands its latest value to each new observer.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.Address

class AddressSelectedViewModel : ViewModel() {

    val address = MutableLiveData<Address>()
}
