/*
 * Robolectric tests for the car-control tab, which is gated by UnlockActivity's app password or
 * fingerprint, for the fingerprint switch in SafeActivity, and for RemoteControlFragment's lock,
 * unlock, window and find-car commands. BoundCarTest prepares each test: startBound signs in a new
 * phone number, binds a car through api with status 2 unless bound is false, stores the app
 * password and launcher flags, and follows StartActivity to HomeActivity. openControlTab then taps
 * the fourth tab until the pager shows it and follows the UnlockActivity it starts. Commands are
 * checked on the loading dialog, the tip texts of shown dialogs and the car status read back from
 * the server.
 */
package com.evvilio.icar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.utils.LoadingWithTip
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.ui.control.RemoteControlFragment
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.login.StartActivity
import com.evvilio.icar.ui.mine.MineFragment
import com.evvilio.icar.ui.mine.safe.ChangePasswordActivity
import com.evvilio.icar.ui.mine.safe.SafeActivity
import com.evvilio.icar.ui.mine.safe.UnlockActivity
import com.evvilio.icar.utils.biometriclib.FingerPrintDialog
import com.evvilio.icar.view.dialog.ControlTipDialog
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_unlock.*
import kotlinx.android.synthetic.main.fragment_remote_control.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ControlTest : BoundCarTest() {

    @Test
    fun controlTabAsksForTheAppPasswordUntilUnlocked() {
        val home = startBound()
        val unlock = openControlTab(home)
        // The pager moves to the tab at once, and the password screen is opened over it.
        assertEquals(3, home.vpHome.currentItem)
        unlock.type(PASSWORD)
        assertTrue(unlock.isFinishing)
        // A correct password leaves the wrong-entry counter at 0.
        assertEquals(0, sp.getInt("wrong.password", 0))
        home.view1.performClick()
        tapUntil(home.view4) { home.vpHome.currentItem == 3 } // the tab's clicks are throttled
        // Once unlocked, leaving the tab and coming back opens no new password screen.
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(3, home.vpHome.currentItem)
    }

    @Test
    fun aSendingTipLeftByAClosedScreenIsNotReused() {
        // The first UnlockActivity serves only as a host that goes away while its tip is shown.
        val first = Robolectric.buildActivity(UnlockActivity::class.java).setup()
        LoadingWithTip.show(first.get() as Context, "正在发送指令") // the form the remote control calls
        first.pause().stop().destroy() // closed before the car answered
        val second = launch(UnlockActivity::class.java)
        // Called with a Context, as RemoteControlFragment calls it.
        LoadingWithTip.show(second as Context, "正在发送指令")
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        // The dialog's context wraps the activity, so baseContext is compared: the tip shown
        // belongs to the second screen, not the destroyed one.
        assertSame(second, (tip.context as ContextWrapper).baseContext)
        // Closes the tip so it does not outlive the test.
        LoadingWithTip.dismiss()
    }

    @Test
    fun cancelOrBackReturnsToTheHomeTab() {
        val home = startBound()
        val unlock = openControlTab(home)
        unlock.mTvCancel.performClick()
        idle()
        assertTrue(unlock.isFinishing)
        // Cancel and back both take the pager back to the first tab.
        assertEquals(0, home.vpHome.currentItem)
        val again = openControlTab(home)
        again.onBackPressed()
        idle()
        assertTrue(again.isFinishing)
        assertEquals(0, home.vpHome.currentItem)
    }

    @Test
    fun fiveWrongPasswordsLockThePadForFiveMinutes() {
        val home = startBound()
        val unlock = openControlTab(home)
        // Four wrong entries leave one more try in the title.
        repeat(4) { unlock.type(WRONG) }
        assertEquals("密码错误，还可以再输入1次", unlock.title())
        // The fifth wrong entry reaches the limit and shows a five-minute lock alert.
        unlock.type(WRONG)
        assertEquals("密码错误次数已达上限", unlock.title())
        val locked = latestAlert()
        assertEquals("请5分钟后重试", locked.message())
        // The positive button opens ChangePasswordActivity.
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // "forgot"
        idle()
        follow(unlock, ChangePasswordActivity::class.java)
        // During the lock even the right password is refused and the screen stays open.
        unlock.type(PASSWORD)
        assertEquals("密码错误次数已达上限，请稍后重试", latestAlert().message())
        assertFalse(unlock.isFinishing)
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Sets the stored time of the last wrong entry five minutes and one second back, so the
        // lock is over and the right password finishes the screen.
        sp.put("wrong.time", System.currentTimeMillis() - 5 * 60 * 1000 - 1000) // five minutes later
        unlock.type(PASSWORD)
        assertTrue(unlock.isFinishing)
    }

    @Test
    fun enrolledFingerprintUnlocksTheControlTab() {
        // Enrolls a fingerprint before the app starts; the returned object then fails or passes
        // scans on demand.
        val fingerprints = enrollFingerprint()
        val home = startBound()
        val unlock = openControlTab(home)
        // Exactly one fingerprint dialog is shown, opened together with the password screen.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<FingerPrintDialog>().single()
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, unlock.mTvFinger.visibility)
        fingerprints.authenticationFails()
        idle()
        // A failed scan shows a toast and keeps the password screen.
        assertEquals("解锁失败", ShadowToast.getTextOfLatestToast())
        assertFalse(unlock.isFinishing)
        fingerprints.authenticationSucceeds()
        idle()
        // A passing scan finishes the password screen and closes the dialog.
        assertTrue(unlock.isFinishing)
        assertFalse(dialog.isShowing)
        home.view1.performClick()
        tapUntil(home.view4) { home.vpHome.currentItem == 3 }
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun aCancelledFingerprintScanStaysOffAfterPauseAndResume() {
        val fingerprints = enrollFingerprint()
        val unlock = openControlTab(startBound())
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<FingerPrintDialog>().single()
        // Cancels the scan from the dialog's own button.
        dialog.findViewById<View>(R.id.tvFingerCancel).performClick()
        // Pausing and resuming must not start a new scan.
        lifecycle(unlock).pause().resume()
        // runCatching lets the test go on if the call throws because no scan was requested.
        runCatching { fingerprints.authenticationSucceeds() } // a touch: the sensor has no request then
        idle()
        assertFalse(unlock.isFinishing)
    }

    @Test
    fun theLockRecreatedStillAsksForThePassword() {
        // A recreated screen keeps asking for the password and is finished by it.
        val unlock = lifecycle(openControlTab(startBound())).recreate().get()
        idle()
        unlock.type(PASSWORD)
        assertTrue(unlock.isFinishing)
    }

    @Test
    fun fingerprintSettingNeedsAScanToTurnOn() {
        val fingerprints = enrollFingerprint()
        val home = startBound()
        val safe = openSafe(home)
        val switch = safe.findViewById<SwitchButton>(R.id.sbFinger)
        // The switch starts off although a fingerprint is enrolled.
        assertFalse(switch.isChecked)
        // Tapping the row starts a scan; the switch changes only after it passes.
        safe.findViewById<View>(R.id.viewFinger).performClick()
        idle()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<FingerPrintDialog>().single()
        fingerprints.authenticationFails()
        idle()
        assertFalse(switch.isChecked)
        fingerprints.authenticationSucceeds()
        idle()
        assertTrue(switch.isChecked)
        // Turning it on stores finger.print as true.
        assertTrue(sp.getBoolean("finger.print"))
        assertFalse(dialog.isShowing)
        // Tapped until the switch goes off; no scan is needed to turn it off.
        tapUntil(safe.findViewById(R.id.viewFinger)) { !switch.isChecked }
        // Default true, so the check passes only if false was stored.
        assertFalse(sp.getBoolean("finger.print", true))
    }

    @Test
    fun fingerprintSettingOffLeavesOnlyThePassword() {
        enrollFingerprint()
        // With the setting off, the unlock screen opens no scan dialog.
        sp.put("finger.print", false)
        val unlock = openControlTab(startBound())
        assertTrue(ShadowDialog.getShownDialogs().none { it is FingerPrintDialog })
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, unlock.mTvFinger.visibility)
    }

    @Test
    fun controlShowsTheCarAndLocksAndUnlocksIt() {
        val control = unlockedControl()
        waitUntil { control.tvControlCarNum.text == PLATE }
        assertTrue(control.idInfoRefreshTime.text.startsWith("更新于："))
        // Drawables are compared by the resource id they were made from; ic_icon01 goes with the
        // locked state, ic_icon02 with unlocked.
        assertEquals(R.drawable.ic_icon01, control.ivCurrentState.resId()) // the car stands locked

        control.clControl2.performClick() // unlock
        assertSending(control)
        waitUntil { shownTips().isNotEmpty() }
        assertEquals(listOf("车门已解锁"), shownTips())
        // centralLock 1 after unlocking, 0 after locking.
        assertEquals(1, carState().centralLock)
        waitUntil { control.clControl1.isEnabled } // the buttons and the state come back a second later
        assertEquals(R.drawable.ic_icon02, control.ivCurrentState.resId())
        assertEquals(View.VISIBLE, control.ivCurrentState.visibility)

        // Closes the first command's tip and waits before sending the next command.
        dismissTip(control)
        control.clControl1.performClick() // lock
        assertSending(control)
        waitUntil { shownTips().size == 2 }
        assertEquals("车门已上锁", shownTips().last())
        assertEquals(0, carState().centralLock)
        waitUntil { control.clControl2.isEnabled }
        assertEquals(R.drawable.ic_icon01, control.ivCurrentState.resId())
        assertEquals(View.VISIBLE, control.ivCurrentState.visibility)
    }

    @Test
    fun controlClosesTheWindowsAndFindsTheCar() {
        val control = unlockedControl()
        waitUntil { control.tvControlCarNum.text == PLATE }
        // The bound car starts with windowRB at 1; closing the windows sets it to 0.
        assertEquals(1, carState().windowRB)

        control.clControl3.performClick()
        assertSending(control)
        waitUntil { shownTips().isNotEmpty() }
        assertEquals(listOf("车窗已关闭"), shownTips())
        assertEquals(0, carState().windowRB)
        waitUntil { control.clControl3.isEnabled }
        waitUntil { control.ivCurrentState.visibility == View.VISIBLE } // the state read again
        assertEquals(R.drawable.ic_icon01, control.ivCurrentState.resId())

        dismissTip(control)
        control.clControl4.performClick()
        assertSending(control)
        waitUntil { shownTips().size == 2 }
        assertEquals("车灯正在闪烁，请注意查看", shownTips().last())
        waitUntil { control.clControl4.isEnabled }
        // Finding the car leaves the lock state as it was.
        assertEquals(0, carState().centralLock)
    }

    @Test
    fun refusedCommands() {
        val control = unlockedControl()
        waitUntil { control.tvControlCarNum.text == PLATE }
        control.clControl1.performClick()
        waitUntil { shownTips().isNotEmpty() }
        // a refresh within 2 s of a lock is refused
        control.ivControlUpdateInfo.performClick()
        assertEquals("获取最新车辆状态中，请稍后重试。", ShadowToast.getTextOfLatestToast())
        // Moves the main looper two seconds past the lock.
        advance(2000)
        // Tapped until the refresh is accepted.
        tapUntil(control.ivControlUpdateInfo) { ShadowToast.getTextOfLatestToast() == "刷新成功" }
        settle() // a second tap may have asked again

        // a command the server refuses gives the buttons back at once
        waitUntil { control.clControl2.isEnabled }
        dismissTip(control)
        // Setting the binding back to status 1 makes the server refuse commands with its own
        // message.
        server.setBindStatus(mobile, "1", "")
        control.clControl2.performClick()
        // The buttons turn off as soon as a command is sent, before the answer comes.
        assertFalse(control.clControl2.isEnabled)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Vehicle not bound to this account" }
        assertTrue(control.clControl1.isEnabled && control.clControl2.isEnabled)
        // A refused command adds no tip.
        assertEquals(1, shownTips().size)
    }

    @Test
    fun unboundCarIsRefusedWithCheckBeforeClicksMessage() {
        // The car is not bound on the server, so the command is refused before it is sent.
        val control = unlockedControl(bound = false)
        control.clControl1.performClick()
        assertEquals("请先绑定车辆", ShadowToast.getTextOfLatestToast())
        // The button stays enabled, since no command went out.
        assertTrue(control.clControl1.isEnabled)
    }

    /**
     * Starts the app with a car (or without one), unlocks the control tab with the right password
     * and returns its fragment.
     */
    private fun unlockedControl(bound: Boolean = true): RemoteControlFragment {
        val home = startBound(bound)
        openControlTab(home).type(PASSWORD)
        settle() // the tab's own status read: a late answer would show the lock state of before a command
        return home.supportFragmentManager.fragments.filterIsInstance<RemoteControlFragment>().single()
    }

    /**
     * While a command is pending, the loading dialog shows its text and all four command buttons
     * are off.
     */
    private fun assertSending(control: RemoteControlFragment) {
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertEquals("正在发送指令", loading.findViewById<TextView>(com.valvitra.baselibrary.R.id.loading_tip).text)
        listOf(control.clControl1, control.clControl2, control.clControl3, control.clControl4)
            .forEach { assertFalse(it.isEnabled) }
    }

    private fun dismissTip(control: RemoteControlFragment) {
        (control.requireActivity().supportFragmentManager.findFragmentByTag("tip") as ControlTipDialog?)
            ?.dismissAllowingStateLoss()
        idle()
        // Waits 550 ms of real time after the tip is closed.
        Thread.sleep(550)
    }

    /**
     * The resource id Robolectric recorded for the drawable, or 0 if it was not made from a
     * resource.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    /**
     * Reads the current car status of this test's vin from the server.
     */
    private fun carState() = runBlocking { (api.getCarStatus(vin) as Result.Success).data!! }
}

