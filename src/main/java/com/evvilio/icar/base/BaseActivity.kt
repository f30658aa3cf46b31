/*
 * Handles token-expiry events from the event bus on the main thread. Only a resumed activity acts
 * on one: it resets the bound vehicle, marks the user logged out, and opens the login screen.
 */
package com.evvilio.icar.base

import android.content.Intent

import com.evrivik.baselibrary.baselib.base.activity.LibBaseActivity
import com.evrivik.baselibrary.baselib.http.TokenErrorEvent
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.ui.login.LoginActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : LibBaseActivity(){
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTokenError(tokenErrorEvent: TokenErrorEvent) {
        // 只有处于前台的页面才处理Token失效
        if (resumed) {
            MainApplication.setBindVin(0)
            sp.put("login.is.login", false)
            val intent = Intent(this@BaseActivity, LoginActivity::class.java)
            intent.putExtra("out", true)
            // Clearing the task removes every activity on the back stack, so Back cannot return to
            // pages that relied on the expired token.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }
}
