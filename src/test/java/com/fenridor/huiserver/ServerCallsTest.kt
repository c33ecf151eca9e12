/*
 * Calls Server methods directly through the activity's bound service and checks each reply's
 * command code and payload against the stub state. call wraps one request with a main-looper
 * Handler that records the message's arg1 and obj, then waits until that handler has run. The
 * tests cover contact and password changes using verification codes read from the stub, the
 * serviceman list, the ad image, moving a machine into and out of an account, and refusing a wrong
 * code.
 */
package com.fenridor.huiserver

import android.os.Handler
import android.os.Looper
import com.fenridor.huiserver.common.constant.Command
import com.fenridor.huiserver.common.entity.Customer
import com.fenridor.huiserver.common.entity.Serviceman
import com.fenridor.huiserver.common.gson.ResultBody
import com.fenridor.huiserver.controller.internet.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 22: the Server calls no screen uses, through the bound InternetService. */
class ServerCallsTest : AppTest() {
    /** Sends one call and returns the reply's arg1 and obj. */
    private fun call(send: Server.(Handler) -> Unit): Pair<Int, Any?> {
        // Stays null until the handler runs, which is what waitFor polls for.
        var reply: Pair<Int, Any?>? = null
        // The handler returns true to mark the message handled; the reply's command code is read
        // from arg1 and its payload from obj.
        activity.server!!.send(Handler(Looper.getMainLooper()) { reply = it.arg1 to it.obj; true })
        waitFor { reply != null }
        return reply!!
    }

    private fun alice() = stub.state.accounts.first { it.username == "alice01" }

    @Test
    fun accountAndContactCalls() {
        loginAs()
        val phone = "13800000001"
        assertEquals(Command.GET_PHONE to phone, call { getPhone(it) })
        assertEquals(Command.GET_EMAIL to "alice@example.com", call { getEmail(it) })
        assertEquals(Command.PHONE_EXIST to null, call { verifyPhone("13800000002", it) })
        assertEquals(Command.EMAIL_NOT_EXIST to null, call { verifyEmail("new@example.com", it) })
        assertEquals(Command.AUTH_CODE_SEND, call { getAuthCode(it) }.first)
        // The code is read from the stub for this phone, so verification is expected to pass.
        assertEquals(Command.AUTH_CODE_RIGHT, call { verifyAuthCode(stub.lastAuthCode(phone)!!, phone, it) }.first)
        assertEquals(Command.AUTH_CODE_SEND, call { addPhone("13800000099", it) }.first)
        // updateContact applies the pending phone change and replies with the updated Customer.
        val customer = call { updateContact(stub.lastAuthCode("13800000099")!!, it) }
        assertEquals(Command.UPDATE_CONTACT, customer.first)
        assertEquals("13800000099", (customer.second as Customer).mobilePhone)
        assertEquals(Command.AUTH_CODE_SEND, call { addEmail("new@example.com", it) }.first)
        // The same call, given the email's code, applies the pending email change.
        assertEquals(Command.UPDATE_CONTACT, call { updateContact(stub.lastAuthCode("new@example.com")!!, it) }.first)
        assertEquals("new@example.com", alice().email)
        assertEquals(Command.UPDATE_PASSWORD_SUCCESS to emptyList<String>(), call { updatePassword("newpass2024", it) })
        assertEquals("newpass2024", alice().password)
        // Logging in by phone replies with a send status string and leaves a code in the stub.
        assertEquals(Command.AUTH_CODE_SEND to "SEND_MESSAGE_SUCCESSFULLY", call { loginByMobilePhone("13800000002", it) })
        assertTrue(stub.lastAuthCode("13800000002") != null)
    }

    @Test
    fun servicemenAdImageAndGroupMachineCalls() {
        loginAs("bobby01", "bobby2024")
        val servicemen = call { getServicemanList(it) }
        assertEquals(Command.SERVICEMAN_FIND, servicemen.first)
        assertEquals(stub.state.servicemen.map { it.id }, (servicemen.second as List<*>).map { (it as Serviceman).id })
        val ad = call { findAdImage(it) }.second as ResultBody<*>
        // The expected code includes its trailing space, so the comparison matches the reply
        // string exactly.
        assertEquals("GET_AD_IMAGE_SUCCESS ", ad.code)
        assertTrue((ad.body as ByteArray).isNotEmpty())
        val bobby = stub.state.accounts.first { it.username == "bobby01" }
        // Machine 403 is first moved into this account and then out of it again by the group call.
        assertEquals("UPDATE_MACHINE_USER_SUCCESS", (call { updateMachineUser("403", it) }.second as ResultBody<*>).code)
        assertEquals(listOf(403L), bobby.machines.map { it.id })
        assertEquals("UPDATE_MACHINE_GROUP_SUCCESS", (call { updateMachineGroup("403", it) }.second as ResultBody<*>).code)
        assertTrue(bobby.machines.isEmpty())
    }

    @Test
    fun wrongCodeIsRefused() {
        loginAs()
        call { addPhone("13800000099", it) }
        // Picks whichever of two six-digit strings differs from the real code, so the code is
        // wrong whatever the stub generated.
        val wrong = if (stub.lastAuthCode("13800000099") == "000000") "111111" else "000000"
        assertEquals(Command.AUTH_CODE_ERROR, call { verifyAuthCode(wrong, "13800000099", it) }.first)
        assertEquals(Command.AUTH_CODE_ERROR, call { updateContact(wrong, it) }.first)
        // The refused update leaves the stored phone unchanged.
        assertEquals("13800000001", alice().mobilePhone)
    }
}
