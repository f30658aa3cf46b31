/*
 * Hosts the password-setting steps in the flInfoStep container. It starts with a PasswordFragment,
 * then moves forward on SetInfoEvent: index 1 slides in SetPasswordFragment, and index 2 leaves
 * for HomeActivity. The back key is taken over by a double-press exit. The first press arms a
 * 2-second window, and a second press inside it kills the process.
 */
package com.evvilio.icar.ui.login

import android.view.KeyEvent
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.event.SetInfoEvent
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.login.info.SetPasswordFragment
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein

/**
 * @Description 设置登陆密码页面
 */
class LoginSetPasswordActivity : BaseActivity() {
    override fun initViews() {
        initToolBar("安全密码")
        // Hides the toolbar back arrow, so leaving this screen goes through onKeyDown's
        // double-press exit.
        findViewById<View>(R.id.tbBack).visibility = View.GONE

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.flInfoStep,
            PasswordFragment.getInstance(),
            "password"
        )
        transaction.commit()
    }

    /**
     * Extends the parent container, so fragments hosted here can resolve the parent's bindings.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override val layoutId: Int
        get() = R.layout.activity_set_info_binded

    /**
     * Runs on the main thread, so fragment transactions can be built here directly. Index 1 swaps
     * in SetPasswordFragment with slide animations; index 2 opens HomeActivity and closes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNextStep(event: SetInfoEvent) {
        val transaction = supportFragmentManager.beginTransaction()
        when (event.index) {
            1 -> {
                initToolBar("安全密码")
                transaction.setCustomAnimations(
                    R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out
                )
                // The "finger" tag is the name later lookups by tag must use for this step.
                transaction.replace(R.id.flInfoStep, SetPasswordFragment.getInstance(), "finger")
            }
            2 -> {
                startActivity<HomeActivity>()
                // Finishing here keeps Back on HomeActivity from returning to the password flow.
                finish()
            }
        }
        // For index 2, or any index other than 1, this commits an empty transaction and the
        // container is unchanged.
        transaction.commit()
    }


    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        // Returns false for every key and does not call super.
        return false
    }

    /**
     * True only within the 2000 ms after a first back press.
     */
    private var isExit = false
    private fun exitBy2Click() {
        if (isExit) {
            AppUtils.exitApp()
            // Exits the app through AppUtils, then ends the JVM process with status 0.
            exitProcess(0)
        } else {
            isExit = true
            toast("再按一次退出程序")
            // A fresh Timer is made per first press. Its task clears the flag after 2000 ms and
            // cancels the timer so its thread ends. Example: press at 0 s shows the toast, press
            // at 1.5 s exits, but a press at 2.5 s only toasts again.
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    tExit.cancel()
                }
            }, 2000)
        }
    }
}
