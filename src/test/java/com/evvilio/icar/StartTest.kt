package com.evvilio.icar

import android.view.View
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.ui.login.LoginActivity
import com.evvilio.icar.ui.login.StartActivity
import kotlinx.android.synthetic.main.activity_start.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun firstRunShowsConsentAndAgreeOpensLogin() {
        val start = launch(StartActivity::class.java)
        assertEquals(View.VISIBLE, start.clContent.visibility)
        start.tvAgree.performClick()
        idle()
        assertFalse(spApp.getBoolean("isFirst", true))
        follow(start, LoginActivity::class.java)
    }
}
