/*
 * Hosts the app's navigation graph and shows the bottom bar only on the main, order list, shop and
 * user screens. It starts and binds InternetService and wraps the service's Messenger in a Server.
 * On connect it runs any waiting auto-login, uploads the crash log and checks for an update. An
 * update dialog calls downloadApp, which may first ask for the storage permission and resume in
 * onRequestPermissionsResult. When the download completes, a broadcast receiver opens the package
 * installer, and on the main and login screens a single back press only shows a toast.
 */
package com.fenridor.huiserver.view.activity

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.afollestad.materialdialogs.MaterialDialog
import com.fenridor.huiserver.R
import com.fenridor.huiserver.common.entity.UpdateAppInfo
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.controller.internet.InternetService
import com.fenridor.huiserver.controller.internet.Server
import com.fenridor.huiserver.util.CrashHandler
import com.fenridor.huiserver.view.listener.MainHandler
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jakewharton.threetenabp.AndroidThreeTen

import java.io.File

import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/**
 * Request code of the storage permission an update download asks for; onRequestPermissionsResult
 * matches it.
 */
private const val REQUEST_CODE_STORAGE_PERMISSION = 1

/**
 * @Description 提供导航和lifecycle管理的activity
 */
class MainActivity : AppCompatActivity() {
    /**
     * Starting at MIN makes the first back press fall far outside the exit window in
     * checkInterval, so it only shows the toast.
     */
    private var exitTime = LocalDateTime.MIN
    private var connection: ServiceConnection? = null
    /**
     * Stays null until onServiceConnected and is reset to null by onServiceDisconnected, so
     * callers must check it before sending requests.
     */
    var server: Server? = null
        private set
    /**
     * Set only when the launching intent carries the string extra "dev" equal to "true".
     */
    var dev = false
        private set

    var login = false
    /**
     * Used once: if set before the service connects, onServiceConnected passes it to autoLogin and
     * clears it.
     */
    var loginHandler: MainHandler? = null

    /**
     * Indeterminate progress dialog showing R.string.waiting, built once in onCreate; other code
     * can show it but not replace it.
     */
    var dialog: MaterialDialog? = null
        private set

    /** The update waiting for the storage permission, and the receiver of a running download. */
    private var pendingDownloadUrl: String? = null
    /**
     * Kept so onDestroy can unregister a receiver whose download has not finished yet.
     */
    private var downloadReceiver: BroadcastReceiver? = null

    /**
     * The crash handler is installed before the layout is inflated, so exceptions thrown later in
     * onCreate reach it too.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置crash处理
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(filesDir))
        //初始化view
        setContentView(R.layout.activity_main)
        //时区数据支持
        AndroidThreeTen.init(this)

        val navCtrl = findNavController()

        // These four destinations count as top level, so the toolbar shows no Up arrow on them;
        // the fallback returns false, so an Up press nothing else handles stays unhandled.
        val appBarCfg = AppBarConfiguration.Builder(
            setOf(
                R.id.main_dest,
                R.id.login_dest,
                R.id.order_list_dest,
                R.id.user_dest
            )
        ).setOpenableLayout(null)
            .setFallbackOnNavigateUpListener {


                return@setFallbackOnNavigateUpListener false
            }.build()

        findViewById<Toolbar>(R.id.toolbar).also { setSupportActionBar(it) }
        setupActionBarWithNavController(
            navCtrl,
            appBarCfg
        )

        val bottomView = findViewById<BottomNavigationView>(R.id.bottom_nav)
        bottomView.setupWithNavController(navCtrl)
        // shop_dest is not top level in appBarCfg, yet it still shows the bottom bar; any other
        // destination hides it.
        navCtrl.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.main_dest, R.id.order_list_dest, R.id.shop_dest, R.id.user_dest ->
                    bottomView.showView()
                else ->
                    bottomView.hideView()
            }
        }
        navCtrl.addOnDestinationChangedListener { _, destination, _ ->
            Log.i("NavController", "navigate to ${destination.label}")
        }

        dialog = MaterialDialog.Builder(this)
            .content(R.string.waiting)
            .progress(true, 0)
            .build()

        val intent: Intent
        // In dev mode only the start intent carries the "DEV" action; the bind intent further down
        // has no action.
        if (getIntent().getStringExtra("dev") == "true") {
            dev = true
            intent = Intent(this, InternetService::class.java).apply {
                action = "DEV"
            }
            Log.w(javaClass.toString(), " 以开发模式启动，将连接本地服务器")

        } else {
            intent = Intent(this, InternetService::class.java)
        }

        // Started as well as bound, so the service keeps running after onDestroy unbinds it.
        startService(intent)
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                server = Server(Messenger(service))
                loginHandler?.also {
                    server!!.autoLogin(it)
                    loginHandler = null
                }
                val filePath = filesDir
                // The log file is deleted only when the reply's obj is exactly true; any other
                // reply keeps it for the next upload.
                server!!.uploadCrashException(filePath,
                    MainHandler(this@MainActivity, Handler.Callback { msg ->
                        if (msg.obj == true)
                            File(filePath, "exception.log").delete()
                        false
                    }))
                server!!.checkUpdate(
                    MainHandler(this@MainActivity) { msg ->
                        val resultBody = msg.obj as? ResultBody<*>
                        // Example: with an installed version 5 and lastForce 6, the dialog cannot
                        // be cancelled and offers only update or exit; with lastForce 3 and
                        // serverVersion 7 it is optional; at version 7 or higher nothing is shown.
                        if (resultBody?.code == "CHECK_CUSTOMER_UPDATE_SUCCESS") {
                            val updateAppInfo = resultBody.body as? UpdateAppInfo
                            if (updateAppInfo == null)
                                return@MainHandler false

                            val versionCode = packageManager.getPackageInfo(packageName, 0)
                                .let { PackageInfoCompat.getLongVersionCode(it) }
                            if (versionCode < updateAppInfo.lastForce) {//当前版本过低
                                AlertDialog.Builder(this@MainActivity)
                                    .setTitle("更新提醒")
                                    .setMessage("该应用版本过低，请立即更新")
                                    .setCancelable(false)
                                    .setPositiveButton("更新") { _, _ ->
                                        downloadApp(updateAppInfo.updateurl)
                                    }
                                    .setNegativeButton("退出") { _, _ ->
                                        finish()
                                    }.show()
                            } else if (versionCode < updateAppInfo.serverVersion) {//建议更新
                                AlertDialog.Builder(this@MainActivity)
                                    .setTitle("更新提醒")
                                    .setMessage("该应用有新版本，请问是否更新？")
                                    .setPositiveButton("更新") { _, _ ->
                                        downloadApp(updateAppInfo.updateurl)
                                    }
                                    .setNegativeButton("取消") { dialog, _ ->
                                        dialog.dismiss()
                                    }.show()
                            }
                        }
                        false
                    }
                )
            }

            // Only the server reference is dropped; loginHandler is not restored.
            override fun onServiceDisconnected(name: ComponentName?) {
                server = null
            }
        }
        bindService(Intent(this, InternetService::class.java), connection!!, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also unregisters a download receiver that is still waiting, because the receiver holds
        // this activity.
        connection?.also { unbindService(it) }
        downloadReceiver?.also { unregisterReceiver(it) }
    }

    /**
     * Writes visibility only when it changes, so repeated destination changes do not reset the
     * view.
     */
    private fun View.hideView() {
        if (visibility != View.GONE) {
            visibility = View.GONE
        }
    }

