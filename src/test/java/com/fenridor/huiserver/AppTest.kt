package com.fenridor.huiserver

import android.widget.Toast
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.fenridor.huiserver.host.AppHost
import com.fenridor.huiserver.stub.StubServer
import com.fenridor.huiserver.view.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Runs the app as Android starts it, against a stub server fresh from its seed for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var stub: StubServer
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()
    val nav: NavController get() = activity.findNavController(R.id.main_nav_host)

    @Before
    fun startStub() {
        stub = StubServer().start()
    }

    @After
    fun stopAll() {
        controller?.pause()?.stop()?.destroy()
        stub.stop()
    }

    fun launch(dev: Boolean = false): MainActivity {
        controller = AppHost.launch(dev)
        return activity
    }

    fun waitFor(seconds: Long = 15, done: () -> Boolean) = assertTrue(AppHost.waitFor(seconds, done))

    fun waitForDestination(id: Int) = waitFor { nav.currentDestination?.id == id }

    fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }
}
