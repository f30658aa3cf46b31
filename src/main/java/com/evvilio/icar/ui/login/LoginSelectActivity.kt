/*
 * Shows the sign-up or log-in choice screen. Both buttons open LoginActivity with a "type" extra:
 * 0 for sign-up and 1 for log-in. Each click stream is bound to the activity's scopeProvider
 * through AutoDispose, so the subscriptions are disposed when that scope ends.
 */
package com.evvilio.icar.ui.login

import android.widget.Button
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.uber.autodispose.AutoDispose
import org.jetbrains.anko.startActivity

/**
 * @Description 登陆注册选择页面
 */
class LoginSelectActivity : BaseActivity() {
    override fun initViews() {

    }

    override val layoutId: Int
        get() = R.layout.activity_login_select

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // Passes null instead of the caller's isChangeColor flag before making the status bar
        // transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun initClicks() {
        // The throttled click stream is wrapped so its subscription never outlives the activity.
        findViewById<Button>(R.id.btnSignUp).clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<LoginActivity>("type" to 0)
            }

        findViewById<Button>(R.id.btnLogin).clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<LoginActivity>("type" to 1)
            }
    }
}
