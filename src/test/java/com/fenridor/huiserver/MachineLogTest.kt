/*
 * Drives the app from the order list into order 103's detail, then opens the machine card and
 * checks the machine log screen. It checks the header fields, the two log rows, and that tapping a
 * log row opens that project's detail. Each step waits for a destination or for the views to fill
 * before reading them.
 */
package com.fenridor.huiserver

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Job 15: machine log, from the machine card in a project of order 103 (machine 401). */
@Config(qualifiers = "h1200dp")
class MachineLogTest : AppTest() {
    /**
     * Returns the text of each given view id under root, in argument order, so one assertEquals
     * can compare several fields at once.
     */
    private fun texts(root: View, vararg ids: Int) = ids.map { root.findViewById<TextView>(it).text.toString() }

    @Test
    fun machineCardShowsLogAndProjectDetail() {
        loginAs()
        click(R.id.order_list_dest)
        waitForDestination(R.id.order_list_dest)
        val orders = view<RecyclerView>(R.id.order_list)
        // This is a lambda rather than a list, so each call rereads whichever children the
        // RecyclerView has attached at that moment.
        val rows = { (0 until orders.childCount).map { orders.getChildAt(it) } }
        waitFor { rows().any { texts(it, R.id.order_id) == listOf("103") } }
        rows().first { texts(it, R.id.order_id) == listOf("103") }.performClick()
        waitForDestination(R.id.order_dest)
        // The safe call turns a missing view into the string "null", which keeps the condition
        // false until the detail has bound the machine code.
        waitFor { activity.findViewById<TextView>(R.id.machine_id)?.text.toString() == "JQ-0001" }

        click(R.id.machine)
        waitForDestination(R.id.machine_log_dest)
        assertEquals(listOf("JQ-0001", "1号空调", "KFR-35GW", "格力", "6900000000401", "行政部"),
            texts(activity.window.decorView, R.id.id, R.id.name, R.id.type, R.id.brand, R.id.bar_code, R.id.using_unit))
        val log = view<RecyclerView>(R.id.machine_log)
        waitFor { log.childCount == 2 }
        // The expected repair time is formatted with Locale.CHINA in the long style, the same way
        // the screen is expected to show it, instead of with the default locale.
        assertEquals(listOf("空调加氟", "204", DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA).format(Date(1715130000000))), texts(log.getChildAt(0), R.id.category, R.id.project_id, R.id.repair_time))
        assertEquals(listOf("空调清洗", "207"), texts(log.getChildAt(1), R.id.category, R.id.project_id))

        log.getChildAt(0).performClick()
        waitForDestination(R.id.project_dest)
        assertEquals(listOf("空调加氟", "204", "不制冷"),
            texts(activity.window.decorView, R.id.category, R.id.id, R.id.problem_description))
    }
}
