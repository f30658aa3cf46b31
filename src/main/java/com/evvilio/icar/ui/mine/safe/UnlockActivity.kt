/*
 * Unlock screen that hosts a password fragment and an optional fingerprint prompt, and reports the
 * outcome through EventBus. The "type" extra picks the mode: 0 posts UnlockResultEvent, anything
 * else posts PrivacyUnlockResultEvent. initData sets up the fingerprint manager and, when the
 * preference allows it, initFingerPrint builds the handler and callback before dialog shows the
 * prompt. init then starts authentication, and callback messages reach fingerHandler, which posts
 * success and finishes. The isEnable flag and cancellationSignal are shared by the dialog,
 * onPause, onResume and the handler to decide whether listening restarts and whether a success
 * still counts.
 */
package com.evvilio.icar.ui.mine.safe

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.event.PrivacyUnlockEvent
import com.evvilio.icar.event.PrivacyUnlockResultEvent
import com.evvilio.icar.event.UnlockEvent
import com.evvilio.icar.event.UnlockResultEvent
import com.evvilio.icar.ui.login.PasswordFragment
import com.evvilio.icar.ui.mine.safe.fingerprint.CryptoObjectHelper
import com.evvilio.icar.ui.mine.safe.fingerprint.MyAuthCallback
import com.evvilio.icar.utils.biometriclib.FingerPrintDialog
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.activity_unlock.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein

@Suppress("UNREACHABLE_CODE")
class UnlockActivity : BaseActivity() {


    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override val layoutId: Int = R.layout.activity_unlock

    override fun initObserver() {

    }

    override fun initViews() {
        initToolBar("解锁")
        // The same mode value picks the fragment argument: 0 gives getInstance(2), any other value
        // gives getInstance(4).
        unlockType = intent.getIntExtra("type", 0)
        val transaction = supportFragmentManager.beginTransaction()
        if (unlockType == 0) transaction.add(R.id.flUnlock, PasswordFragment.getInstance(2), "unlock")
        else transaction.add(R.id.flUnlock, PasswordFragment.getInstance(4), "unlock")
        transaction.commit()
    }

    override fun initClicks() {
        mTvCancel.clicksThrottleFirst()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // Cancel posts the result event built with no argument, unlike the success
                    // paths, which pass true.
                    if (unlockType == 0) EventBus.getDefault().post(UnlockResultEvent())
                    else EventBus.getDefault().post(PrivacyUnlockResultEvent())
                    finish()
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                }

