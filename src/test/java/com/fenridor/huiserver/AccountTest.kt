/*
 * Drives the account screens through the running activity and the stub server. Each test launches
 * the app, types into and clicks views by id, then waits for a destination, a toast, a field error
 * or a change in the stub's stored accounts. The helpers find the agreement dialog, read a field's
 * error, wait for the logo, open cancel account from the menu and run the forgotten-password
 * verification. Outcomes rest on the accounts, phones and passwords the stub is seeded with.
 */
package com.fenridor.huiserver

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenridor.huiserver.host.AppHost
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 2 (agreements), 3 (login), 4 (sign up), 5 (forgot password), 12 (user screen), 16 (cancel account). */
class AccountTest : AppTest() {
    /**
     * Finds the last agreement dialog still showing. The activity's own dialog, which shows while
     * a request runs, is left out so the two are not confused.
     */
    private fun agreementDialog() = ShadowDialog.getShownDialogs()
        .lastOrNull { it is AlertDialog && it !== activity.dialog && it.isShowing } as AlertDialog?

    private fun error(id: Int) = view<TextInputLayout>(id).error?.toString()

    /** The logo arrives as a 2:1 image, unlike the square placeholder. */
    private fun waitForLogo() = view<ImageView>(R.id.user_logo).let { logo ->
        waitFor { logo.drawable?.run { intrinsicWidth == 2 * intrinsicHeight } == true }
    }

    /**
     * Reaches the cancel account screen through the user tab and its options menu, waiting at each
     * step so the menu item exists when clicked.
     */
    private fun openCancelAccount() {
        click(R.id.user_dest)
        waitForDestination(R.id.user_dest)
        shadowOf(activity).clickMenuItem(R.id.cancel_account)
        waitForDestination(R.id.cancel_account_dest)
    }

