/*
 * Verifies the phone number stored under login.user.phone with a code before the password step.
 * Tapping Send passes the number to CheckPhoneViewModel, and a true getCodeResult starts a
 * countdown that keeps Send disabled. Next submits the typed code, and a true verification result
 * is posted on EventBus as ResetPasswordVerifySuccessEvent, which ChangePasswordActivity handles.
 * Click and timer subscriptions are bound to scopeProvider through AutoDispose.
 */
package com.evvilio.icar.ui.mine.safe

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R
import com.evvilio.icar.event.ResetPasswordVerifySuccessEvent
import com.evvilio.icar.utils.ext.getMosaicPhone
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import java.util.concurrent.TimeUnit

class CheckPhoneFragment : BaseFragment() {
    /**
     * This is set in initView. The click handlers read it, and reading a lateinit before it is set
     * throws.
     */
    private lateinit var phone:String
    companion object {
        fun getInstance() = CheckPhoneFragment()
    }

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(checkPhoneKodeinModule)
    }

    override val layoutId: Int
        get() = R.layout.fragment_password_check_phone

    /**
     * This is resolved from this fragment's Kodein, where checkPhoneKodeinModule binds one
     * instance per fragment lifecycle.
     */
    private val mViewModel: CheckPhoneViewModel by instance()

    override fun initView() {
        mBaseViewModel = mViewModel
        // With no stored value, the empty-string default is used, and an empty phone number is
        // then sent.
        phone = sp.getString("login.user.phone","")!!
        requireView().findViewById<TextView>(R.id.tvPhone).text = getMosaicPhone()
    }

    override fun initObserver() {
        mViewModel.getCodeResult.observe(this,Observer{
            // Comparing with true makes a null value count as failure.
            if(it == true){
                initTimer(60)
            }
        })
        mViewModel.getVerifyResult.observe(this,Observer{
            if(it){
                EventBus.getDefault().post(ResetPasswordVerifySuccessEvent())
            }
        })
    }

    override fun initClicks() {
        requireView().findViewById<TextView>(R.id.btnSend).clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            mViewModel.getVerifyCode(phone)
        }
        requireView().findViewById<Button>(R.id.btnNext).clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            // Only emptiness is checked here. Any other validation of the code is left to
            // mViewModel.verify.
            if(requireView().findViewById<EditText>(R.id.etCode).text.toString().isEmpty()){
                toast("请输入验证码")
                return@subscribe
            }
            mViewModel.verify(phone,requireView().findViewById<EditText>(R.id.etCode).text.toString())
        }
    }

    @SuppressLint("CheckResult")
    private fun initTimer(leftTime: Long) {
        requireView().findViewById<TextView>(R.id.btnSend).isEnabled = false
        // intervalRange(start 0, count leftTime, delay 0, period 1s) emits 0 to leftTime-1 one
        // second apart. A negative leftTime is clamped to a count of 0, so nothing is emitted.
        Observable.intervalRange(0, if (leftTime < 0) 0 else leftTime, 0, 1, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // For leftTime 60: at it=0 the label shows "60秒" and at it=58 it shows "2秒". At
                // it=59, 60-59-1 is 0, so the label is reset and Send is enabled again about 59
                // seconds after the send.
                if(leftTime-it-1==0L){
                    requireView().findViewById<TextView>(R.id.btnSend)?.text = "发送验证码"
                    requireView().findViewById<TextView>(R.id.btnSend).isEnabled = true
                }else{
                    requireView().findViewById<TextView>(R.id.btnSend)?.text = "${leftTime-it}秒"
                }
            }
    }
}
