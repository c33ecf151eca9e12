/*
 * Tests app-wide behaviour by setting the stub's state before launch. Update prompts depend on the
 * server version and the last forced version. Crash logs are written to the files folder and
 * uploaded to a temporary folder the stub writes into. Dev mode must still reach a server when the
 * normal host cannot be resolved. updateDialog finds a showing alert by its message.
 */
package com.fenridor.huiserver

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenridor.huiserver.host.AppHost
import com.fenridor.huiserver.util.CrashHandler
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Jobs 17 (update), 18 (crash log) and 19 (dev mode). */
class AppLevelTest : AppTest() {
    @get:Rule
    val tmp = TemporaryFolder()

    /** The shown update dialog with this message, if any. */
    private fun updateDialog(message: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == message }

    @Test
    fun newerVersionSuggestsUpdateThatDownloadsAndInstalls() {
        // Raises the server version so the app offers an optional update.
        stub.state.update = stub.state.update.copy(serverVersion = 2)
        agreed()
        launch()
        waitFor { updateDialog("该应用有新版本，请问是否更新？") != null }
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Storage is denied first, so confirming must ask for permission before any download
        // starts.
        shadowOf(activity.application).denyPermissions(*storage)
        updateDialog("该应用有新版本，请问是否更新？")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        waitFor { shadowOf(activity).lastRequestedPermission != null }
        assertEquals(storage.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(0, downloads.requestCount)
        shadowOf(activity.application).grantPermissions(*storage)
        // Grants the permission and reports the result by hand, which is what lets the download
        // begin.
        activity.onRequestPermissionsResult(1, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { downloads.requestCount == 1 }
        assertEquals(stub.state.update.updateurl, shadowOf(downloads.getRequest(0)).uri.toString())
        // Announces download 0 as finished, which must start the package installer.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun versionBelowLastForceGetsDialogThatCannotBeCancelled() {
        // With the last forced version above the app's, the update is mandatory.
        stub.state.update = stub.state.update.copy(serverVersion = 3, lastForce = 2)
        agreed()
        launch()
        waitFor { updateDialog("该应用版本过低，请立即更新") != null }
        val dialog = updateDialog("该应用版本过低，请立即更新")!!
        // Back must not dismiss a mandatory update.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun crashLogUploadedAtNextStartAndDeleted() {
        // A new process: the handler takes this test's files folder.
        CrashHandler::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Catches the exception the crash handler passes on, instead of letting it end the test.
        var ended: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> ended = e }
        stub.crashDir = tmp.root
        agreed()
        launch()
        waitForDestination(R.id.login_dest)
        // Crashes a background thread and joins it, so the log exists before the check.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val log = File(activity.filesDir, "exception.log")
        assertTrue(log.exists())
        assertEquals("boom", ended?.message) // handed on to the system's handler, which ends the process
        // A second launch on a fresh stub must upload the log and then delete it.
        stopAll()
        stub.start()
        launch()
        waitFor { !log.exists() }
        assertTrue(tmp.root.listFiles()!!.single().readText().contains("IllegalStateException: boom"))
    }

    @Test
    fun currentAppWithoutLogShowsNoDialogAndUploadsNothing() {
        // With no newer version and no log, no dialog shows within two seconds and nothing is
        // uploaded.
        stub.crashDir = tmp.root
        agreed()
        launch()
        waitForDestination(R.id.login_dest)
        assertFalse(AppHost.waitFor(2) { updateDialog("该应用有新版本，请问是否更新？") != null })
        assertEquals(0, tmp.root.listFiles()!!.size)
    }

    @Test
    fun devModeUsesTestHostAndLetsAnyPasswordPass() {
        // Saves the host property so it can be restored afterwards, since it applies to the whole
        // process.
        val host = System.getProperty("huiserver.server.host")
        // Makes the normal host unreachable, so only the dev mode server can answer.
        System.setProperty("huiserver.server.host", "server.invalid")
        try {
            agreed()
            launch(dev = true)
            waitForDestination(R.id.login_dest)
            type(R.id.account_text, "alice01")
            // In dev mode this short password gets past the local format check, reaches the server
            // and draws its wrong-password error.
            type(R.id.login_password_text, "123")
            click(R.id.login_button)
            waitFor { view<TextInputLayout>(R.id.login_password_input).error == activity.getString(R.string.password_error) }
        } finally {
            System.setProperty("huiserver.server.host", host)
        }
    }
}