    @Test
    fun agreementDialogRejectsAgreesAndShowsAgreements() {
        launch()
        waitForDestination(R.id.login_dest)
        waitFor { agreementDialog() != null }
        // Declining the agreement must finish the activity, so the app cannot be used without
        // agreeing.
        agreementDialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { activity.isFinishing }

        // Restarts the stub and the app as a fresh launch; the refused run left the flag unset, so
        // the dialog must show again.
        stopAll()
        stub.start()
        launch()
        waitFor { agreementDialog() != null }
        agreementDialog()!!.findViewById<TextView>(R.id.privacy)!!.performClick()
        waitForDestination(R.id.agreement_dest)
        assertTrue(view<TextView>(R.id.policy).text.startsWith("隐私政策"))
        // Coming back from the policy must bring the dialog back, because agreement is still
        // pending.
        activity.onBackPressed()
        waitForDestination(R.id.login_dest)
        waitFor { agreementDialog() != null }
        agreementDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { agreementDialog() == null }
        // Accepting stores true in shared preferences whose file name and key are the same string
        // resource, the same flag that agreed() writes for other tests.
        val key = activity.getString(R.string.agreement_hint_preference)
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, false))
    }

    @Test
    fun loginChecksFormatThenShowsServerCodesThenLogsIn() {
        agreed()
        launch()
        waitForDestination(R.id.login_dest)
        waitForLogo()
        // Waits until the activity's dialog has closed, so the later check that no request was
        // sent is not fooled by a start-up one.
        waitFor { !activity.dialog!!.isShowing }
        // These values fail the client-side format check, so both errors must show without any
        // request.
        type(R.id.account_text, "1alice")
        type(R.id.login_password_text, "short1")
        click(R.id.login_button)
        assertEquals(activity.getString(R.string.account_error_hint), error(R.id.account_layout))
        assertEquals(activity.getString(R.string.password_error_hint), error(R.id.login_password_input))
        assertFalse("no request sent", activity.dialog!!.isShowing)

        // These values are valid in form but carry the wrong password, so the server answers and
        // only the password field gets an error.
        type(R.id.account_text, "alice01")
        type(R.id.login_password_text, "alice2025x")
        click(R.id.login_button)
        waitFor { error(R.id.login_password_input) == activity.getString(R.string.password_error) }
        assertNull(error(R.id.account_layout))

        type(R.id.login_password_text, "alice2024")
        click(R.id.login_button)
        waitFor { activity.login && nav.currentDestination?.id == R.id.main_dest }
    }

    @Test
    fun signUpNeedsAgreementAndRightCode() {
        agreed()
        launch()
        waitForDestination(R.id.login_dest)
        click(R.id.sign_up_button)
        waitForDestination(R.id.sign_up_dest)
        type(R.id.username_text, "newuser1")
        type(R.id.password_text, "newpass2024")
        type(R.id.repeat_password_text, "newpass2024")
        type(R.id.phone_text, "13800000001")
        // The first phone is already registered in the seed, so asking for a code must fail and
        // leave the button usable.
        click(R.id.get_auth_code)
        waitFor { error(R.id.phone_layout) == "该手机号已注册" }
        assertTrue("get-code button works again", view<TextView>(R.id.get_auth_code).isClickable)
        type(R.id.phone_text, "13800000099")
        click(R.id.get_auth_code)
        waitForToast("验证码已发送")
        assertFalse(view<TextView>(R.id.get_auth_code).isClickable)
        val code = stub.lastAuthCode("13800000099")!!
        waitFor { view<TextView>(R.id.get_auth_code).text.endsWith("秒后重发") }

        type(R.id.auth_code_text, code)
        click(R.id.sign_up_button)
        waitForToast("注册请先同意用户协议")
        click(R.id.agreement_check)
        // Picks a code certain to differ from the issued one, so the server rejects it and no
        // account is created.
        type(R.id.auth_code_text, if (code == "123456") "654321" else "123456")
        click(R.id.sign_up_button)
        waitFor { error(R.id.auth_code_layout) == "验证码错误或已过期" }
        assertFalse(stub.state.accounts.any { it.username == "newuser1" })

        // The issued code now signs up and logs in, and the new account keeps the phone it
        // verified.
        type(R.id.auth_code_text, code)
        click(R.id.sign_up_button)
        waitFor { activity.login && nav.currentDestination?.id == R.id.main_dest }
        assertEquals("13800000099", stub.state.accounts.single { it.username == "newuser1" }.mobilePhone)
    }

    /** Returns the get-code button, whose countdown has started. */
    private fun verifyPhone(): TextView {
        type(R.id.phone, "13800000001")
        click(R.id.get_auth_code)
        // Takes the button before leaving the screen, so assertStopped can later watch its
        // countdown.
        val button = view<TextView>(R.id.get_auth_code)
        waitForToast(activity.getString(R.string.send_auth_code_by_phone_success))
        type(R.id.auth_code, stub.lastAuthCode("13800000001")!!)
        click(R.id.submit_auth_code)
        // A right code moves on to the new-password screen, where both fields are filled but not
        // submitted.
        waitForDestination(R.id.update_password_dest)
        type(R.id.password, "alice2025x")
        type(R.id.confirm_password, "alice2025x")
        return button
    }

    /** A countdown stops with its screen: the old button shows no further tick. */
    private fun assertStopped(button: TextView) {
        // Captures the label now and expects no change for two seconds, which a running countdown
        // would cause on each tick.
        val shown = button.text.toString()
        assertFalse(AppHost.waitFor(2) { button.text.toString() != shown })
    }

    @Test
    fun forgotPasswordTimesOutThenSetsNewPassword() {
        agreed()
        launch()
        waitForDestination(R.id.login_dest)
        click(R.id.forget)
        waitForDestination(R.id.phone_verify_dest)
        var failure: Throwable? = null
        // Collects any error RxJava cannot deliver, so a stream that fails after its screen is
        // gone makes the test fail at the end.
        RxJavaPlugins.setErrorHandler { failure = it }
        verifyPhone()
        // Moves the stub's clock six minutes ahead, so the verification counts as expired and the
        // submit must time out.
        stub.clock = { System.currentTimeMillis() + 6 * 60_000 }
        click(R.id.submit)
        waitForToast(activity.getString(R.string.update_password_time_out))
        // A timeout sends the user back to verification and leaves the seeded password unchanged.
        assertEquals(R.id.phone_verify_dest, nav.currentDestination?.id)
        assertEquals("alice2024", stub.state.accounts.single { it.username == "alice01" }.password)

        // The clock stays six minutes ahead; a fresh verification stamped on that clock lets this
        // submit pass.
        val button = verifyPhone()
        click(R.id.submit)
        waitForToast(activity.getString(R.string.update_password_by_nano_success))
        assertEquals(R.id.login_dest, nav.currentDestination?.id)
        assertEquals("alice2025x", stub.state.accounts.single { it.username == "alice01" }.password)
        assertStopped(button)
        // Resets the handler before the check, so it cannot catch errors in later tests.
        RxJavaPlugins.reset()
        assertNull(failure)
    }

    @Test
    fun userScreenShowsAccountAndOpensItsScreens() {
        loginAs()
        click(R.id.user_dest)
        waitForDestination(R.id.user_dest)
        waitFor { view<TextView>(R.id.mobile_phone).text.toString() == "13800000001" }
        assertEquals("alice@example.com", view<TextView>(R.id.email).text.toString())
        assertEquals(activity.getString(R.string.version_name, "1.0"), view<TextView>(R.id.version_name_view).text.toString())
        waitForLogo()
        // Each pair opens one screen from the user tab and comes back, checking both the link and
        // the way back.
        for ((id, destination) in listOf(
            R.id.address_manager to R.id.address_list_dest,
            R.id.machine_manager to R.id.machine_list_dest,
            R.id.agreement_user to R.id.agreement_dest
        )) {
            click(id)
            waitForDestination(destination)
            activity.onBackPressed()
            waitForDestination(R.id.user_dest)
        }
        click(R.id.logout)
        waitForDestination(R.id.login_dest)
        assertFalse(activity.login)
    }

    @Test
    fun userScreenShowsGroupName() {
        loginAs("bobby01", "bobby2024")
        click(R.id.user_dest)
        waitFor { view<TextView>(R.id.group_name).text.toString() == "慧服务测试公司" }
    }

    @Test
    fun cancelAccountRefusedWithUnfinishedOrders() {
        // The default account has unfinished orders in the seed, so cancellation is refused and
        // the screen stays.
        loginAs()
        openCancelAccount()
        click(R.id.cancel_account_button)
        waitForToast("您有订单尚未完成，请在订单完成后再注销账号")
        assertEquals(R.id.cancel_account_dest, nav.currentDestination?.id)
    }

    @Test
    fun cancelAccountVerifiesPhoneThenRemovesAccount() {
        // This account has no open orders, so cancellation goes on to phone verification.
        loginAs("frank01", "frank2024")
        openCancelAccount()
        click(R.id.cancel_account_button)
        waitForDestination(R.id.cancel_account_verify_dest)
        assertEquals("138****0006", view<TextView>(R.id.phone_secret_text).text.toString())

        type(R.id.phone_input, "13900000006")
        click(R.id.get_auth_code)
        assertEquals(activity.getString(R.string.phone_error_hint), view<EditText>(R.id.phone_input).error?.toString())

        type(R.id.phone_input, "13800000006")
        click(R.id.get_auth_code)
        val button = view<TextView>(R.id.get_auth_code)
        // No toast is awaited here; the test waits until the stub has recorded a code.
        waitFor { stub.lastAuthCode("13800000006") != null }
        type(R.id.auth_code_input, stub.lastAuthCode("13800000006")!!)
        click(R.id.cancel_account_button)
        waitForToast(activity.getString(R.string.cancel_account_success))
        waitForDestination(R.id.login_dest)
        assertFalse(activity.login)
        // Success logs out, removes the account from the stub and stops the countdown.
        assertFalse(stub.state.accounts.any { it.username == "frank01" })
        assertStopped(button)
    }
}
