/*
 * Hosts a two-step password flow in flResetPassword: the "to" extra picks the first fragment, and
 * a ResetPasswordVerifySuccessEvent delivered on the main thread swaps in PasswordFragment with
 * slide animations. The status bar is made transparent whatever colour flag is requested.
 */
package com.evvilio.icar.ui.mine.safe

import android.os.Bundle
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.event.ResetPasswordVerifySuccessEvent
import com.evvilio.icar.ui.login.PasswordFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangePasswordActivity : BaseActivity() {
    private var type = 0;
    override val layoutId: Int
        get() = R.layout.activity_change_password

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        // Any value other than 0 or 1 matches no branch, so the container stays empty and no title
        // is set here.
        type = intent.getIntExtra("to", 0)
        when(type){
            0 ->{//忘记密码
                initToolBar("忘记密码")
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.flResetPassword,CheckPhoneFragment.getInstance(),"verify")
                }.commit()
            }
            1 ->{//修改密码
                initToolBar("修改密码")
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.flResetPassword,PasswordFragment.getInstance(3),"verify")
                }.commit()
            }
        }
    }

    override fun initClicks() {

    }


    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNextStep(event: ResetPasswordVerifySuccessEvent){
        initToolBar("重置密码")
        supportFragmentManager.beginTransaction().apply {
            // The animation arguments are enter, exit, pop-enter and pop-exit. replace removes the
            // "verify" fragment instead of stacking on it, and there is no addToBackStack call, so
            // Back does not return to it.
            setCustomAnimations(R.anim.slide_right_in,R.anim.slide_left_out,R.anim.slide_left_in,R.anim.slide_right_out)
            replace(R.id.flResetPassword,PasswordFragment.getInstance(1),"password")
        }.commit()
    }
}
