/*
 * Runs the about screen, which asks AboutViewModel for version info once on start and again each
 * time the version row is tapped, then handles each result according to the isFromClick flag. A
 * start-up result only reveals the version row, plus the red dot when hasNew is 1. A tap-driven
 * result is first saved into spApp preferences, then either shows a centered "already latest"
 * dialog or opens VersionActivity with the content and title. The privacy and feedback rows open
 * their own activities.
 */
package com.evvilio.icar.ui.mine.about

import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.ui.home.aboutKodeinModule
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.activity_about.*

import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class AboutActivity : BaseActivity() {


    /**
     * Built lazily from the parent container's bindings plus aboutKodeinModule; mViewModel below
     * is resolved from this container.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(aboutKodeinModule)
    }

    override val layoutId: Int
        get() = R.layout.activity_about

    /** 是不是从点击事件发出的请求，true：用户点击触发的请求  false：程序内部请求 **/
    private var isFromClick: Boolean = false
    private val mViewModel: AboutViewModel by instance<AboutViewModel>()

    override fun initViews() {
        mBaseViewModel = mViewModel
        initToolBar("关于")
        tvVersion.text = "枫叶汽车 1.0.3"
    }

    override fun initData(savedInstanceState: Bundle?) {
        mViewModel.version()
    }

    override fun initClicks() {
        clVersion.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Never set back to false, so once a tap has happened every later result takes the
                // tap branch.
                isFromClick = true
                mViewModel.version(true)
                // Hidden on tap before the response arrives, whatever hasNew turns out to be.
                mRedPoint.isGone = true
            }

        clPrivacy.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<PrivacyActivity>()
            }

        clFeedback.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<FeedbackActivity>()
            }
    }

    override fun initObserver() {
        mViewModel.versionResult.observe(this, Observer {
            it ?: return@Observer
            if (!isFromClick) {
                //程序主动请求
                clVersion.isVisible = true
                if (it.hasNew == 1) {
                    mRedPoint.isVisible = true
                }
            } else {
                //用户点击触发
                spApp.put("CHECKHASNEW", it.hasNew)
                spApp.put("CHECKFORCE", it.force)
                spApp.put("CHECKCONTENT", it.content)
                spApp.put("ISSHOWNOMRE", it.nomore)
                spApp.put("LINK", it.link)
                // Checked before CHECKVERSION is overwritten below, so the order matters: stored 3
                // and received 4 clears ISNOMRE, while received 3 leaves it unchanged.
                if (it.versionCode != spApp.getInt("CHECKVERSION")) {
                    spApp.put("ISNOMRE", false)
                }
                spApp.put("CHECKVERSION", it.versionCode)

                /** 1.=>有新版本、0.=>已是最新版本 */
                when {
                    // Any hasNew other than 0 or 1 matches neither branch, so nothing is shown.
                    it.hasNew == 0 -> {
                        val alertDialog = AlertDialog.Builder(this)
                            .setMessage("当前已是最新版本")
                            .setPositiveButton("确认") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .setCancelable(false)
                            .create()

                        alertDialog.show()
                        // Re-applies window attributes to the dialog after it is shown.
                        setDialogCenter(alertDialog)
                    }
                    it.hasNew == 1 -> startActivity<VersionActivity>(
                        "i" to it.content,
                        "t" to it.title
                    )
                }

            }
        })
    }

    /**
     * Sets the window gravity to CENTER, and does nothing when the dialog has no window.
     */
    private fun setDialogCenter(alertDialog: AlertDialog) {
        val window: Window? = alertDialog.window
        val p: WindowManager.LayoutParams? = window?.attributes
        p?.gravity = Gravity.CENTER
        window?.attributes = p
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // Forwards null for isChangeColor but keeps barColor, then calls isTransparent().
        super.isStatusBar(null, barColor)
        isTransparent()
    }
}
