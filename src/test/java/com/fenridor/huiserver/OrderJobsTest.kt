/*
 * Drives the main screen and every order flow against the stub server. These flows cover the main
 * lists and servicemen, one-key repair, a new order with photos and a bound machine, the order
 * list's status tabs, and the order detail with its image, machine log and help screens. They also
 * cover cancelling, appraising, adding projects, and confirming or cancelling an unconfirmed
 * order. Shared helpers open an order, add a photo through a camera or gallery result, bind a
 * machine from the picker and choose a category pair. Each check reads either the laid-out views,
 * after waiting for them, or the stub's stored orders, which the app's calls change.
 */
package com.fenridor.huiserver

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.fenridor.huiserver.host.AppHost
import com.fenridor.huiserver.viewmodel.HomeViewModel
import com.fenridor.huiserver.viewmodel.MachineListViewModel
import com.fenridor.huiserver.viewmodel.OrderListViewModel
import com.fenridor.huiserver.viewmodel.OrderViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

/** Jobs 6 to 11: main screen, one-key repair, new order, order list, order detail, confirm order. */
@Config(qualifiers = "h2000dp") // tall enough for every order card to be laid out
class OrderJobsTest : AppTest() {
    private fun list(id: Int) = view<RecyclerView>(id)
    /**
     * Looks a row up by adapter position rather than child index; the !! fails if that item has no
     * laid-out view holder.
     */
    private fun row(id: Int, i: Int): View = list(id).findViewHolderForAdapterPosition(i)!!.itemView
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Looks the order up in the first stub account on every call, so it sees status changes made
     * by the app.
     */
    private fun order(id: Long) = stub.state.accounts[0].orders.first { it.id == id }
    /**
     * Returns the order ids of the cards currently attached, in screen order.
     */
    private fun shownIds() = (0 until list(R.id.order_list).childCount)
        .map { list(R.id.order_list).getChildAt(it).findViewById<TextView>(R.id.order_id).text.toString() }

    private fun openOrderList() {
        // Setting selectedItemId runs the bottom navigation's selection listener just as a tap
        // would.
        view<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.order_list_dest
        waitForDestination(R.id.order_list_dest)
    }

