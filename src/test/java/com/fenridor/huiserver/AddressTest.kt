/*
 * Exercises the address list and edit screens against a seeded account that starts with two
 * addresses. openList logs in and opens the list, fill types a name, phone and address and
 * submits, and names reads the name in each row shown. Checks compare the rows on screen with the
 * addresses the stub holds.
 */
package com.fenridor.huiserver

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenridor.huiserver.host.AppHost
import com.fenridor.huiserver.viewmodel.AddressListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Job 13: addresses, from the user screen's address manager. */
class AddressTest : AppTest() {
    private val addresses get() = stub.state.accounts.first { it.username == "alice01" }.addresses
    private val list get() = view<RecyclerView>(R.id.list)
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    private fun openList() {
        loginAs()
        click(R.id.user_dest)
        waitForDestination(R.id.user_dest)
        click(R.id.address_manager)
        waitForDestination(R.id.address_list_dest)
        waitFor { list.childCount == 2 }
    }

    private fun fill(name: String, phone: String, address: String) {
        type(R.id.name, name)
        type(R.id.phone, phone)
        type(R.id.address, address)
        click(R.id.fix)
    }

    @Test
    fun addEditDelete() {
        openList()
        click(R.id.add)
        waitForDestination(R.id.address_dest)
        fill("李四", "13800000099", "深圳市南山区科技园3号")
        waitForDestination(R.id.address_list_dest)
        waitFor { names() == listOf("张三", "张三", "李四") }
        assertEquals("深圳市南山区科技园3号", addresses[2].address)

        // The first row opens its address for editing, with the stored text filled in.
        list.getChildAt(0).performClick()
        waitForDestination(R.id.address_dest)
        // The edit screen must not keep observing the list's data once the list is gone.
        assertFalse(model<AddressListViewModel>().addressList.hasObservers())
        assertEquals("广州市天河区体育西路1号", view<EditText>(R.id.address).text.toString())
        fill("王五", "13800000098", "广州市天河区体育西路1号")
        waitForDestination(R.id.address_list_dest)
        waitFor { names() == listOf("王五", "张三", "李四") }
        // The edit keeps the entry's id and position and changes only its contents.
        assertEquals(listOf(501L, "13800000098"), addresses[0].run { listOf(id, mobilePhone) })

        list.getChildAt(1).performClick()
        waitForDestination(R.id.address_dest)
        click(R.id.delete)
        waitForDestination(R.id.address_list_dest)
        waitFor { names() == listOf("王五", "李四") }
        // Deleting the second entry leaves the first and the former third, in order.
        assertEquals(listOf(501L, addresses[1].id), addresses.map { it.id })
    }

    @Test
    fun badInputShowsAllErrorsAndSendsNothing() {
        openList()
        click(R.id.add)
        waitForDestination(R.id.address_dest)
        // A blank name, a short phone and an empty address must each get their own error at once.
        fill(" ", "1380000", "")
        assertEquals(listOf("姓名不能为空", "请输入电话号码", "地址不能为空"),
            listOf(R.id.name, R.id.phone, R.id.address).map { view<EditText>(it).error?.toString() })
        // Gives any request that was sent a second to reach the stub; the result is ignored, and
        // only the checks after it count.
        AppHost.waitFor(1) { addresses.size != 2 }
        assertEquals(R.id.address_dest, nav.currentDestination?.id)
        assertEquals(2, addresses.size)
    }
}
