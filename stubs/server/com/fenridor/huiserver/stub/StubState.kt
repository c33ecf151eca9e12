// Stand-in for the app's backend (stub server): its in-memory state, read from stubs/seed.json.
package com.fenridor.huiserver.stub

import com.fenridor.huiserver.common.entity.Address
import com.fenridor.huiserver.common.entity.Customer
import com.fenridor.huiserver.common.entity.Machine
import com.fenridor.huiserver.common.entity.RepairCategory
import com.fenridor.huiserver.common.entity.RepairOrder
import com.fenridor.huiserver.common.entity.RepairRequest
import com.fenridor.huiserver.common.entity.Serviceman
import com.fenridor.huiserver.common.entity.UpdateAppInfo
import com.google.gson.Gson
import java.io.File

/**
 * The whole state, as the seed file holds it. Gson fills it field by field, so the seed must give
 * every list (an empty one where there is nothing); ids in the seed stay below 1000, the first id
 * the server hands out. Images are base64 PNGs.
 */
class StubState(
    val accounts: MutableList<Account>,
    val groups: List<Group>,
    val servicemen: List<Serviceman>,
    val categories: List<RepairCategory>,
    var update: UpdateAppInfo,
    var loginLogo: String?,
    var adImage: String?
) {
    fun group(account: Account) = groups.firstOrNull { it.id == account.groupId }

    companion object {
        fun load(seed: File, gson: Gson): StubState = gson.fromJson(seed.readText(), StubState::class.java)
    }
}

/** A user: roles as in Role (the app logs in with Role.CUSTOMER), with the customer's own data. */
class Account(
    val id: Long,
    var username: String,
    var password: String,
    var mobilePhone: String?,
    var email: String?,
    val roles: List<Long>,
    val groupId: Long?,
    val logo: String?,
    val addresses: MutableList<Address>,
    val machines: MutableList<Machine>,
    val orders: MutableList<RepairOrder>,
    val requests: MutableList<RepairRequest>
) {
    fun customer() = Customer(id, username, mobilePhone ?: "", email)
}

/** A request group (a company): its members share its machines. */
class Group(val id: Long, val name: String, val machines: MutableList<Machine>)
