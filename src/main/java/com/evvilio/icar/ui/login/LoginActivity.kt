/*
 * Runs a login screen where the user signs in with a phone number and an SMS code. Button clicks
 * check the input and then call LoginViewModel. Two LiveData results from the view model are
 * watched in initObserver: one starts the resend countdown, the other saves the session and picks
 * the next screen. The last phone number used is read from app-wide preferences and filled in at
 * start. All click streams and the timer are tied to scopeProvider through AutoDispose, so the
 * lifecycle disposes them.
 */
package com.evvilio.icar.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.showSoftInput
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.mine.about.PrivacyActivity
import com.evvilio.icar.utils.CommonUtil
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import java.util.concurrent.TimeUnit

class LoginActivity: BaseActivity() {
    /**
     * Resolved lazily: it extends the parent container and adds loginKodeinModule, so mViewModel
     * is only looked up from these bindings on first use.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(loginKodeinModule)
    }
    override val layoutId = R.layout.activity_login
    private val mViewModel: LoginViewModel by instance()

    override fun initViews() {
        mBaseViewModel = mViewModel

        etPhone.requestFocus()
        etPhone.showSoftInput(this@LoginActivity)
        // hasFocus is ignored, so the soft keyboard is hidden whenever focus is gained or lost;
        // clearing focus in setInputManager relies on this.
        etPhone.setOnFocusChangeListener { v, hasFocus ->
            CommonUtil.hideSoftInputManger(v)

        }
        etCode. setOnFocusChangeListener { v, hasFocus ->
            CommonUtil.hideSoftInputManger(v)
        }
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the phone field has text; setText at startup and
                // from ivDelete also fire this watcher.
                if (s != null && s.isNotEmpty()) {
                    ivDelete.visibility= View.VISIBLE
                } else {
                    ivDelete.visibility= View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The last phone is read from spApp rather than sp, so it survives the sp.clear() done
        // when another user logs in.
        val lastLoginPhone = spApp.getString("last.login.phone")
        if (!lastLoginPhone.isNullOrEmpty()) {
            etPhone.setText(lastLoginPhone)
            etPhone.setSelection(etPhone.text.length)
        }

        // A true "out" extra opens a dialog saying another device signed in to this account.
        val isClose = intent.getBooleanExtra("out",false)
        if(isClose){

            val alertDialog = AlertDialog.Builder(this@LoginActivity)
                .setMessage("有其他设备登录了该账号，当前设备已退出登录")
                .setPositiveButton("确认") { dialog, _ ->
                    dialog.dismiss()

                }
                .create()
            alertDialog.show()
        }
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // The incoming isChangeColor is dropped and null is always passed before the bar is made
        // transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun onResume() {
        super.onResume()
    }
    override fun initObserver() {
        mViewModel.getCodeResult.observe(this, Observer {
            // The countdown and focus move to the code field happen only on an explicit true;
            // false or null does nothing.
            if (it == true) {
                initTimer(60)
                etCode.requestFocus()
                etCode.showSoftInput(this@LoginActivity)
            }
        })

        mViewModel.getLoginResult.observe(this, Observer {user ->
            var isNewUser = false

            // If the stored phone differs from the returned mobile, or none is stored, all user
            // prefs are wiped and the user counts as new. This runs before the puts below so the
            // new values are not lost.
            if (sp.getString("login.user.phone") != user.mobile) {
                sp.clear()
                isNewUser = true
            }


            sp.put("login.is.login", true)
            spApp.put("last.login.phone", user.mobile)
            saveUserInfo(user)
            MainApplication.INSTANCE.loadBindStatus()
            //跳转
            if (isNewUser) {
                if (user.vin.isNullOrEmpty()) {
                    startActivity<SetInfoActivity>()
                } else {
                    startActivity<LoginSetPasswordActivity>()
                }
            } else {
                if (user.vin.isNullOrEmpty()) {
                    startActivity<SetInfoActivity>("type" to 1)
                } else {
                    startActivity<HomeActivity>()
                }
            }
            finish()
        })
    }

    private fun initTimer(leftTime: Long) {
        btnSend.isEnabled = false
        // Emits ticks 0..leftTime-1, one per second with no first delay. A negative leftTime is
        // clamped to a count of 0, so nothing is emitted.
        Observable.intervalRange(
            0, if (leftTime < 0) 0 else leftTime, 0, 1, TimeUnit.SECONDS,
            Schedulers.computation()
        ).observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(
                    this.scopeProvider
                )
            )
            .subscribe {
                // With leftTime 60, the ticks 0..58 show "60秒" down to "2秒". Tick 59 gives 60-59-1
                // = 0, which restores the label and enables the button.
                if ((leftTime - it - 1) == 0L) {
                    btnSend?.text = "发送验证码"
                    btnSend.isEnabled = true
                } else {
                    btnSend?.text = "${leftTime - it}" + "秒"
                }
            }
    }

    override fun initClicks() {
        this.btnNext.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(this.scopeProvider))
            .subscribe {
                // Checks run in order: agreement ticked, phone not empty, exactly 11 characters,
                // code not empty. The first failure shows a toast and stops the login.
                if(!cbLogin.isChecked){
                    toast("请勾选同意服务协议")
                    return@subscribe
                }
                if (etPhone.text.toString().isEmpty()) {
                    toast("请输入手机号")
                    return@subscribe
                }
                if (etPhone.text.toString().length != 11) {
                    toast("手机号输入错误")
                    return@subscribe
                }
                if (etCode.text.toString().isEmpty()) {
                    toast("请输入验证码")
                    return@subscribe
                }
                //登录
                mViewModel.login(etPhone.text.toString(), etCode.text.toString())
            }
        this.btnSend.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(this.scopeProvider))
            .subscribe {
                //发送获取验证码
                setInputManager(etPhone)
                setInputManager(etCode)
                if (etPhone.text.toString().isEmpty()) {
                    toast("请输入手机号")
                    return@subscribe
                }
                if (etPhone.text.toString().length != 11) {
                    toast("手机号输入错误")
                    return@subscribe
                }
                mViewModel.getVerifyCode(etPhone.text.toString())
            }

        tvPrivacy.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(this.scopeProvider))
            .subscribe {
                startActivity<PrivacyActivity>()
            }
        ivDelete.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(this.scopeProvider))
            .subscribe {
                // Emptying the field also hides ivDelete through the text watcher.
                etPhone.setText("")
            }
    }

    private fun setInputManager(et: EditText) {
        if (et.hasFocus()) {
            et.clearFocus()
        }
    }

}
