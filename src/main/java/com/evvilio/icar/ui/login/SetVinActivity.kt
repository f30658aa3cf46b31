/*
 * Shows the activity_set_vin layout with a transparent status bar. Its only wiring is a throttled,
 * lifecycle-scoped btnNext click whose handler is empty, and the observer, view and data hooks do
 * nothing.
 */
package com.evvilio.icar.ui.login

import android.os.Bundle
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_set_vin.*
import org.kodein.di.Kodein

class SetVinActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_set_vin

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun initObserver() {

    }

    override fun initViews() {

    }

    override fun initClicks() {
        btnNext.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            //点击暂无操作
        }
    }

    /**
     * Passes null for isChangeColor whatever the argument, then applies transparency.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
