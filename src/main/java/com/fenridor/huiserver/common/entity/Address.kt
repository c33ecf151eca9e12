/*
 * Holds a contact address whose sex flag is stored as a Boolean but can be read and written as an
 * Int. The companion builds instances from any object by converting it to JSON and reading that
 * back.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg
import com.fenridor.huiserver.common.gson.DateLongFormatTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date

@NoArg
data class Address(val id: Long = 0,
                   val name: String,
                   val sexy: Boolean,
                   val mobilePhone: String,
                   val address: String) {

    /**
     * Only 1 gives true; any other value, such as 0 or 2, gives false.
     */
    constructor(
        id: Long = 0,
        name: String,
        sexy: Int,
        mobilePhone: String,
        address: String
    ) : this(
        id, name, sexy == 1, mobilePhone, address
    )

    // sexy as an Int: 1 for true, 0 for false
    fun getSexyInt(): Int {
        return if (sexy) 1 else 0
    }

    override fun toString(): String {
        // Uses a plain Gson instance without the Date adapter that make registers.
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Turns obj into a JSON tree and parses that as Address, so obj's field names must match
         * Address's. Date values go through the registered DateLongFormatTypeAdapter.
         */
        fun make(obj: Any): Address {
            val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateLongFormatTypeAdapter())
                .create()
            return gson.fromJson(gson.toJsonTree(obj), Address::class.java)
        }

        /**
         * Throws ClassCastException when obj is not a List; each non-null element, such as a map,
         * goes through make.
         */
        fun makeList(obj: Any): List<Address> {
            val res = ArrayList<Address>()
            (obj as List<*>).forEach { if (it != null) res += make(it) }
            return res
        }
    }
}