    private fun openOrder(id: Long) {
        openOrderList()
        // Waits until the wanted card is laid out, since the list fills only after loading.
        waitFor { "$id" in shownIds() }
        list(R.id.order_list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
            .first { it.findViewById<TextView>(R.id.order_id).text == "$id" }.performClick()
        waitForDestination(R.id.order_dest)
        // Checking the id field confirms that the right order has loaded, not just that the screen
        // opened.
        waitFor { text(R.id.id) == "$id" }
    }

    /**
     * Adds a PNG to a photo grid: plus icon, then dialog item 0, the camera, which writes the file
     * it is handed, or item 1, the gallery, whose picker returns one.
     */
    private fun pickPhoto(photos: RecyclerView, item: Int = 1) {
        // The last grid cell is the plus icon, at position itemCount - 1; one more item afterwards
        // means the photo was added.
        val count = photos.adapter!!.itemCount
        photos.getChildAt(count - 1).performClick()
        val dialog = ShadowDialog.getLatestDialog() // AndroidX's on the new order, the platform's on added projects
        ((dialog as? AlertDialog)?.listView ?: (dialog as android.app.AlertDialog).listView).performItemClick(null, item, item.toLong())
        val pick = shadowOf(activity).nextStartedActivityForResult
        // For the camera, the app chooses the output file; the test writes the PNG under that same
        // file name, taken from the URI's last path segment, in the app's pictures directory.
        val png = if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.action)
            File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pick.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            File(activity.cacheDir, "pick.png")
        }
        // An 8 by 8 PNG is enough to be a decodable image.
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The camera result carries no data because the photo is already in the file; the gallery
        // result carries the file's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, if (item == 0) Intent() else Intent().setData(Uri.fromFile(png)))
        waitFor { photos.adapter!!.itemCount == count + 1 }
    }

    /** Binds the machine at picker row [i] to form row 0 and comes back to [form]. */
    private fun bindMachine(i: Int, form: Int) {
        row(R.id.list, 0).findViewById<View>(R.id.bind_machine).performClick()
        waitForDestination(R.id.machine_select_dest)
        // The account has two machines, so two picker rows mean the picker has loaded.
        waitFor { list(R.id.recycler).childCount == 2 }
        row(R.id.recycler, i).performClick()
        waitForDestination(form)
        assertFalse(model<MachineListViewModel>().machineList.hasObservers())
        // Picker row i holds machine JQ-000(i+1), so row 1 binds JQ-0002. Form row 0 must then
        // show that code.
        waitFor { list(R.id.list).childCount > 0 && row(R.id.list, 0).findViewById<TextView>(R.id.id).text == "JQ-000${i + 1}" }
    }

    private fun selectCategory(row: View, category: Int, sub: Int) {
        row.findViewById<AppCompatSpinner>(R.id.category).setSelection(category)
        // The subcategory spinner refills after the category changes, so the test waits until it
        // has more than sub entries before selecting.
        waitFor { (row.findViewById<AppCompatSpinner>(R.id.subcategory).adapter?.count ?: 0) > sub }
        row.findViewById<AppCompatSpinner>(R.id.subcategory).setSelection(sub)
    }

    @Test
    fun mainScreenShowsListsAndOpensOrderTabs() {
        loginAs()
        // Each of the three main lists must show one card for this account before anything else is
        // checked.
        waitFor { list(R.id.unchecked).childCount == 1 && list(R.id.unconfirmed).childCount == 1 && list(R.id.request).childCount == 1 }
        waitFor { row(R.id.unchecked, 0).findViewById<ImageView>(R.id.image_view).drawable != null }
        waitFor { text(R.id.serviceman_count) == "服务人员共3名：社会1名，专职1名，线上1名" }
        waitFor { list(R.id.serviceman_recycler_view).childCount == 3 }
        assertEquals("101", row(R.id.unchecked, 0).findViewById<TextView>(R.id.order_id).text)
        assertEquals("102", row(R.id.unconfirmed, 0).findViewById<TextView>(R.id.order_id).text)
        assertTrue((view<View>(R.id.scroll_banner) as android.view.ViewGroup).getChildAt(0).let { (it as ImageView).drawable != null })
        click(R.id.unrepair_button)
        waitForDestination(R.id.order_list_dest)
        assertFalse("the main screen's lists go with its view", model<HomeViewModel>().unconfirmed.hasObservers())
        // The button opens the order list on tab 2, whose filter leaves only order 104.
        assertEquals(2, view<TabLayout>(R.id.tab).selectedTabPosition)
        waitFor { shownIds() == listOf("104") }

        // Back on the main screen the cards show the cached servicemen, then the fresh ones, now
        // without photos.
        stub.state.servicemen.forEach { it.image = null }
        // The stub's photos were cleared before going back, so cards ending with no drawable show
        // they were rebound with the fresh list.
        activity.onBackPressed()
        waitForDestination(R.id.main_dest)
        waitFor { list(R.id.serviceman_recycler_view).childCount == 3 }
        waitFor { (0 until 3).all { row(R.id.serviceman_recycler_view, it).findViewById<ImageView>(R.id.photo).drawable == null } }
    }

    @Test
    fun oneKeyRepairAddsRequestOnce() {
        loginAs()
        click(R.id.one_key_button)
        waitForToast("维修请求已经发送，请等待客服人员的电话")
        waitFor { list(R.id.request).childCount == 2 }
        // A second press finds the pending request, shows a different toast and adds nothing, so
        // the account keeps two requests.
        click(R.id.one_key_button)
        waitForToast("您已经提交了报修请求，请耐心等待")
        assertEquals(2, stub.state.accounts[0].requests.size)
    }

    @Test
    fun newOrderIsSent() {
        loginAs()
        click(R.id.customer_repair_button)
        waitForDestination(R.id.order_form_dest)
        // The form starts with one project row and the default address loaded.
        waitFor { list(R.id.list).childCount == 1 && text(R.id.address) == "广州市天河区体育西路1号" }
        click(R.id.address_card)
        waitForDestination(R.id.address_select_dest)
        waitFor { list(R.id.recycler).childCount == 2 }
        // Picking the second address returns to the form showing it; the sent order later carries
        // that address's id, 502.
        row(R.id.recycler, 1).performClick()
        waitForDestination(R.id.order_form_dest)
        waitFor { text(R.id.address) == "广州市海珠区新港中路2号" }
        selectCategory(row(R.id.list, 0), 1, 0)
        row(R.id.list, 0).findViewById<EditText>(R.id.description).setText("厨房水管漏水")
        // Item 0 takes the camera path for the first project.
        pickPhoto(row(R.id.list, 0).findViewById(R.id.photos), 0)
        click(R.id.add_project)
        click(R.id.add_project)
        // Two added projects make three rows.
        waitFor { list(R.id.list).childCount == 3 }
        pickPhoto(row(R.id.list, 2).findViewById(R.id.photos))
        pickPhoto(row(R.id.list, 2).findViewById(R.id.photos))
        // Opens row 2's first photo in the image screen, whose delete button removes it. The grid
        // drops from three cells (two photos plus the icon) to two.
        row(R.id.list, 2).findViewById<RecyclerView>(R.id.photos).getChildAt(0).performClick()
        waitForDestination(R.id.image_dest)
        waitFor { view<ImageView>(R.id.image).drawable != null }
        click(R.id.delete_button)
        waitForDestination(R.id.order_form_dest)
        waitFor { list(R.id.list).childCount == 3 && row(R.id.list, 2).findViewById<RecyclerView>(R.id.photos).childCount == 2 }
        selectCategory(row(R.id.list, 2), 0, 1)
        row(R.id.list, 2).findViewById<EditText>(R.id.description).setText("空调不制冷")
        // Cancelling the middle row leaves the first and third projects, which become the two sent
        // projects.
        row(R.id.list, 1).findViewById<View>(R.id.cancel).performClick()
        waitFor { list(R.id.list).childCount == 2 }
        bindMachine(0, R.id.order_form_dest)
        waitFor { row(R.id.list, 0).findViewById<TextView>(R.id.price).text == "¥60.00" }
        click(R.id.submit)
        waitForToast("订单提交成功，服务人员将会与您联系，请保持电话畅通")
        waitForDestination(R.id.main_dest)
        // The new order is stored first in the account's list.
        val sent = stub.state.accounts[0].orders[0]
        assertEquals(502L, sent.address.id)
        assertEquals(listOf("水管维修", "空调加氟"), sent.projects.map { it.categorySub.name })
        assertEquals(listOf("厨房水管漏水", "空调不制冷"), sent.projects.map { it.problemDescription })
        // Only the first project had a machine bound.
        assertEquals(listOf(401L, null), sent.projects.map { it.machine?.id })
        assertEquals(listOf(1, 1), sent.projects.map { it.problemImageList.size })
        // Each stored photo is MIME Base64 text that decodes to a non-empty byte array.
        assertTrue(sent.projects.all { Base64.getMimeDecoder().decode(it.problemImageList[0]).isNotEmpty() })

        // The user leaves before the reply: the order is sent all the same.
        click(R.id.customer_repair_button)
        waitForDestination(R.id.order_form_dest)
        waitFor { list(R.id.list).childCount == 1 }
        click(R.id.submit)
        activity.onBackPressed()
        // Eight orders means the six already stored plus the two sent in this test.
        waitFor { stub.state.accounts[0].orders.size == 8 }
        waitForDestination(R.id.main_dest)
    }

    @Test
    fun newOrderNeedsSavedAddress() {
        loginAs("frank01", "frank2024")
        click(R.id.customer_repair_button)
        waitForToast("请先添加地址")
        // This account has no saved address, so the form never opens and the main screen stays
        // current.
        assertEquals(R.id.main_dest, nav.currentDestination?.id)
    }

    @Test
    fun orderListTabsFilterByStatusAndReselectReloads() {
        // Gives order 104 the photo of order 101, so the tab loop can check that order 105's card,
        // bound into the same view, drops that photo.
        order(104).image = order(101).projects[0].problemImageList[0]
        loginAs()
        openOrderList()
        waitFor { shownIds().size == 6 }
        val tab = view<TabLayout>(R.id.tab)
        val card = { list(R.id.order_list).getChildAt(0) }
        val expected = listOf(listOf("103"), listOf("104"), listOf("105"), listOf("106"))
        // Tabs 1 to 4 each show one order, expected[i - 1]; tab 0 shows all six.
        for (i in 1..4) {
            tab.getTabAt(i)!!.select()
            waitFor { shownIds() == expected[i - 1] }
            // The one card is bound anew for each tab: 105's must not keep 104's photo.
            if (i == 2) waitFor { card().findViewById<ImageView>(R.id.image_view).drawable != null }
            if (i == 3) assertNull(card().findViewById<ImageView>(R.id.image_view).drawable)
        }
        // The copy with id 107 is added after the tab has loaded, so it appears only if
        // reselecting tab 4 fetches the list again.
        stub.state.accounts[0].orders += order(106).copy(id = 107)
        tab.getTabAt(4)!!.select()
        waitFor { shownIds() == listOf("106", "107") }
        // Tab 4's card labels the actual price and tab 2's the estimated one, so the hint follows
        // the order's status.
        assertEquals("实际价格：", card().findViewById<TextView>(R.id.price_hint).text)
        tab.getTabAt(2)!!.select()
        waitFor { shownIds() == listOf("104") }
        assertEquals("预估价格：", card().findViewById<TextView>(R.id.price_hint).text)
    }

    @Test
    fun orderDetailOpensImageMachineLogAndHelp() {
        loginAs()
        openOrder(103)
        // The list's LiveData lost its observers once the detail opened.
        assertFalse(model<OrderListViewModel>().orderList.hasObservers())
        activity.onBackPressed()
        openOrder(106)
        assertEquals("¥80.00", text(R.id.real_price))
        // Visibility is checked on each field's parent row, since that row is what is shown or
        // hidden.
        assertTrue(listOf(R.id.real_price, R.id.promise_date, R.id.real_date).all { (view<View>(it).parent as View).visibility == View.VISIBLE })
        assertEquals("5", text(R.id.appraise_level))
        assertEquals("陈师傅", text(R.id.serviceman_name))
        assertEquals(View.GONE, view<View>(R.id.cancel_order).visibility)
        // Tapping the first problem photo opens the image screen without a delete button, because
        // order photos are only viewed there.
        row(R.id.recycler, 0).findViewById<RecyclerView>(R.id.problem).getChildAt(0).performClick()
        waitForDestination(R.id.image_dest)
        waitFor { view<ImageView>(R.id.image).drawable != null }
        assertFalse(model<OrderViewModel>().order.hasObservers())
        assertEquals(View.GONE, view<View>(R.id.delete_button).visibility)
        activity.onBackPressed()
        waitForDestination(R.id.order_dest)
        waitFor { list(R.id.recycler).childCount == 1 }
        row(R.id.recycler, 0).findViewById<View>(R.id.machine).performClick()
        waitForDestination(R.id.machine_log_dest)
        assertEquals("JQ-0001", text(R.id.id))
        // The toolbar's up button is found as its ImageButton child, and pressing it returns to
        // the order detail.
        view<Toolbar>(R.id.toolbar).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton } }.performClick()
        waitForDestination(R.id.order_dest)
        click(R.id.help)
        waitForDestination(R.id.after_service_dest)
        click(R.id.call)
        val dial = shadowOf(activity).nextStartedActivity
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:4000000000"), dial.data)
    }

    @Test
    fun orderDetailCancelsOnReasonScreen() {
        loginAs()
        openOrder(104)
        click(R.id.cancel_order)
        waitForDestination(R.id.repair_cancel_dest)
        // The reason screen is submitted without choosing anything and still changes the stored
        // status.
        click(R.id.submit)
        waitForDestination(R.id.order_list_dest)
        assertEquals(9, order(104).status)
    }

    @Test
    fun appraiseNeedsStarsThenSends() {
        loginAs()
        openOrder(105)
        click(R.id.appraise_button)
        waitForDestination(R.id.appraise_dest)
        // Pressing the button without stars shows a prompt and leaves the status at 6.
        click(R.id.button)
        waitForToast("请进行评价")
        assertEquals(6, order(105).status)
        view<RatingBar>(R.id.rating).rating = 4f
        type(R.id.appraise, "很满意")
        click(R.id.button)
        waitForDestination(R.id.order_list_dest)
        // With four stars and text given, the stub stores the new status, the rating and the text
        // together.
        assertEquals(listOf<Any?>(8, 4, "很满意"), order(105).let { listOf(it.status, it.appraise, it.appraiseDetail) })
    }

    @Test
    fun orderDetailAddsProjects() {
        loginAs()
        openOrder(103)
        click(R.id.add_project)
        waitForDestination(R.id.project_add_dest)
        waitFor { list(R.id.list).childCount == 1 }
        selectCategory(row(R.id.list, 0), 1, 0)
        pickPhoto(row(R.id.list, 0).findViewById(R.id.photos))
        // Picker row 1 binds the second machine, stored as id 402.
        bindMachine(1, R.id.project_add_dest)
        click(R.id.submit_project)
        waitForDestination(R.id.order_dest)
        waitFor { list(R.id.recycler).childCount == 2 }
        assertEquals(listOf("空调加氟", "水管维修"), order(103).projects.map { it.categorySub.name })
        assertEquals(1, order(103).projects[1].problemImageList.size)
        assertEquals(402L, order(103).projects[1].machine?.id)

        // The user leaves before the reply: the order detail shows the added project all the same.
        click(R.id.add_project)
        waitForDestination(R.id.project_add_dest)
        waitFor { list(R.id.list).childCount == 1 }
        click(R.id.submit_project)
        activity.onBackPressed()
        // The third project reaches both the stub and the detail's list, and the user remains on
        // the order detail.
        waitFor { order(103).projects.size == 3 }
        waitFor { list(R.id.recycler).childCount == 3 }
        assertEquals(R.id.order_dest, nav.currentDestination?.id)
    }

    @Test
    fun confirmOrderFromMainAndUncheckedWithoutButtons() {
        loginAs()
        waitFor { list(R.id.unconfirmed).childCount == 1 }
        row(R.id.unconfirmed, 0).performClick()
        waitForDestination(R.id.repair_confirm_dest)
        // Order 102 has two projects listed for confirmation.
        waitFor { text(R.id.id) == "102" && list(R.id.projects).childCount == 2 }
        click(R.id.confirm)
        waitForToast("订单已确认")
        waitForDestination(R.id.main_dest)
        assertEquals(3, order(102).status)
        waitFor { list(R.id.unchecked).childCount == 1 }
        // Order 101 only awaits checking, so its confirm screen hides the row holding the buttons.
        row(R.id.unchecked, 0).performClick()
        waitForDestination(R.id.repair_confirm_dest)
        waitFor { text(R.id.address) == "广州市天河区体育西路1号" }
        assertEquals(View.GONE, (view<View>(R.id.confirm).parent as View).visibility)
    }

    @Test
    fun unconfirmedOrderIsCancelled() {
        loginAs()
        waitFor { list(R.id.unconfirmed).childCount == 1 }
        row(R.id.unconfirmed, 0).performClick()
        waitForDestination(R.id.repair_confirm_dest)
        waitFor { text(R.id.id) == "102" }
        click(R.id.cancel)
        waitForToast("订单已取消")
        waitForDestination(R.id.main_dest)
        assertEquals(9, order(102).status)
        waitFor { list(R.id.unconfirmed).childCount == 0 }
    }
}
