/*
 * Drives a multi-step setup screen. The Intent extra "type" picks the first step fragment placed
 * in flInfoStep. Each SetInfoEvent handled by onNextStep, which EventBus calls on the main thread,
 * either swaps in the next step or leaves the screen. Every step change also updates the header
 * image, which of ivStep2 or ivStep3 shows, the skip link and the toolbar title. For types 0 and
 * 1, the back key needs two presses within two seconds to quit the app.
 */
package com.evvilio.icar.ui.login

import android.view.KeyEvent
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.event.SetInfoEvent
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.login.info.CarInfoFragment
import com.evvilio.icar.ui.login.info.SetPasswordFragment
import com.evvilio.icar.ui.login.info.SetVinFragment
import com.uber.autodispose.AutoDispose
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess
import kotlinx.android.synthetic.main.activity_set_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein

class SetInfoActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_set_info

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    /**
     * Set by the first back press in exitBy2Click; a Timer thread clears it 2000 ms later, and a
     * second press while it is still true exits the app.
     */
    private var isExit = false
    /**
     * Setup mode read from the Intent in initViews and checked again by onNextStep and onKeyDown;
     * it is 0 when the extra is absent.
     */
    private var type = 0

    override fun initViews() {
        type = intent.getIntExtra("type", 0)
        when (type) {//0 设置安全密码，1 绑定车辆（可跳过），其他 绑定车辆
            0
            -> {
                initToolBar("安全密码")
                tbBack.visibility = View.GONE
                ivCurrent.setImageResource(R.drawable.ic_line01)
                setStep(true)
                // The first step is added here; onNextStep later replaces whatever is in
                // flInfoStep.
                supportFragmentManager.beginTransaction().run {
                    add(R.id.flInfoStep, PasswordFragment.getInstance(), "password")
                    commit()
                }
            }
            // Type 1 shows the skip link so vehicle binding can be bypassed straight to
            // HomeActivity; the type is passed on to SetVinFragment.
            1 ->
            {
                ivCurrent.setImageResource(R.drawable.ic_line02)
                setStep(false)
                tbBack.visibility = View.GONE
                tvSkip.visibility = View.VISIBLE
                initToolBar("绑定车辆")
                supportFragmentManager.beginTransaction().run {
                    add(R.id.flInfoStep, SetVinFragment.getInstance(type), "password")
                    commit()
                }
            }

            else -> {
                // Same as type 1, but without the skip link and without hiding the toolbar back
                // control.
                ivCurrent.setImageResource(R.drawable.ic_line02)
                setStep(false)
                tvSkip.visibility = View.GONE
                initToolBar("绑定车辆")
                supportFragmentManager.beginTransaction().run {
                    add(R.id.flInfoStep, SetVinFragment.getInstance(type), "password")
                    commit()
                }
            }
        }
    }

    /**
     * True shows ivStep2 and hides ivStep3, false does the reverse, so exactly one of the two
     * markers is visible.
     */
    private fun setStep(isSecond: Boolean) {
        if (isSecond) {
            ivStep2.visibility = View.VISIBLE
            ivStep3.visibility = View.GONE
        } else {
            ivStep2.visibility = View.GONE
            ivStep3.visibility = View.VISIBLE
        }
    }

    override fun initClicks() {
        // Clicks are throttled and disposed with the activity scope; skipping opens HomeActivity
        // and finishes this screen so back does not return here.
        tvSkip.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            startActivity<HomeActivity>()
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNextStep(event: SetInfoEvent) {
        // Index 3 ends the flow for every type except 0. For example, type 2 with index 3 opens
        // CheckStatusActivity with status "1", and finish() then runs for all such types.
        if (event.index == 3 && type != 0) {
            // Type 0 goes on to the car details step below. Types other than 0, 1 and 2 start
            // nothing and only finish.
            when (type) {
                0 -> {
                    startActivity<HomeActivity>()
                }

                1 -> {
                    startActivity<HomeActivity>()
                }
                2 -> {
                    //跳转到状态页面
                    startActivity<CheckStatusActivity>("status" to "1")
                }
            }
            finish()
        }
        else {
            // Every other case swaps fragments: index 1 shows the password step tagged "finger", 2
            // the VIN step tagged "vin", and 3, reachable here only with type 0, the car details
            // tagged "info".
            supportFragmentManager.beginTransaction().run {
                var tag = ""
                var f = when (event.index) {
                    1 -> {
                        ivCurrent.setImageResource(R.drawable.ic_line01)
                        setStep(true)
                        tvSkip.visibility = View.GONE
                        initToolBar("安全密码")
                        tag = "finger"
                        SetPasswordFragment.getInstance()
                    }
                    2 -> {
                        ivCurrent.setImageResource(R.drawable.ic_line02)
                        setStep(false)
                        tvSkip.visibility = View.VISIBLE
                        initToolBar("绑定车辆")
                        tag = "vin"
                        SetVinFragment.getInstance()
                    }
                    3 -> {
                        ivCurrent.setImageResource(R.drawable.ic_line02)
                        setStep(false)
                        tvSkip.visibility = View.VISIBLE
                        initToolBar("绑定车辆")
                        tag = "info"
                        CarInfoFragment.getInstance()
                    }
                    else -> {
                        // Any other index falls back to the password fragment with an empty tag
                        // and leaves the header as it was.
                        SetPasswordFragment.getInstance()
                    }
                }
                // The first two slides play on this replace; the last two are the pop animations
                // for reversing it.
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_left_out,
                    R.anim.slide_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.flInfoStep, f, tag)
                commit()
            }
        }
    }


    /**
     * The caller's isChangeColor is ignored and null is passed to the base, then the status bar is
     * made transparent.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only types 0 and 1 intercept back; for other types the base key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && (type == 0 || type == 1)) {
            exitBy2Click(); //调用退出的方法
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 双击退出程序
     */
    private fun exitBy2Click() {
        val tExit: Timer
        if (isExit == false) {
            isExit = true //准备退出
            toast("再按一次退出程序")
            tExit = Timer()
            // The task runs on the Timer's own thread, resets the flag and cancels the timer so
            // that thread can end.
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false //取消退出
                    tExit.cancel()
                }
            }, 2000) // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // A second press within the window closes the app's activities through AppUtils, then
            // ends the process with status 0.
            AppUtils.exitApp()
            exitProcess(0)
        }
    }
}
