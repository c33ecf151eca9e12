/*
 * Holds a list of addresses in LiveData so that observers see the latest list.
 */
package com.fenridor.huiserver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenridor.huiserver.common.entity.Address

class AddressListViewModel : ViewModel() {

    val addressList = MutableLiveData<List<Address>>()
}
