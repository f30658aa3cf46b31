/*
 * Robolectric tests of sign-in: the consent on the start screen, SMS code login with its
 * countdown, routing by the stored phone and vin, the notice after a login elsewhere, and the app
 * password and fingerprint steps. Rx computation scheduling is replaced by a TestScheduler before
 * each test and restored after, so countdowns and tap guards move only when the test advances the
 * clock. tap pairs a click with a one-second clock step, so taps in a row are never dropped. logIn
 * chains sendCode, the consent box and the code the server fixture recorded.
 */
package com.evvilio.icar

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.login.CheckStatusActivity
import com.evvilio.icar.ui.login.LoginActivity
import com.evvilio.icar.ui.login.LoginSetPasswordActivity
import com.evvilio.icar.ui.login.SetInfoActivity
import com.evvilio.icar.ui.login.StartActivity
import com.evvilio.icar.ui.mine.about.PrivacyActivity
import com.evvilio.icar.utils.biometriclib.FingerPrintDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_start.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

class LoginTest : AppTest() {
    /** The app's Rx timers and tap guards run on the computation scheduler: the test moves its clock. */
    private val clock = TestScheduler()

    /**
     * Runs before each test, ahead of any screen creating timers, so they all bind to clock.
     */
    @Before
    fun rxClock() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun reset() {
        // Restores the default handler so other test classes get the real schedulers.
        RxJavaPlugins.reset()
    }

    /** Taps once, then lets the tap guard's half second pass. */
    private fun tap(view: View) {
        view.performClick()
        idle()
        // One second on the test clock outlasts the half-second guard, so the next tap counts.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
    }

    private fun openLogin(): LoginActivity {
        val start = launch(StartActivity::class.java)
        // Accepting on the start screen leads to LoginActivity.
        tap(start.tvAgree)
        return follow(start, LoginActivity::class.java)
    }

    private fun sendCode(login: LoginActivity, phone: String) {
        login.etPhone.setText(phone)
        login.btnSend.performClick()
        // The send button turns disabled once the code is sent and the countdown starts.
        waitUntil { !login.btnSend.isEnabled }
    }

    private fun logIn(login: LoginActivity, phone: String) {
        sendCode(login, phone)
        login.cbLogin.isChecked = true
        // The code is read from the server fixture, which recorded the one it issued.
        login.etCode.setText(server.lastCode(phone))
        tap(login.btnNext)
        // LoginActivity finishes after a successful login, which is the signal to follow its next
        // activity.
        waitUntil { login.isFinishing }
    }

