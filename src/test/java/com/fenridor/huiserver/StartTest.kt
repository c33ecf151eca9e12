package com.fenridor.huiserver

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
    }
}
