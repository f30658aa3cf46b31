/*
 * Opens a screen titled for setting a new password. On start it adds a NumberPasswordFragment,
 * created with getInstance's default arguments, into flSetPassword. Its Kodein extends the parent
 * container so hosted fragments resolve the parent's bindings. The observer, data and click hooks
 * are left empty.
 */
package com.evvilio.icar.ui.login

import android.os.Bundle
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.ui.login.info.NumberPasswordFragment
import org.kodein.di.Kodein

class PasswordActivity : BaseActivity() {

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }
    override val layoutId: Int
        get() = R.layout.activity_password

    override fun initViews() {
        initToolBar("设置新密码")
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.flSetPassword, NumberPasswordFragment.getInstance(), "password")
        transaction.commit()
    }

    override fun initObserver() {

    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // As in the other login screens, the incoming color flag is replaced with null before the
        // bar is made transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initClicks() {

    }

}
