/*
 * Shows either a first-launch consent panel or a three-second countdown splash, chosen by the
 * `isFirst` flag in `spApp`. On first launch, the consent text links to `PrivacyActivity`. Cancel
 * ends the process, while agreeing (the button or `onAgree`) clears the flag and opens
 * `LoginActivity`. On later launches, the countdown routes by the stored login, password and VIN
 * values in `sp`. A back press arms `isExit` for two seconds, and a second back press within that
 * window exits.
 */
package com.evvilio.icar.ui.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.mine.about.PrivacyActivity
import com.evvilio.icar.view.dialog.OnAgreeListener
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_start.*

import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein

class StartActivity : BaseActivity(), OnAgreeListener {

    /**
     * Set by the first back press and cleared from a `Timer` thread 2000 ms later; while it is
     * true, the next back press exits.
     */
    private var isExit = false

    override val layoutId: Int
        get() = R.layout.activity_start
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun initViews() {

    }

    /**
     * `super` is not called, and false is returned for every key, back or not.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听返回键
            exitBy2Click()
        }
        return false
    }

    /**
     * 双击退出函数
     */
    private fun exitBy2Click() {
        // Second press inside the window: `AppUtils.exitApp()` followed by `exitProcess(0)` ends
        // the process outright.
        if (isExit) {
            AppUtils.exitApp()
            exitProcess(0)
        } else {
            isExit = true
            toast("再按一次退出程序")
            // Each arming press makes its own `Timer`; the task cancels that timer after resetting
            // the flag, so its thread ends.
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                    tExit.cancel()
                }
            }, 2000) // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        }
    }

    override fun initObserver() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing key reads as true, so a fresh install shows the consent panel.
        if (spApp.getBoolean("isFirst",true)) {
            clContent.visibility = View.VISIBLE
            val info = SpannableStringBuilder()
            info.append("请你务必审慎阅读、充分理解“隐私政策和服务协议”各条款，包括但不限于：为了向你提供服务，我们需要收集你的设备信息、定位信息等。你可以在“设置”中查看、变更个人信息并管理你的授权。\n你可以阅读")
            val policy = SpannableString("《隐私政策和服务协议》")
            // The span covers the whole bracketed title, from 0 to its length; the
            // `LinkMovementMethod` set below is what lets taps reach it.
            policy.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity<PrivacyActivity>()
                }
            }, 0, policy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            info.append(policy)
            info.append("了解详细信息。如你同意，请点“同意”开始接受我们的服务。")
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvContent.text = info
            // Throttled clicks bound to `scopeProvider`, so the subscription is disposed with the
            // activity's lifecycle.
            tvCancel.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                AppUtils.exitApp()
                exitProcess(0)
            }
            tvAgree.clicksThrottleFirst()
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe {
                        // The flag is written before navigating, so the next launch goes straight
                        // to the countdown.
                        spApp.put("isFirst",false)
                        startActivity<LoginActivity>()
                        finish()
                    }
        } else {
            clContent.visibility = View.INVISIBLE
            initTimer()
        }
    }

    /**
     * Same steps as the agree button, for callers using `OnAgreeListener`.
     */
    override fun onAgree() {
        spApp.put("isFirst",false)
        startActivity<LoginActivity>()
        finish()
    }

    private fun initTimer() {
        // Emits 0, 1, 2 at 0 s, 1 s and 2 s on the computation scheduler; `observeOn` moves
        // handling to the main thread for the view updates.
        val timer = Observable.intervalRange(0, 3, 0, 1, TimeUnit.SECONDS, Schedulers.computation())
        timer.observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { aLong ->
            if (aLong == 2L) {
                // Routing: not logged in goes to `LoginActivity`; a stored password goes to
                // `HomeActivity`; no password and no VIN goes to `SetInfoActivity`; no password
                // but a VIN goes to `LoginSetPasswordActivity`.
                val isLogin = sp.getBoolean("login.is.login", false)
                if (isLogin) {
                    MainApplication.INSTANCE.loadBindStatus()
                    if (sp.getString("login.password").isNullOrEmpty()) {
                        if (sp.getString("login.vin").isNullOrEmpty()) {
                            startActivity<SetInfoActivity>()
                        } else {
                            startActivity<LoginSetPasswordActivity>()
                        }
                    } else {
                        startActivity<HomeActivity>()
                    }
                } else {
                    startActivity<LoginActivity>()
                }
                finish()
            }
            // Shows 3, 2, 1 for ticks 0, 1, 2; on tick 2 this runs after `finish()`.
            tvLeftTime.text = (3 - aLong).toString()
        }
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // `isChangeColor` is always passed as null, whatever the caller gave; only `barColor` is
        // forwarded.
        super.isStatusBar(isChangeColor = null, barColor = barColor)
        isTransparent()
    }
}
