/*
 * A screen titled for password reset that inflates the settings layout and wires one throttled
 * click: tapping the cache row clears all cached data, refreshes the shown size and shows a toast.
 */
package com.evvilio.icar.ui.mine.safe

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.utils.DataClearUtil
import com.uber.autodispose.AutoDispose
import org.kodein.di.Kodein

/**
 * 重置密码
 */
class ResetPasswordActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_setting

    /**
     * Lazily inherits every binding from the parent container and adds none of its own.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        initToolBar("重置密码")
    }

    override fun initObserver() {
    }

    @SuppressLint("CheckResult")
    override fun initClicks() {
        // AutoDispose ties the subscription to scopeProvider, so it ends with the activity's
        // lifecycle, and throttling drops rapid repeat taps.
        findViewById<ConstraintLayout>(R.id.clCache).clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                DataClearUtil.cleanAllCache(applicationContext)
                findViewById<TextView>(R.id.tvCacheSize).text =
                    DataClearUtil.getTotalCacheSize(applicationContext)
                toast("缓存清除成功")
            }
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // The incoming isChangeColor is discarded and null passed instead, then the bar is made
        // transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }
}
