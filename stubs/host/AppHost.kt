// Stand-in for the Android system's part in starting the app, with Robolectric as the host: the
// permissions the manifest asks for are granted, InternetService is created and started, its binder
// is handed to the activity's bindService, and MainActivity is launched by the launcher intent.
package com.fenridor.huiserver.host

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.fenridor.huiserver.controller.internet.InternetService
import com.fenridor.huiserver.view.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

object AppHost {
    fun launch(dev: Boolean = false): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val shadowApp = shadowOf(app)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.let { shadowApp.grantPermissions(*it) }
        val service = Robolectric.buildService(InternetService::class.java).create().get()
        shadowApp.setComponentNameAndServiceForBindService(
            ComponentName(app, InternetService::class.java), service.onBind(Intent())
        )
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, MainActivity::class.java)
        if (dev) intent.putExtra("dev", "true")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        service.onStartCommand(shadowApp.nextStartedService, 0, 1)
        return controller.start().resume().visible()
    }

    /** Runs the main looper while replies arrive, until [done] holds or the time is up. */
    fun waitFor(seconds: Long = 15, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
