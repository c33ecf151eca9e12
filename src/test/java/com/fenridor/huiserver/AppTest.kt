package com.fenridor.huiserver

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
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
import org.robolectric.RuntimeEnvironment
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

    /** First lets replies still on their way arrive here rather than in the next test. */
    @After
    fun stopAll() {
        if (controller != null) AppHost.waitFor(1) { false }
        controller?.pause()?.stop()?.destroy()
        controller = null
        stub.stop()
    }

    fun launch(dev: Boolean = false): MainActivity {
        controller = AppHost.launch(dev)
        return activity
    }

    /** Stores the agreement flag, as a user who agreed before. */
    fun agreed() {
        val app = RuntimeEnvironment.getApplication()
        val key = app.getString(R.string.agreement_hint_preference)
        app.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit()
    }

    /** Launches the app and logs in through the login screen. */
    fun loginAs(account: String = "alice01", password: String = "alice2024"): MainActivity {
        agreed()
        launch()
        waitForDestination(R.id.login_dest)
        type(R.id.account_text, account)
        type(R.id.login_password_text, password)
        click(R.id.login_button)
        waitFor { activity.login && nav.currentDestination?.id == R.id.main_dest }
        return activity
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** The activity's view model of type T, as the screens share it. */
    inline fun <reified T : ViewModel> model(): T = ViewModelProvider(activity)[T::class.java]

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun click(id: Int) = view<View>(id).performClick()

    fun waitFor(seconds: Long = 15, done: () -> Boolean) = assertTrue(AppHost.waitFor(seconds, done))

    fun waitForDestination(id: Int) = waitFor { nav.currentDestination?.id == id }

    fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }
}
