/*
 * Checks where StartActivity sends the user and how a refused token returns to login. A first run
 * shows the consent content; later runs hide it, wait for the countdown to finish the screen, and
 * route by the login keys stored in sp.
 */
package com.evvilio.icar

import android.view.View
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.home.list.WarningListActivity
import com.evvilio.icar.ui.login.LoginActivity
import com.evvilio.icar.ui.login.LoginSetPasswordActivity
import com.evvilio.icar.ui.login.SetInfoActivity
import com.evvilio.icar.ui.login.StartActivity
import kotlinx.android.synthetic.main.activity_start.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun firstRunShowsConsentAndAgreeOpensLogin() {
        val start = launch(StartActivity::class.java)
        assertEquals(View.VISIBLE, start.clContent.visibility)
        start.tvAgree.performClick()
        idle()
        // Because getBoolean defaults to true here, only a stored false makes the next run a later
        // one.
        assertFalse(spApp.getBoolean("isFirst", true))
        follow(start, LoginActivity::class.java)
    }

    @Test
    fun laterRunsCountDownAndRouteByStoredState() {
        // Each step adds one key and keeps the earlier ones, so the order matters. No login gives
        // LoginActivity, a login without "login.vin" gives SetInfoActivity, a vin without
        // "login.password" gives LoginSetPasswordActivity, and all three give HomeActivity.
        spApp.put("isFirst", false)
        assertEquals(LoginActivity::class.java.name, routeAfterCountdown())
        sp.put("login.is.login", true)
        assertEquals(SetInfoActivity::class.java.name, routeAfterCountdown())
        sp.put("login.vin", "LSVAU2180N2183294")
        assertEquals(LoginSetPasswordActivity::class.java.name, routeAfterCountdown())
        sp.put("login.password", "123456")
        assertEquals(HomeActivity::class.java.name, routeAfterCountdown())
    }

    @Test
    fun tokenRefusedWhileInFrontReturnsToLogin() {
        val mobile = "13900000001"
        val first = signIn(mobile)
        signIn(mobile) // the same phone signs in on another device
        // The first sign-in's userauth, outdated by the second sign-in, makes the next request
        // carry a refused token.
        sp.put("login.key", first.userauth)
        val screen = launch(WarningListActivity::class.java)
        waitUntil { screen.isFinishing }
        val login = follow(screen, LoginActivity::class.java)
        assertTrue(login.intent.getBooleanExtra("out", false))
        assertFalse(sp.getBoolean("login.is.login"))
    }

    private fun routeAfterCountdown(): String? {
        val start = launch(StartActivity::class.java)
        assertEquals(View.INVISIBLE, start.clContent.visibility)
        waitUntil { start.isFinishing }
        // The ?. gives null when the started intent has no component.
        return shadowOf(start).nextStartedActivity.component?.className
    }
}
