/*
 * Checks where a launch lands. It must reach login_dest either with stub.stop() called first or on
 * a plain launch. After loginAs, stopAll and stub.start(), it must stay on main_dest once
 * activity.login holds, with the serviceman count text set and four lists non-empty.
 */
package com.fenridor.huiserver

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 1: start. */
class StartTest : AppTest() {
    @Test
    fun withoutBackendEndsOnLogin() {
        stub.stop()
        launch()
        waitForDestination(R.id.login_dest)
    }

    @Test
    fun withoutSessionShowsLogin() {
        launch()
        waitForDestination(R.id.login_dest)
    }

    @Test
    fun savedSessionStaysOnMain() {
        loginAs()
        stopAll()
        stub.start()
        launch()
        waitFor { activity.login }
        assertEquals(R.id.main_dest, nav.currentDestination?.id)
        waitFor { view<TextView>(R.id.serviceman_count).text == "服务人员共3名：社会1名，专职1名，线上1名" }
        waitFor { listOf(R.id.unchecked, R.id.unconfirmed, R.id.request, R.id.serviceman_recycler_view).all { view<RecyclerView>(it).childCount > 0 } }
    }
}