        mTvForgot.clicksThrottleFirst()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    startActivity<ChangePasswordActivity>()
                }

        mTvFinger.clicksThrottleFirst()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // Does nothing when the manager is null or no fingerprint is enrolled.
                    // Otherwise it reopens the prompt and restarts authentication.
                    if (!(fingerprintManager?.hasEnrolledFingerprints() ?: false)) {
                        return@subscribe
                    }
                    dialog()
                    init()
                }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without hardware or enrolled fingerprints the button stays hidden and disabled, and
        // myAuthCallback stays null, so later init calls skip authenticate.
        fingerprintManager = FingerprintManagerCompat.from(this)
        //判断是否有指纹识别硬件，以及是否录了指纹，如果有指纹识别功能初始化。
        if (!(fingerprintManager?.isHardwareDetected ?: false) || !(fingerprintManager?.hasEnrolledFingerprints()
                        ?: false)) {
            mTvFinger.visibility = View.INVISIBLE
            mTvFinger.isEnabled = false
            return
        }
        // The preference defaults to true, so with no stored value the prompt opens as soon as the
        // screen loads. Authentication itself starts in onResume, which runs after initData.
        if (sp.getBoolean("finger.print", true)) {
            initFingerPrint()
            dialog()
            mTvFinger.setVisibility(View.VISIBLE)
            mTvFinger.setEnabled(true)
        } else {
            mTvFinger.visibility = View.INVISIBLE
            mTvFinger.setEnabled(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isEnable)
            init()
    }

    /**
     * Each call makes a new CancellationSignal, which pause, dialog cancel and destroy use to stop
     * this request. authenticate runs only once initFingerPrint has built the callback. Flags are
     * 0 and the handler argument is null. Any exception from building the crypto object is printed
     * and swallowed.
     */
    private fun init() {
        try {
            val cryptoObjectHelper: CryptoObjectHelper = CryptoObjectHelper()
            cancellationSignal = CancellationSignal()
            if (myAuthCallback != null && fingerprintManager != null)
                fingerprintManager!!.authenticate(cryptoObjectHelper.buildCryptoObject(), 0, cancellationSignal, myAuthCallback!!, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var fingerPrintDialog: FingerPrintDialog? = null
    private fun dialog() {
        // Setting this to true lets onResume restart listening and lets a success message take
        // effect.
        isEnable = true
        if (fingerPrintDialog == null) {
            fingerPrintDialog = FingerPrintDialog(this)
        }
        fingerPrintDialog?.setCanceledOnTouchOutside(false)
        fingerPrintDialog?.show()
        fingerPrintDialog?.setClicklistener(object : FingerPrintDialog.ClickListenerInterface {
            // Cancelling the dialog stops the current request and clears isEnable. Because the
            // signal is now null, stopListening in onPause leaves isEnable false, so onResume does
            // not restart authentication.
            override fun doCancel() {
                if (fingerPrintDialog != null) {
                    fingerPrintDialog?.dismiss()
                }
                mTvFinger.isEnabled = true
                if (cancellationSignal != null) {
                    cancellationSignal?.cancel()
                    cancellationSignal = null
                }
                isEnable = false
            }
        })
    }

    private var fingerHandler: Handler? = null
    private var isEnable = true
    private fun initFingerPrint() {
        initHandler()


        // If the manager exists but nothing is enrolled, no callback is made. A null manager still
        // gets a callback.
        if (fingerprintManager != null && !fingerprintManager!!.hasEnrolledFingerprints()) {
        } else {
            try {
                myAuthCallback = MyAuthCallback(fingerHandler)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initHandler() {
        // A Handler built without a Looper binds to the creating thread's looper. That is the main
        // thread here, so the UI calls below run on the main thread.
        fingerHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    MSG_AUTH_SUCCESS -> {
                        // A success that arrives after the dialog was cancelled (isEnable false)
                        // is ignored.
                        if (isEnable) {
                            mTvFinger.isEnabled = true
                            cancellationSignal = null
                            if (unlockType == 0) EventBus.getDefault().post(UnlockResultEvent(true))
                            else EventBus.getDefault().post(PrivacyUnlockResultEvent(true))
                            if (fingerPrintDialog != null && fingerPrintDialog!!.isShowing) {
                                fingerPrintDialog?.dismiss()
                            }
                            finish()
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        }
                    }

                    MSG_AUTH_FAILED -> {
                        // On failure the button is only re-enabled and a toast is shown. The
                        // activity stays open.
                        mTvFinger.isEnabled = true
                        toast("解锁失败")
                    }
                }
            }
        }
    }

    private var unlockType = 0
    private var myAuthCallback: MyAuthCallback? = null
    private var cancellationSignal: CancellationSignal? = null
    private var fingerprintManager: FingerprintManagerCompat? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onUnlockEvent(event: UnlockEvent) {
        // Any UnlockEvent closes this screen as a success, whatever the current mode.
        EventBus.getDefault().post(UnlockResultEvent(true))
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onPrivacyUnlockEvent(event: PrivacyUnlockEvent) {
        EventBus.getDefault().post(PrivacyUnlockResultEvent(true))
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // The colour flag is always replaced by null before the base class sees it.
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun onBackPressed() {
        // Leaving with back reports the same no-argument result as the cancel button.
        if (unlockType == 0) EventBus.getDefault().post(UnlockResultEvent())
        else EventBus.getDefault().post(PrivacyUnlockResultEvent())
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (fingerPrintDialog != null && fingerPrintDialog!!.isShowing) {
            fingerPrintDialog?.dismiss()
        }

        // Pending messages are dropped so a queued success cannot post or finish after destroy.
        if (fingerHandler != null) {
            fingerHandler?.removeMessages(MSG_AUTH_SUCCESS)
            fingerHandler?.removeMessages(MSG_AUTH_FAILED)
            fingerHandler?.removeMessages(MSG_AUTH_ERROR)
            fingerHandler?.removeMessages(MSG_AUTH_HELP)
            fingerHandler = null
        }

        // The signal is cancelled here only while the button is disabled.
        if (!mTvFinger.isEnabled) {
            if (cancellationSignal != null) {
                cancellationSignal?.cancel()
            }
        }
    }


    override fun onPause() {
        super.onPause()
        stopListening()
    }

    /**
     * Resetting isEnable to true makes the next onResume call init again. This only happens when a
     * request was active, for example after a pause during authentication.
     */
    private fun stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal?.cancel()
            cancellationSignal = null
            isEnable = true
        }
    }

    companion object {
        /**
         * These are Message.what codes. Only success and failure have branches in the handler. All
         * four are removed in onDestroy.
         */
        const val MSG_AUTH_SUCCESS = 100
        const val MSG_AUTH_FAILED = 101
        const val MSG_AUTH_ERROR = 102
        const val MSG_AUTH_HELP = 103
    }

}