    /** Types six digits on the number pad of the screen's NumberPasswordFragment. */
    private fun typePassword(activity: FragmentActivity, digits: String) {
        val pad = activity.supportFragmentManager.findFragmentByTag("password")!!.requireView()
        // A digit's index is its char code minus '0': '7' - '0' is 7, so it taps tv7.
        val ids = listOf(R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9)
        digits.forEach { tap(pad.findViewById(ids[it - '0'])) }
        // The extra 100 ms lets the pad act on the sixth digit, such as switching its title or
        // storing the password.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun padTitle(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("password")!!.requireView()
            .findViewById<TextView>(R.id.tvTitle).text.toString()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** A phone that has bound a car from another device. */
    private fun phoneWithCar(phone: String, vin: String) {
        signIn(phone)
        // The car is bound through the api, so it exists on the server before the device logs in.
        bindByApi(vin)
    }

    @Test
    fun smsLoginOfNewPhoneSavesUserAndOpensSetInfo() {
        val login = openLogin()
        login.cbLogin.isChecked = true
        sendCode(login, "13800000001")
        assertNotNull(server.lastCode("13800000001"))
        // triggerActions runs what is due without moving time, so the countdown shows its first
        // value, 60.
        clock.triggerActions()
        idle()
        assertEquals("60秒", login.btnSend.text.toString())
        // After 58 more seconds 60 - 58 = 2 remain; one more second and the button is enabled with
        // its idle text again.
        clock.advanceTimeBy(58, TimeUnit.SECONDS)
        idle()
        assertEquals("2秒", login.btnSend.text.toString())
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        assertTrue(login.btnSend.isEnabled)
        assertEquals("发送验证码", login.btnSend.text.toString())

        login.etCode.setText(server.lastCode("13800000001"))
        tap(login.btnNext)
        waitUntil { login.isFinishing }
        assertTrue(sp.getBoolean("login.is.login", false))
        assertEquals("13800000001", sp.getString("login.user.phone"))
        assertTrue(sp.getString("login.key").isNotEmpty())
        val info = follow(login, SetInfoActivity::class.java)
        // type 0 is the first-login entry of SetInfoActivity; a returning phone without a car gets
        // 1.
        assertEquals(0, info.intent.getIntExtra("type", 0))
        // later requests carry the saved key: the server knows this user
        val user = runBlocking { api.getUserInfo() }
        assertTrue(user is Result.Success)
    }

    @Test
    fun loginRoutesByStoredPhoneAndVin() {
        // a phone with a car, on a device last used by another phone: the store is cleared
        phoneWithCar("13800000002", "LSVAU2180N2183001")
        // Clearing the store and then signing in another phone leaves a device whose stored phone
        // differs from the one about to log in.
        sp.clear()
        signIn("13800000003")
        sp.put("login.password", "111111")
        var login = openLogin()
        logIn(login, "13800000002")
        // The other phone's app password is wiped, and the vin the server holds for this phone is
        // stored.
        assertEquals("", sp.getString("login.password"))
        assertEquals("LSVAU2180N2183001", sp.getString("login.vin"))
        // A phone with a car but no stored password goes to password setup.
        follow(login, LoginSetPasswordActivity::class.java)

        // the same phone again, with its car: home
        login = launch(LoginActivity::class.java)
        logIn(login, "13800000002")
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // the same phone again, without a car: binding, which may be skipped
        signIn("13800000004")
        login = launch(LoginActivity::class.java)
        logIn(login, "13800000004")
        // type 1 opens SetInfoActivity at car binding.
        assertEquals(1, follow(login, SetInfoActivity::class.java).intent.getIntExtra("type", 0))
    }

    @Test
    fun loginRefusesBadInputAndShowsServerMessage() {
        val login = openLogin()
        // Send checks an empty phone, then its format; next checks the consent box first, then the
        // phone, then the code.
        tap(login.btnSend)
        assertEquals("请输入手机号", toast())
        login.etPhone.setText("1380000")
        tap(login.btnSend)
        assertEquals("手机号输入错误", toast())

        tap(login.btnNext)
        assertEquals("请勾选同意服务协议", toast())
        login.cbLogin.isChecked = true
        login.etPhone.setText("")
        tap(login.btnNext)
        assertEquals("请输入手机号", toast())
        login.etPhone.setText("1380000")
        tap(login.btnNext)
        assertEquals("手机号输入错误", toast())
        login.etPhone.setText("13800000005")
        tap(login.btnNext)
        assertEquals("请输入验证码", toast())
        // A malformed phone never reaches the server, so no code is recorded for it.
        assertNull(server.lastCode("1380000"))

        sendCode(login, "13800000005")
        // Picks a code that surely differs from the real one, so the server refuses it and its
        // message shows as the toast.
        login.etCode.setText("000000".takeIf { it != server.lastCode("13800000005") } ?: "000001")
        tap(login.btnNext)
        waitUntil { toast() == "Verification code error" }
        assertFalse(login.isFinishing)
    }

    @Test
    fun signInOnAnotherDeviceShowsNoticeAndConsentLinkOpensPrivacy() {
        signIn("13800000006")
        // A second sign-in of the same phone through the api is what CheckStatusActivity must
        // detect, routing to LoginActivity with out set.
        runBlocking { api.getLoginCode("13800000006"); api.signIn("13800000006", server.lastCode("13800000006")) }
        val status = launch(CheckStatusActivity::class.java)
        waitUntil { status.isFinishing }
        val login = follow(status, LoginActivity::class.java)
        assertTrue(login.intent.getBooleanExtra("out", false))
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        assertEquals("有其他设备登录了该账号，当前设备已退出登录",
            notice.findViewById<TextView>(android.R.id.message).text.toString())

        tap(login.tvPrivacy)
        assertEquals(PrivacyActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun appPasswordAtFirstLoginIsTypedTwiceAndStored() {
        val login = openLogin()
        logIn(login, "13800000007")
        val info = follow(login, SetInfoActivity::class.java)
        // The pad asks twice; nothing is stored until the second entry matches the first.
        assertEquals("请输入密码", padTitle(info))
        typePassword(info, "234567")
        assertEquals("验证新密码", padTitle(info))
        assertEquals("", sp.getString("login.password"))
        typePassword(info, "234567")
        assertEquals("234567", sp.getString("login.password"))
        // Only after a stored password is the fingerprint step added, as the fragment tagged
        // finger.
        assertNotNull(info.supportFragmentManager.findFragmentByTag("finger"))
    }

    @Test
    fun secondPasswordThatDiffersIsRefused() {
        signIn("13800000008")
        val info = launch(SetInfoActivity::class.java)
        typePassword(info, "234567")
        typePassword(info, "765432")
        // A mismatch shows the error title, stores nothing and adds no fingerprint step.
        assertEquals("两次输入不一致，请重新输入", padTitle(info))
        assertEquals("", sp.getString("login.password"))
        assertNull(info.supportFragmentManager.findFragmentByTag("finger"))
        // the entry starts over from the first of the two
        typePassword(info, "765432")
        typePassword(info, "765432")
        assertEquals("765432", sp.getString("login.password"))
    }

    @Test
    fun fingerprintIsTurnedOnOnlyByASuccessfulScan() {
        // The returned sensor lets the test make each scan fail or succeed.
        val sensor = enrollFingerprint()
        phoneWithCar("13800000009", "LSVAU2180N2183009")
        sp.clear()
        val login = openLogin()
        logIn(login, "13800000009")
        val setPassword = follow(login, LoginSetPasswordActivity::class.java)
        typePassword(setPassword, "234567")
        typePassword(setPassword, "234567")
        val finger = setPassword.supportFragmentManager.findFragmentByTag("finger")!!.requireView()
        val switch = finger.findViewById<CompoundButton>(R.id.sbFinger)
        // With an enrolled sensor the fingerprint row is enabled and the switch starts off.
        assertTrue(finger.findViewById<View>(R.id.viewFinger).isEnabled)
        assertFalse(switch.isChecked)
        tap(finger.findViewById(R.id.viewFinger))
        assertTrue(ShadowDialog.getLatestDialog() is FingerPrintDialog)
        // A failed scan leaves the switch off; only success turns it on and closes the dialog.
        sensor.authenticationFails()
        idle()
        assertFalse(switch.isChecked)
        sensor.authenticationSucceeds()
        idle()
        assertTrue(switch.isChecked)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        tap(finger.findViewById(R.id.btnNext))
        // btnNext stores the switch under finger.print and starts HomeActivity.
        assertTrue(sp.getBoolean("finger.print", false))
        assertEquals(HomeActivity::class.java.name, shadowOf(setPassword).nextStartedActivity.component!!.className)
        assertTrue(setPassword.isFinishing) // Back from home does not lead here again
    }

    @Test
    fun fingerprintStepIsPassedWithoutSensor() {
        signIn("13800000010")
        val info = launch(SetInfoActivity::class.java)
        typePassword(info, "234567")
        typePassword(info, "234567")
        val finger = info.supportFragmentManager.findFragmentByTag("finger")!!.requireView()
        // Without an enrolled sensor the row is disabled; btnNext still stores false, which the
        // default of true makes visible, and adds the fragment tagged vin.
        assertFalse(finger.findViewById<View>(R.id.viewFinger).isEnabled)
        tap(finger.findViewById(R.id.btnNext))
        assertFalse(sp.getBoolean("finger.print", true))
        assertNotNull(info.supportFragmentManager.findFragmentByTag("vin"))
    }
}
