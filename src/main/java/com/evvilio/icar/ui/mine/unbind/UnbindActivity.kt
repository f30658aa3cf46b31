/*
 * Lets the user unbind the vehicle whose VIN is stored in preferences, after confirming with a
 * verification code requested for the stored phone number. The send button asks the view model for
 * a code. A true result starts a 60-second countdown and moves focus to the code field. The unbind
 * button submits the VIN, phone and code, and a non-null result clears the local binding. All
 * click and timer subscriptions are disposed through scopeProvider.
 */
package com.evvilio.icar.ui.mine.unbind

import android.os.Bundle
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.showSoftInput
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.event.UnbindEvent
import com.evvilio.icar.utils.ext.toMosaicPhone
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_unbind.*
import org.greenrobot.eventbus.EventBus
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class UnbindActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_unbind

    /**
     * Extends the parent graph with the unbind module, which is where mViewModel below is resolved
     * from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(unbindKodeinModule)
    }
    private val mViewModel: UnbindViewModel by instance()

    override fun initViews() {
        mBaseViewModel = mViewModel
        initToolBar("解除绑定")
        tvVin.text = sp.getString("login.vin")
        // A missing phone number shows an empty label rather than the text "null".
        tvPhone.text = sp.getString("login.user.phone")?.toMosaicPhone() ?: ""
    }

    override fun initClicks() {
        btnUnbind.clicksThrottleFirst().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            // An empty code is rejected locally with a toast, and no request is sent.
            if (etCode.text.toString().isEmpty()) {
                toast("请输入验证码")
            } else {
                mViewModel.unbind(
                    sp.getString("login.vin"),
                    sp.getString("login.user.phone"),
                    etCode.text.toString()
                )
            }
        }

        btnSend.clicksThrottleFirst().`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe {
            mViewModel.getUnbindCode(
                sp.getString("login.user.phone")
            )
        }

    }

    override fun initObserver() {
        // Any non-null result counts as success. The binding is then cleared in both preferences
        // and MainApplication.bindVin, and UnbindEvent is posted before the activity finishes.
        mViewModel.getUnbindResult.observe(this, Observer {
            it?.let {
                sp.put("login.bind", "0")
                sp.put("login.vin", "")
                MainApplication.bindVin = 0
                EventBus.getDefault().post(UnbindEvent())
                finish()
            }
        })
        mViewModel.getCodeResult.observe(this, Observer {
            // Only true starts the countdown, so false or null leaves the send button enabled for
            // another try.
            when (it) {
                true -> {
                    initTimer(60)
                    etCode.requestFocus()
                    etCode.showSoftInput(this)
                }
                else -> {}
            }
        })
    }

    /**
     * intervalRange emits 0 up to leftTime-1, one per second. With 60, the label shows 60 down to
     * 2, and at tick 59 the text resets and the button is re-enabled. A count of 0 emits nothing,
     * so the button stays disabled.
     */
    private fun initTimer(leftTime: Long) {
        btnSend.isEnabled = false
        Observable.intervalRange(
            0,
            if (leftTime < 0) 0 else leftTime,
            0,
            1,
            TimeUnit.SECONDS,
            Schedulers.computation()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(scopeProvider)
            )
            .subscribe { time ->
                if (leftTime - time - 1 == 0L) {
                    btnSend?.let {
                        btnSend?.text = "发送验证码"
                    }
                    btnSend.isEnabled = true
                } else
                    btnSend?.let {
                        btnSend?.text = "${leftTime - time}秒"
                    }
            }

    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // Always passes null for isChangeColor, whatever the caller gave.
        super.isStatusBar(null, barColor)
        this.isTransparent()
    }

    override fun initData(savedInstanceState: Bundle?) {}

}