    private fun View.showView() {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    }

    /**
     * Queues the APK in the public Downloads folder and installs it when done; without the storage
     * permission it saves the URL and returns, and the request built here is discarded.
     */
    fun downloadApp(url: String) {
        val request = DownloadManager.Request(Uri.parse(url))
        request.apply {
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            setTitle("慧服务维修人员端.apk")
            setDescription("慧服务维修人员端.apk")
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "慧服务维修人员端.apk"
            )
        }
        val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The download starts once the user grants it, in onRequestPermissionsResult.
            pendingDownloadUrl = url
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), REQUEST_CODE_STORAGE_PERMISSION
            )
            return
        }
        //加入下载队列
        val downloadId: Long = downloadManager.enqueue(request)
        // The broadcast fires for every completed download, so the receiver compares ids before
        // acting.
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing id extra gives -1, which never equals an id that enqueue returned.
                val receivedId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (receivedId != null)
                    if (receivedId == downloadId) {
                        Toast.makeText(this@MainActivity, "下载完成!", Toast.LENGTH_LONG).show()
                        val install = Intent(Intent.ACTION_VIEW)
                        val downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId)
                        install.setDataAndType(
                            downloadFileUri,
                            "application/vnd.android.package-archive"
                        )
                        // Lets the installer read the content URI that DownloadManager returns.
                        install.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        startActivity(install)
                        // The receiver unregisters itself and clears the field, so onDestroy does
                        // not unregister it a second time, which would throw.
                        unregisterReceiver(this)
                        downloadReceiver = null
                    }
            }
        }
        registerReceiver(receiver, filter)
        downloadReceiver = receiver
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A cancelled permission request gives empty grantResults; firstOrNull then returns null
        // and no download starts.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            pendingDownloadUrl?.also { downloadApp(it) }
    }

    override fun onBackPressed() {
        // On main and login the press goes through checkInterval; on main the second press does
        // the default back, and on login it finishes the activity.
        val id = findNavController().currentDestination?.id
        when (id) {
            R.id.main_dest -> checkInterval {
                super.onBackPressed()
            }
            R.id.login_dest -> checkInterval {
                finish()
            }
            else -> super.onBackPressed()
        }
    }

    private fun findNavController() = findNavController(R.id.main_nav_host)

    /**
     * Duration.seconds drops the fraction, so presses 2.9 s apart count as within the window
     * (seconds = 2) and presses 3.0 s apart do not; every press resets exitTime, whatever the
     * outcome.
     */
    private fun checkInterval(back: () -> Unit) {
        var nowTime = LocalDateTime.now()
        val duration = Duration.between(exitTime, nowTime)
        exitTime = nowTime
        if (duration.seconds <= 2) {
            back()
        } else {
            Toast.makeText(
                this, "再按一次返回键退出", Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Pops the back stack directly, then still lets the superclass handle Up.
     */
    override fun onSupportNavigateUp(): Boolean {
        findNavController().popBackStack()
        return super.onSupportNavigateUp()
    }
}
