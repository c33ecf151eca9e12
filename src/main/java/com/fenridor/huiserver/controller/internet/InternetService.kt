/*
 * A bound Android service that runs HTTP calls for clients through a Messenger. A client sends a
 * Message whose obj is a HuiBody. InternetHandler builds a GET or POST for it, and OkHttp runs the
 * call on its own threads. InternetCallback then replies to the HuiBody's handler, with arg1 taken
 * from the response's command header and obj holding the parsed body. Cookies are kept per host by
 * HuiSessionJar and survive restarts through SharedPreferences. The service must be started before
 * any message arrives, because client is only assigned in onStartCommand.
 */
package com.fenridor.huiserver.controller.internet

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.gson.DateLongFormatTypeAdapter
import com.fenridor.huiserver.util.LocalDateTimeFormatTypeAdapter
import com.fenridor.huiserver.view.tool.HuiBody
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.threeten.bp.LocalDateTime
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier

class InternetService : Service() {
    /**
     * Only a start intent with action DEV sets this, and nothing clears it. Once set, every later
     * request goes to the test host and response bodies are logged.
     */
    private var debug = false

    /**
     * Accessing this before onStartCommand has run throws, because the property is lateinit.
     */
    private lateinit var client: OkHttpClient

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "DEV") {
            this.debug = true
        }
        val cookie = getSharedPreferences(COOKIE_PERSIST, Context.MODE_PRIVATE)
        // Each start command builds a new client and a new jar, and the jar reloads the stored
        // cookies.
        client = hostIgnore(
            OkHttpClient.Builder()
                .cookieJar(HuiSessionJar(cookie))
                .callTimeout(10, TimeUnit.SECONDS), debug
        ).build()
        return super.onStartCommand(intent, flags, startId)
    }

    // In dev mode on a debuggable build, accept any host name so the test server can be reached.
    private fun hostIgnore(builder: OkHttpClient.Builder, dev: Boolean): OkHttpClient.Builder {
        // Both conditions must hold, so the DEV action alone does not turn off host checks on a
        // non-debuggable build.
        if (dev && isApkInDebug()) {
            builder.hostnameVerifier(HostnameVerifier { _, _ -> true })
        }
        return builder
    }

    companion object {
        private val TAG = InternetService::class.java.name

        private const val SERVER = "api.example"
        private const val TEST = "192.168.10.70"
        private const val PORT = 16552
        private const val COOKIE_PERSIST = "COOKIE_PERSIST"
    }

    /**
     * Parses response bodies, reading Date fields as epoch milliseconds and LocalDateTime fields
     * through their own adapter.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(Date::class.java, DateLongFormatTypeAdapter())
        .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeFormatTypeAdapter())
        .create()

    private fun request(map: String, body: RequestBody?): Request {
        val url = "https://${if (debug) System.getProperty("huiserver.test.host", TEST) else System.getProperty("huiserver.server.host", SERVER)}:${PORT}${map}"
        return if (body == null) {
            Request.Builder()
                .url(url)
                .build()
        } else {
            Request.Builder()
                .url(url)
                .post(body)
                .build()
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the service. This handler only
     * enqueues the call, so no network work blocks that thread.
     */
    class InternetHandler(private val service: InternetService) : Handler() {
        override fun handleMessage(msg: Message) {
            val any = msg.obj
            // A message with no obj is dropped without a reply. An obj of any other type fails the
            // cast and throws.
            if (any != null) {
                val huiBody = any as HuiBody
                val request = service.request(huiBody.map, huiBody.body)
                service.client.newCall(request).enqueue(service.InternetCallback(huiBody.handler, huiBody.token))
            }
        }

    }

    private inner class InternetCallback(
        private val handler: Handler,
        private val token: TypeToken<*>?
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            val message = Message()
            // TIMEOUT reports a transport failure, including the 10-second call timeout.
            message.arg1 = Command.TIMEOUT
            handler.sendMessage(message)
            Log.e(TAG, "timeout", e)
        }

        /**
         * Any exception while reading or parsing becomes a single ERROR reply. The response is
         * closed in every case, which frees its connection.
         */
        override fun onResponse(call: Call, response: Response) {
            try {
                handlerResponse(handler, response, token)
            } catch (e: Exception) {
                e.printStackTrace()
                sendError(handler)
            } finally {
                response.close()
            }
        }

    }

    /**
     * For example, a token for ResultBody<String> makes obj a ResultBody<String>, which the
     * receiver must cast back itself.
     */
    private fun handlerResponse(handler: Handler, response: Response, token: TypeToken<*>?) {
        val message = Message()
        val command = response.header("command")
        // A missing command header becomes 0. A non-numeric header throws, and onResponse turns
        // that into ERROR.
        message.arg1 = (command ?: "0").toInt()
        // When there is no token, or the command is LOGOUT_SUCCESS, the body is not read and obj
        // stays null.
        if (token != null && response.body != null && message.arg1 != Command.LOGOUT_SUCCESS) {
            // string() consumes the whole body, so it is read once here, before onResponse closes
            // the response.
            val string = response.body?.string()
            if (debug && string != null) {
                Log.i("网络信息返回值", string)
            }
            // A body that does not fit the token's type throws JsonSyntaxException, which
            // onResponse turns into ERROR. An empty body gives null.
            message.obj = gson.fromJson(
                string,
                token.type
            )
        }
        handler.sendMessage(message)
    }

    private fun sendError(handler: Handler) {
        val message = Message()
        message.arg1 = Command.ERROR
        handler.sendMessage(message)
    }

    /**
     * All bound clients send to this one Messenger, so requests are started in the order their
     * messages arrive.
     */
    private val messenger = Messenger(InternetHandler(this))
    override fun onBind(intent: Intent): IBinder? {
        return messenger.binder
    }


    /**
     * Cookies are keyed only by url.host, so every port and path on a host shares one list. Each
     * list is mirrored to preferences as JSON under the host name.
     */
    class HuiSessionJar(private val preferences: SharedPreferences) :
        CookieJar {

        private val gson = Gson()
        private val typeToken = object : TypeToken<List<Cookie>>() {}
        private val cookieStore: HashMap<String, List<Cookie>> = HashMap()

        /**
         * Entries that are not strings are skipped, and so are strings that do not parse as a
         * cookie list.
         */
        init {
            val all = preferences.all
            for ((key, value) in all) {
                if (value is String) {
                    try {
                        val cookies = gson.fromJson<List<Cookie>>(value, typeToken.type)
                        cookieStore[key] = cookies
                    } catch (e: JsonSyntaxException) {
                        Log.e("Cookie", "Gson exception: $value")
                    }
                }
            }
        }

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Preferences are written only when the list changes. The new list replaces the
            // previous one for that host.
            if (cookieStore[url.host] != cookies) {
                cookieStore[url.host] = cookies
                val edit = preferences.edit()
                edit.putString(url.host, gson.toJson(cookies))
                // apply writes in the background, and loadForRequest reads only the in-memory map.
                edit.apply()
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            return cookieStore[url.host] ?: emptyList()
        }
    }

    /**
     * Any exception while reading the flags counts as not debuggable.
     */
    private fun isApkInDebug(): Boolean {
        return try {
            val info = applicationInfo
            (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
    }
}
