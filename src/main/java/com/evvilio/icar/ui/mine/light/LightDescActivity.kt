/*
 * Shows a static screen with a fixed toolbar title and a transparent status bar; it loads no data,
 * handles no clicks, and its Kodein container only extends the parent one.
 */
package com.evvilio.icar.ui.mine.light

import android.os.Bundle
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import org.kodein.di.Kodein

class LightDescActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_light_desc

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        initToolBar("故障灯说明")
    }

    override fun initClicks() {
    }

    override fun initObserver() {
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // The caller's isChangeColor is replaced by null before the bar is made transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }
}
