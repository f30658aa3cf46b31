/*
 * Screen where the user writes feedback and sends it. A text watcher keeps a live character count.
 * The throttled submit button passes non-empty text to FeedbackViewModel. An observer on
 * feedbackResult closes the screen after a success. The view model comes from this screen's own
 * Kodein container.
 */
package com.evvilio.icar.ui.mine.about

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.ui.mine.feedbackKodeinModule
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class FeedbackActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_feedback

    /**
     * The container is built lazily. It inherits every parent binding and adds
     * feedbackKodeinModule, which is where mViewModel is resolved from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(feedbackKodeinModule)
    }
    private val mViewModel: FeedbackViewModel by instance()

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        // Gives the base class a reference to this same view model instance.
        mBaseViewModel = mViewModel
        initToolBar("意见反馈")
        etFeedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as 0. For example, typing "abc" shows 3.
                tvCount1.text = (s?.length ?: 0).toString()
                // Counter turns red once the input reaches 200 characters
                tvCount1.setTextColor(
                    ContextCompat.getColor(
                        tvCount1.context, if (s?.length == 200) R.color.text_red
                        else R.color.color_999999
                    )
                )
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun initClicks() {
        // Rapid repeat taps are throttled. The subscription is disposed through scopeProvider, so
        // taps after the screen's scope ends are not handled.
        btnSubmit.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Only zero-length text is rejected. Whitespace-only input is still submitted.
                if (etFeedback.text.toString().isEmpty()) {
                    toast("请输入反馈内容")
                    return@subscribe
                }
                mViewModel.feedback(etFeedback.text.toString())
            }
    }

    override fun initObserver() {
        mViewModel.feedbackResult.observe(this, Observer {
            // The comparison with true also treats a null value as not successful.
            if (it == true) {
                toast("提交成功")
                launch {
                    delay(1000)
                    // The screen waits one second after the success toast, then calls finish on
                    // the main dispatcher.
                    withContext(Dispatchers.Main) {
                        finish()
                    }
                }
            }
        })
    }

    /**
     * The caller's isChangeColor is dropped and null is passed up instead. The bar is then made
     * transparent.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }
}