/**
 * A signed-in phone with a car bound to it on the stand-in server and an app password, started
 * from the app's launcher screen.
 */
abstract class BoundCarTest : AppTest() {
    companion object {
        /**
         * Both passwords avoid digit 1; see type.
         */
        const val PASSWORD = "234567"
        const val WRONG = "345678"
        const val PLATE = "沪A12345"
        /**
         * Shared by all tests in the JVM, so every startBound gets its own number and VIN.
         */
        private var count = 0
    }

    /**
     * Set by startBound; reading either one before that throws.
     */
    lateinit var mobile: String
    lateinit var vin: String


    /**
     * Each call builds a new user: count 3 gives mobile "13900000003" and vin "LTEST000000000003",
     * five letters and twelve digits, 17 characters.
     */
    fun startBound(bound: Boolean = true): HomeActivity {
        count++
        mobile = "139%08d".format(count)
        vin = "LTEST%012d".format(count)
        signIn(mobile)
        // Binds with the shared plate, approves the binding with status 2, saves the user info and
        // reloads MainApplication's bind status before the app starts.
        if (bound) runBlocking {
            bindByApi(vin, PLATE)
            server.setBindStatus(mobile, "2", "")
            saveUserInfo((api.getUserInfo() as Result.Success).data!!)
            MainApplication.INSTANCE.loadBindStatus()
        }
        // The app password the unlock screen checks typed entries against.
        sp.put("login.password", PASSWORD)
        // Marks the launcher's first-run flag as already passed.
        spApp.put("isFirst", false)
        // the user chose "don't remind me" for the latest version earlier
        spApp.put("CHECKVERSION", 11)
        spApp.put("ISNOMRE", true)
        val start = launch(StartActivity::class.java)
        // Waits until StartActivity has started a screen, then follows it to HomeActivity.
        waitUntil { shadowOf(start).peekNextStartedActivity() != null }
        return follow(start, HomeActivity::class.java).also { settle(it) }
    }

