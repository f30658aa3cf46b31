/*
 * Tests the app-password screens under Robolectric. Changing goes from the safety screen into
 * ChangePasswordActivity in three typed steps. Resetting starts at the lock's forgot link, checks
 * the phone with a code from the test server, then takes the new password twice. Each test reads
 * the step title, the toasts and the value under "login.password" in sp to see where the flow
 * stands, and waits with waitUntil for work done on other threads.
 */
package com.evvilio.icar

import android.content.ContextWrapper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evrivik.baselibrary.baselib.utils.Loading
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.mine.safe.ChangePasswordActivity
import kotlinx.android.synthetic.main.activity_unlock.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PasswordTest : BoundCarTest() {

    /**
     * Each typed entry moves the title on one step, and only the third entry, matching the second,
     * stores NEW and shows the success tip.
     */
    @Test
    fun changeTheAppPassword() {
        val change = openChange()
        assertEquals("输入旧密码", change.title())
        change.type(PASSWORD)
        assertEquals("输入新密码", change.title())
        change.type(NEW)
        assertEquals("验证新密码", change.title())
        change.type(NEW)
        assertEquals(NEW, sp.getString("login.password"))
        assertEquals("密码重置成功", change.successTip())
        waitUntil { change.isFinishing } // the dialog closes itself after a second
    }

    @Test
    fun resetAForgottenAppPasswordFromTheLock() {
        val unlock = openControlTab(startBound())
        unlock.mTvForgot.performClick()
        idle()
        val reset = follow(unlock, ChangePasswordActivity::class.java)
        // The number is masked from index 3 up to 7, so "13900000001" would show as "139****0001".
        assertEquals(mobile.replaceRange(3, 7, "****"), reset.findViewById<TextView>(R.id.tvPhone).text)
        val send = reset.findViewById<Button>(R.id.btnSend)
        send.performClick()
        waitUntil { send.text.endsWith("秒") } // a countdown from 60 s, one a second on another thread
        // Only the range is checked, because the countdown thread may already have ticked. For
        // example, "58秒" reads as 58.
        assertTrue(send.text.toString().removeSuffix("秒").toInt() in 1..60)
        assertFalse(send.isEnabled)
        reset.findViewById<EditText>(R.id.etCode).setText(server.lastCode(mobile))
        reset.findViewById<View>(R.id.btnNext).performClick()
        // The password step is a fragment tagged "password" that appears only after the code is
        // accepted, so the test waits for it.
        waitUntil { reset.supportFragmentManager.findFragmentByTag("password") != null }
        idle()
        assertEquals("请输入新密码", reset.title())
        reset.type(NEW)
        assertEquals("验证新密码", reset.title())
        reset.type(NEW)
        assertEquals(NEW, sp.getString("login.password"))
        assertEquals("密码重置成功", reset.successTip())
        waitUntil { reset.isFinishing }
        // The lock, still open underneath, now accepts NEW and closes, so it reads the password
        // that the reset stored.
        unlock.type(NEW)
        assertTrue(unlock.isFinishing)
    }

    @Test
    fun refusedPasswordInputs() {
        // change: a wrong old password, then a repeat that differs
        val home = startBound()
        val change = openChange(home)
        change.type(WRONG)
        // A wrong old password changes only the title, and the flow stays on the first step, which
        // then accepts PASSWORD.
        assertEquals("密码错误，请再试一次", change.title())
        change.type(PASSWORD)
        change.type(NEW)
        change.type(WRONG)
        assertEquals("两次输入不一致，请重新输入", change.title())
        // A mismatch stores nothing, so the old PASSWORD is still there.
        assertEquals(PASSWORD, sp.getString("login.password"))
        // After a mismatch the flow asks for the new password again, not the old one, so two more
        // NEW entries finish it.
        change.type(NEW)
        change.type(NEW)
        assertEquals(NEW, sp.getString("login.password"))

        // reset: no code, then a code the server does not know
        val unlock = openControlTab(home)
        unlock.mTvForgot.performClick()
        idle()
        val reset = follow(unlock, ChangePasswordActivity::class.java)
        val next = reset.findViewById<View>(R.id.btnNext)
        next.performClick()
        // The empty code is refused with a toast that is read straight after the click, with no
        // wait.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        reset.findViewById<EditText>(R.id.etCode).setText("000000")
        tapUntil(next) { ShadowToast.getTextOfLatestToast() == "Verification code error" }
        // No "password" fragment was added, so the flow stays on the phone check.
        assertEquals(null, reset.supportFragmentManager.findFragmentByTag("password"))
    }

    @Test
    fun aRebuiltStepToastsAnErrorOnce() {
        signIn()
        val reset = launch(ChangePasswordActivity::class.java) // forgotten password: the phone check
        val check = reset.supportFragmentManager.findFragmentByTag("verify")!!
        // its view is destroyed and built again, as on the way back from the back stack
        reset.supportFragmentManager.beginTransaction().detach(check).commitNow()
        reset.supportFragmentManager.beginTransaction().attach(check).commitNow()
        idle()
        reset.findViewById<EditText>(R.id.etCode).setText("000000")
        reset.findViewById<View>(R.id.btnNext).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Verification code error" }
        settle()
        // Exactly one toast is allowed: one wrong code after the rebuild gives one error toast,
        // not one for each time the view was built.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aLoadingDialogLeftByAClosedScreenIsNotReused() {
        signIn()
        val first = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup()
        // A dialog is shown for the first screen, which is then destroyed without the dialog being
        // dismissed.
        Loading.show(first.get())
        first.pause().stop().destroy() // closed before its answer came
        val second = launch(ChangePasswordActivity::class.java)
        Loading.show(second)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // The dialog's context wraps the second, live activity, not the destroyed one; the cast
        // throws if the context is not a ContextWrapper.
        assertSame(second, (loading.context as ContextWrapper).baseContext)
        Loading.dismiss()
    }

    /**
     * Opens the safety screen from a bound home screen (a fresh one by default), taps its
     * change-password row and returns the ChangePasswordActivity it started.
     */
    private fun openChange(home: HomeActivity = startBound()): ChangePasswordActivity {
        val safe = openSafe(home)
        safe.findViewById<View>(R.id.clChangePassword).performClick()
        idle()
        return follow(safe, ChangePasswordActivity::class.java)
    }

    /** The tip shown last, closed or not: it closes itself after a second. */
    private fun ChangePasswordActivity.successTip(): String = shownTips().last()

    companion object {
        const val NEW = "765432"
    }
}
