/*
 * Checks the running app's version code against update info fetched by the server and asks the
 * user to update. checkUpdate gives the server a MainHandler wrapping UpdateCallback. When a
 * message with arg1 1300 arrives, its payload is stored in info and compareVersion picks a dialog.
 * Both dialogs lead to downloadApp, which reads the update URL from that same stored info.
 */
package com.fenridor.huiserver.update

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message

import com.afollestad.materialdialogs.MaterialDialog
import com.fenridor.huiserver.common.entity.UpdateAppInfo
import com.fenridor.huiserver.controller.internet.Server
import com.fenridor.huiserver.view.activity.MainActivity
import com.fenridor.huiserver.view.listener.MainHandler

/**
 * description: 版本更新类
 */
class UpdateApp(val activity: MainActivity) {
    /**
     * Read once at construction, so every comparison uses the installed package's version code.
     */
    private val versionCode: Int = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
    private var info: UpdateAppInfo? = null
    private var updateFlag: Boolean = false

    fun checkUpdate(server: Server) {
        server.checkUpdate(MainHandler(activity, UpdateCallback()))
    }

    private inner class UpdateCallback : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            // A null msg gives a null arg1, so no branch matches; any other arg1 value is ignored
            // as well.
            when(msg?.arg1) {
                1300 -> {
                    // A null obj sets info to null and compareVersion then shows nothing; an obj
                    // of any other type throws ClassCastException.
                    info = msg.obj as UpdateAppInfo?
                    compareVersion()
                }
            }
            // Returning false reports the message as not handled, per the Handler.Callback
            // contract.
            return false
        }

    }

    /**
     * 比较版本
     * */
    private fun compareVersion() {
        info?.let {
            // The forced threshold is checked first. With versionCode 5, lastForce 6 and
            // serverVersion 8, the forced dialog shows. With lastForce 5 and serverVersion 8, the
            // optional one shows.
            if (it.lastForce > versionCode) {
                forceUpdate()
            }else if (it.serverVersion > versionCode) {
                confirmUpdate()
            }
        }
    }

    private fun confirmUpdate() {
        MaterialDialog.Builder(activity)
                .content("新版本已发布，是否更新？")
                .negativeText("暂不更新")
                .positiveText("立即更新")
                .onPositive { _, _ ->
                    updateFlag = true
                    downloadApp()
                }
                .dismissListener { }
                .show()
    }

    /**
     * cancelable(false) stops back presses and outside taps from dismissing it, so its single
     * button is the only way out.
     */
    private fun forceUpdate() {
        MaterialDialog.Builder(activity)
                .content("您的版本太旧，请更新")
                .negativeText("立即更新")
                .cancelable(false)
                .onNegative { _, _ ->
                    updateFlag = true
                    downloadApp()
                }
                .show()
    }

    /**
     * 下载app
     * */
    private fun downloadApp() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // If info or its updateurl is null, no activity is started and the button press does
        // nothing.
        info?.let {
            val updateurl = it.updateurl
            if (updateurl != null) {
                intent.data = Uri.parse(updateurl)
                activity.startActivity(intent)
            }
        }
    }
}