    fun openControlTab(home: HomeActivity): UnlockActivity {
        // Clears the recorded dialogs, so getShownDialogs afterwards holds only those opened with
        // the tab; the single() lookups rely on that.
        ShadowDialog.reset()
        // Tapped again until the pager shows tab 3, since the tab's clicks are throttled.
        tapUntil(home.view4) { home.vpHome.currentItem == 3 }
        // Returns the password screen the tab started.
        return follow(home, UnlockActivity::class.java)
    }

    fun openSafe(home: HomeActivity): SafeActivity {
        home.view5.performClick()
        idle()
        // The mine tab holds exactly one MineFragment, whose safety row opens SafeActivity.
        val mine = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        mine.requireView().findViewById<View>(R.id.clSafe).performClick()
        idle()
        return follow(home, SafeActivity::class.java)
    }

    /** Types on the number pad; digit 1 is avoided, its key drops a repeat within 50 ms. */
    fun Activity.type(password: String) {
        // Index equals digit: a character minus '0' gives its key, so '7' clicks R.id.tv7.
        val keys = listOf(R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9)
        password.forEach { findViewById<View>(keys[it - '0']).performClick() }
        // Moves the main looper 100 ms so work posted after the last key runs before the test
        // reads the screen.
        advance(100)
    }

    fun Activity.title(): String = findViewById<TextView>(R.id.tvTitle).text.toString()

    /**
     * The last AlertDialog shown since the previous reset, even if it is closed already.
     */
    fun latestAlert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()

    /**
     * A dialog without a message view yields the string "null".
     */
    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text.toString()

    /** The texts of the tips (tvTip) of the dialogs shown so far, closed or not: some close themselves after a second or two. */
    fun shownTips(): List<String> =
        ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tvTip)?.text?.toString() }

    /** Runs the main looper's clock forward (the app's coroutine delays run on it). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

}
