/*
 * Shows the review status of the user's registration. initData asks HomeViewModel for bind info
 * with a loading indicator. When the result arrives, the observer stores bind_status in shared
 * preferences, has MainApplication reload it, and then sets the progress image, status icon and
 * text for that status. Status "3" also shows a resubmit button and the failure reason.
 * Resubmitting opens SetInfoActivity with type 2 and closes this screen, and back simply closes
 * it.
 */
package com.evvilio.icar.ui.login

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.domain.entity.BindInfoResult
import com.evvilio.icar.ui.home.HomeViewModel
import com.evvilio.icar.ui.home.homeKodeinModule
import com.uber.autodispose.autoDisposable
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**描述:验证状态Activity
 *
 */
class CheckStatusActivity : BaseActivity() {
    private var bindStatus: String? = null
    private val mViewModel: HomeViewModel by instance()
    /**
     * A child container that keeps the parent bindings and adds homeKodeinModule, which is where
     * mViewModel is resolved from.
     */
    override val kodein = Kodein.lazy(false) {
        extend(parentKodein)
        import(homeKodeinModule)
    }

    override val layoutId = R.layout.activity_check_status


    override fun initViews() {
        // Gives the base activity the same view model instance that this screen observes.
        mBaseViewModel = mViewModel
        bindStatus = intent.getStringExtra("status")
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Starts the request whose result is handled in initObserver.
        mViewModel.getBindInfoWithLoading()
    }

    override fun initObserver() {
        mViewModel.bindInfoWithLoadingResult.observe(this, Observer<BindInfoResult> {
            // A null result is skipped entirely, so nothing is stored and the layout stays as
            // inflated.
            it?.run {
                //存储绑定状态
                sp.put("login.bind", this.bind_status)
                //设置绑定状态
                MainApplication.INSTANCE.loadBindStatus()
                //处理不同状态样式
                if (!this.bind_status.isNullOrEmpty()) {
                    // Any other non-empty status is still saved above but leaves the layout
                    // unchanged.
                    when (this.bind_status) {
                        "1" -> {
                            // Statuses "1" and "2" use the same ic_line04 progress image, and "3"
                            // uses ic_line03.
                            findViewById<ImageView>(R.id.ivCurrent).setImageResource(R.drawable.ic_line04)
                            findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_audit)
                            findViewById<TextView>(R.id.tvStatus).text = "注册资料正在人工审核中"
                        }
                        "2" -> {
                            findViewById<ImageView>(R.id.ivCurrent).setImageResource(R.drawable.ic_line04)
                            findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_login_succeedicon)
                            findViewById<TextView>(R.id.tvStatus).text = "审核通过"
                        }
                        "3" -> {
                            findViewById<ImageView>(R.id.ivCurrent).setImageResource(R.drawable.ic_line03)
                            findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_notpass)
                            findViewById<TextView>(R.id.tvStatus).text = "资料审核未通过"
                            findViewById<TextView>(R.id.btnSetAgain).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFailReason).visibility = View.VISIBLE
                            if (!it.remarks.isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tvFailReason).text = "原因：${it.remarks}"
                            } else {
                                // Clears the reason text when remarks are empty, so only the "原因："
                                // prefix form ever appears with a value.
                                findViewById<TextView>(R.id.tvFailReason).text = ""
                            }
                        }
                    }
                }
            }
        })
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // Always passes null for isChangeColor, whatever the caller gave, and then makes the bar
        // transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }


    override fun initClicks() {
        // Throttled so that rapid taps trigger one navigation, and the subscription is disposed
        // with scopeProvider.
        findViewById<TextView>(R.id.btnSetAgain).clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            //重新设置信息
            startActivity<SetInfoActivity>("type" to 2)
            // Finishing here means pressing back from SetInfoActivity does not return to this
            // status screen.
            finish()
        }
        findViewById<ImageView>(R.id.ivBack).clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            finish()
        }
    }


}
