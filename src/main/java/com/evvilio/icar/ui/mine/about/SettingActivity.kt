/*
 * Shows a settings screen that reports the app's cache size and lets the user clear that cache.
 * When the stored login flag is true, it also offers a logout button. Clicks arrive as throttled
 * streams that AutoDispose ties to the activity's scope. Logging out asks for confirmation, resets
 * login state in shared preferences, and restarts the task at LoginActivity.
 */
package com.evvilio.icar.ui.mine.about

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.ui.login.LoginActivity
import com.evvilio.icar.utils.DataClearUtil
import com.uber.autodispose.AutoDispose

import org.kodein.di.Kodein

class SettingActivity : BaseActivity() {
    override val layoutId: Int get() = R.layout.activity_setting
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein) }

    override fun initViews() {
        initToolBar("设置")
        findViewById<TextView>(R.id.tvCacheSize).text =
            DataClearUtil.getTotalCacheSize(applicationContext)

        // The logout button is only made visible here when "login.is.login" is true; otherwise its
        // layout visibility stands.
        if (sp.getBoolean("login.is.login")) {
            findViewById<Button>(R.id.btnLogout).visibility = View.VISIBLE
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    @SuppressLint("CheckResult")
    override fun initClicks() {
        findViewById<ConstraintLayout>(R.id.clCache).clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            DataClearUtil.cleanAllCache(applicationContext)
            // The label is read again after clearing, so it shows the size that remains rather
            // than the old total.
            findViewById<TextView>(R.id.tvCacheSize).text =
                DataClearUtil.getTotalCacheSize(applicationContext)
            toast("缓存清除成功")
        }
        findViewById<Button>(R.id.btnLogout).clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            val alertDialog = AlertDialog.Builder(this)
                .setMessage("退出后不会删除历史数据，下次登录时需再次验证手机")
                .setPositiveButton("确认") {
                    d, _ ->
                    MainApplication.bindVin = 0
                    sp.put("login.is.login", false)
                    sp.put("wrong.password", 0)
                    // CLEAR_TASK with NEW_TASK drops every activity in the current task, so Back
                    // from the login screen cannot return here.
                    startActivity(
                        Intent(this,LoginActivity::class.java).setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                    finish()


                }.setNegativeButton("取消") { d, _ ->
                    //关闭对话框
                    d.dismiss()
                }.create()    // 创建对话框

            alertDialog.show() // 显示对话框
            // Gravity is set after show(), so it adjusts the window of the dialog that is already
            // displayed.
            setDialogCenter(alertDialog)
        }

    }

    /**
     * Both the window and its attributes are nullable; if either is null, the call changes
     * nothing.
     */
    fun setDialogCenter(alertDialog: AlertDialog) {
        val window: Window? = alertDialog.getWindow()
        val lp: WindowManager.LayoutParams? = window?.getAttributes()
        //对话框居中显示
        lp?.gravity = Gravity.CENTER

        window?.setAttributes(lp)
    }

    override fun initObserver() {
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

}
