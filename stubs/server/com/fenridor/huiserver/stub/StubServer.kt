// Stand-in for the app's backend (stub server): HTTPS on 127.0.0.1, paths /android/<name> as
// Server.getMap builds them, state in memory from stubs/seed.json. Its calls are in AccountCalls.kt
// and ServiceCalls.kt. Key store stubs/stub-server.p12, password "stubpass".
package com.fenridor.huiserver.stub

import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.gson.DateLongFormatTypeAdapter
import com.fenridor.huiserver.common.gson.ResultBody
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Date
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Start with start(), end with stop(). The clock can be replaced by tests (auth code lifetimes);
 * crash logs go to crashDir.
 */
class StubServer(
    seed: File = File("stubs/seed.json"),
    val port: Int = PORT,
    private val keyStore: File = File("stubs/stub-server.p12")
) {
    internal val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateLongFormatTypeAdapter()).create()
    val state = StubState.load(seed, gson)
    var clock: () -> Long = System::currentTimeMillis
    var crashDir = File("target/stub-crash")

    internal val sessions = HashMap<String, Session>()
    private val codes = HashMap<String, AuthCode>()
    private val random = SecureRandom()
    private var lastId = 999L
    private val routes = HashMap<String, Req.() -> Reply>().also { accountCalls(it); serviceCalls(it) }
    private var http: HttpsServer? = null

    fun start(): StubServer {
        val password = PASSWORD.toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password) } }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) }
        http = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/android/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The last auth code sent to this phone number or e-mail address, if any. */
    @Synchronized
    fun lastAuthCode(contact: String): String? = codes[contact]?.code

    internal fun nextId() = ++lastId

    /** Sends a new code (written to the log); false when one went to the same contact within 60 s. */
    internal fun sendCode(contact: String): Boolean {
        val now = clock()
        if (codes[contact]?.let { now - it.sentAt < RESEND_DELAY } == true) return false
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[contact] = AuthCode(code, now)
        println("auth code $code to $contact")
        return true
    }

    /** AUTH_CODE_RIGHT (the code is used up), AUTH_CODE_ERROR, or AUTH_CODE_NOT_EXIST (none, or expired). */
    internal fun checkCode(contact: String?, code: String): Int {
        val sent = codes[contact ?: return Command.AUTH_CODE_NOT_EXIST]
        return when {
            sent == null || clock() - sent.sentAt > Command.AUTH_DELAY -> Command.AUTH_CODE_NOT_EXIST
            sent.code != code -> Command.AUTH_CODE_ERROR
            else -> {
                codes.remove(contact)
                Command.AUTH_CODE_RIGHT
            }
        }
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val reply = try {
            routes[exchange.requestURI.path.removePrefix("/android/")]?.invoke(Req(this, exchange))
                ?: Reply(Command.COMMAND_ERROR, empty = true)
        } catch (e: BadRequest) {
            Reply(Command.PARAM_ERROR, empty = true)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(Command.ERROR, empty = true)
        }
        exchange.responseHeaders.add(Command.COMMAND, reply.command.toString())
        if (reply.empty) {
            exchange.sendResponseHeaders(200, -1)
        } else {
            val bytes = gson.toJson(reply.body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    companion object {
        const val PORT = 16552
        const val PASSWORD = "stubpass"
        const val COOKIE = "HUISESSION"
        private const val RESEND_DELAY = 60_000L
    }
}

class Session(val token: String) {
    var accountId: Long? = null
    /** The phone a sign-up code went to. */
    var signUpPhone: String? = null
    /** The phone a code went to for a new password or for cancelling the account. */
    var phone: String? = null
    /** When that code was verified: a new password may be set within AUTH_DELAY. */
    var verifiedAt: Long? = null
    /** A new phone or e-mail address waiting for its code (addPhone / addEmail). */
    var pending: String? = null
}

class AuthCode(val code: String, val sentAt: Long)

/** The command header, and the JSON body unless empty. */
class Reply(val command: Int, val body: Any? = null, val empty: Boolean = false)

class BadRequest : Exception()

/** One request: its form fields or body, and its session from the cookie. */
class Req(val server: StubServer, private val exchange: HttpExchange) {
    val state get() = server.state
    val now get() = server.clock()
    val raw: ByteArray = exchange.requestBody.readBytes()
    val text = raw.toString(Charsets.UTF_8)
    private val form by lazy {
        text.split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }
    var session = exchange.requestHeaders.getFirst("Cookie")?.split(';')
        ?.map { it.trim().split('=', limit = 2) }
        ?.firstOrNull { it[0] == StubServer.COOKIE }
        ?.let { server.sessions[it.getOrNull(1)] }
        private set
    val account get() = session?.accountId?.let { id -> state.accounts.firstOrNull { it.id == id } }
    val contentType: String get() = exchange.requestHeaders.getFirst("Content-Type") ?: ""

    fun form(name: String) = form[name] ?: throw BadRequest()
    fun formOrNull(name: String) = form[name]
    fun <T> json(type: Class<T>): T = server.gson.fromJson(text, type)

    /** A fresh session, sent as the cookie; the old one ends. */
    fun newSession(): Session {
        endSession()
        return Session(UUID.randomUUID().toString()).also {
            server.sessions[it.token] = it
            session = it
            exchange.responseHeaders.add("Set-Cookie", "${StubServer.COOKIE}=${it.token}; Path=/; Secure; HttpOnly")
        }
    }

    fun sessionOrNew() = session ?: newSession()

    fun endSession() {
        session?.let { server.sessions.remove(it.token) }
        session = null
    }

    /** Runs block for the logged-in customer; without one, command 71 and no body. */
    fun customer(block: (Account) -> Reply) = account?.let(block) ?: Reply(Command.LOGOUT_SUCCESS, empty = true)
}

/** A ResultBody reply with the text the app shows for the code. */
fun result(code: String, body: Any? = null) = Reply(Command.HEARTBEAT, ResultBody(code, MESSAGES[code] ?: code.trim(), body))

private val MESSAGES = mapOf(
    "SEND_MESSAGE_SUCCESSFULLY" to "验证码已发送",
    "PHONE_EXIST" to "该手机号已注册",
    "PHONE_NUMBER_FORMAT_ERROR" to "手机号格式错误",
    "SEND_AUTH_CODE_TOO_SHORT" to "验证码发送过于频繁，请稍后再试",
    "USERNAME_FORMAT_ERROR" to "用户名须以字母开头，由6~20位字母或数字组成",
    "PASSWORD_FORMAT_ERROR" to "密码须为8~20位字母、数字、+或/，且含有字母",
    "USERNAME_EXIST" to "用户名已存在",
    "DIFFERENT_PHONE" to "验证码不是发送到该手机号的",
    "AUTH_CODE_MISTAKE" to "验证码错误或已过期",
    "SIGN_UP_SUCCESS" to "注册成功",
    "ADD_MACHINE_SUCCESS" to "设备添加成功",
    "UPDATE_MACHINE_SUCCESS" to "设备修改成功",
    "MACHINE_CODE_EXISTS" to "设备编号已存在"
)

/** Standalone: arguments [seed file] [port]; runs until the process is ended. */
fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrElse(0) { "stubs/seed.json" }), args.getOrNull(1)?.toInt() ?: StubServer.PORT).start()
    println("stub server on https://127.0.0.1:${server.port}/android/")
    Thread.currentThread().join()
}
