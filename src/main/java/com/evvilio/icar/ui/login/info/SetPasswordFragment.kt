/*
 * Lets the user opt into fingerprint unlock with the sbFinger switch, then stores the switch state
 * in sp under "finger.print" and posts SetInfoEvent(2) when Next is pressed. Tapping the
 * fingerprint row while the switch is off runs initFingerPrint, then dialog, then init: the first
 * builds a Handler and a MyAuthCallback that posts to it, the second shows the prompt, and the
 * third starts authenticate with a fresh CancellationSignal. The switch turns on only when a
 * success message reaches the handler while isChecking is still true. The pause, resume and
 * destroy callbacks cancel, restart and tear down this listening.
 */
package com.evvilio.icar.ui.login.info

import android.os.Build
import android.os.Handler
import android.os.Message

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R
import com.evvilio.icar.event.SetInfoEvent
import com.evvilio.icar.ui.mine.safe.fingerprint.CryptoObjectHelper
import com.evvilio.icar.ui.mine.safe.fingerprint.MyAuthCallback
import com.evvilio.icar.utils.biometriclib.FingerPrintDialog
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.fragment_safe.*

import org.greenrobot.eventbus.EventBus
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class SetPasswordFragment : BaseFragment() {

    companion object {
        fun getInstance(): SetPasswordFragment {
            return SetPasswordFragment()
        }
    }

    override fun initObserver() {

    }

    /**
     * Built lazily on first access, so the parent container and the module's bindings are read
     * only when something is first resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(setPasswordKodeinModule)
    }
    override val layoutId: Int
        get() = R.layout.fragment_safe
    private val mViewModel by instance<SetPasswordViewModel>()

    override fun initView() {
        this.mBaseViewModel = mViewModel

        this.activity?.let { activity ->
            // 判断系统版本是否支持指纹
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val compat = FingerprintManagerCompat.from(activity)
                // 有无支持指纹
                if (compat.isHardwareDetected && compat.hasEnrolledFingerprints()) {
                    // The switch always starts unchecked, whatever value is already stored, and
                    // each later toggle is written to "finger.print".
                    sbFinger.isChecked = false
                    viewFinger.isEnabled = true

                    sbFinger.setOnCheckedChangeListener { _, isChecked ->
                        sp.put("finger.print", isChecked)
                    }
                } else {
                    sbFinger.isChecked = false
                    viewFinger.isEnabled = false
                }
            } else {
                sbFinger.isChecked = false
                viewFinger.isEnabled = false
            }
        }

    }

    override fun isHandleErrorMessage(): Boolean {
        return false
    }

    override fun initClicks() {
        // Writing the switch state here also covers devices where the listener above was never
        // attached.
        btnNext.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                sp.put("finger.print", sbFinger.isChecked)
                EventBus.getDefault().post(SetInfoEvent(2));

            }


        viewFinger.clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // A tap while the switch is on only turns it off; a tap while it is off starts a
                // fingerprint check and never turns the switch on directly.
                if (!sbFinger.isChecked) {
                    this.activity?.let { activity ->

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            return@subscribe
                        }
                        // A new manager is fetched on each tap and kept in the field, because init
                        // calls authenticate through it.
                        fingerprintManager = FingerprintManagerCompat.from(activity)
                        if (fingerprintManager!=null&&fingerprintManager!!.isHardwareDetected()&&fingerprintManager!!.hasEnrolledFingerprints()){
                            if (!sbFinger.isChecked){
                                // The order matters: init calls authenticate only when
                                // myAuthCallback is non-null, and initFingerPrint is what creates
                                // it.
                                isChecking=true
                                initFingerPrint()
                                dialog()
                                init()
                            }else {
                                sbFinger.isChecked=false
                            }
                        }

                    }
                } else {
                    sbFinger.isChecked = false
                }
            }

    }

    /**
     * The dialog is created once and reused. Its cancel action dismisses the dialog, cancels the
     * current signal and clears isChecking, so any success message that arrives later is ignored.
     */
    private fun dialog() {
        this.isChecking = true
        if (this.fingerPrintDialog == null) {
            if (this.context != null) {
                this.fingerPrintDialog = FingerPrintDialog(this.context!!)
            }
        }

        this.fingerPrintDialog?.setCanceledOnTouchOutside(false)
        this.fingerPrintDialog?.show()
        this.fingerPrintDialog?.setClicklistener(object : FingerPrintDialog.ClickListenerInterface{
            override fun doCancel() {
                this@SetPasswordFragment.fingerPrintDialog?.dismiss()
                this@SetPasswordFragment.cancellationSignal?.cancel()
                this@SetPasswordFragment.isChecking = false

            }

        }
        )

    }
    /**
     * Each call replaces the cancellationSignal field with a new signal, so a later cancel targets
     * the latest request. An exception while building the crypto object is printed and swallowed,
     * which leaves the dialog showing with nothing listening.
     */
    private  fun init() {

        try {
            val cryptoObjectHelper = CryptoObjectHelper()

            this.cancellationSignal = CancellationSignal()
            this.myAuthCallback?.let {
                this.fingerprintManager?.authenticate(
                    cryptoObjectHelper.buildCryptoObject(),
                    0,
                    cancellationSignal, it, null
                )
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }
    private fun initFingerPrint() {
        initHandler()
        // The callback is created when the manager is null or has enrolled fingerprints.
        if (fingerprintManager == null || fingerprintManager!!.hasEnrolledFingerprints()) {
            try {
                this.myAuthCallback =
                    MyAuthCallback(
                        fingerHandler
                    )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initHandler() {
        // The no-argument Handler is bound to the looper of the thread that calls initHandler.
        this.fingerHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Only MSG_AUTH_SUCCESS is acted on, and only while isChecking; a message arriving
                // after cancel or pause leaves the switch unchanged.
                if (msg.what == MyAuthCallback.MSG_AUTH_SUCCESS) {
                    if (this@SetPasswordFragment.isChecking) {
                        // Dropping the signal here makes a later stopListening during onPause do
                        // nothing for a check that has already finished.
                        this@SetPasswordFragment.cancellationSignal = null
                        sbFinger.isChecked = true
                        fingerPrintDialog?.let {
                            if (it.isShowing) {
                                fingerPrintDialog?.dismiss()
                            }
                        }

                        this@SetPasswordFragment.isChecking = false

                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        fingerPrintDialog?.let {
            if (it.isShowing) {
                fingerPrintDialog?.dismiss()
            }
        }
        // Clearing every pending message type and dropping the handler keeps queued callback
        // results from touching views after destruction.
        this.fingerHandler?.let {
            this.fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_SUCCESS)
            this.fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_FAILED)
            this.fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_ERROR)
            this.fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_HELP)
            this.fingerHandler = null
        }
        this.cancellationSignal?.let {
            this.cancellationSignal?.cancel()
        }
    }

    /**
     * Listening is cancelled while isChecking stays true, so onResume calls init again with a new
     * signal.
     */
    override fun onPause() {
        super.onPause()
        this.stopListening()
    }

    private fun stopListening() {
        if (this.isChecking) {
            this.cancellationSignal?.let {
                this.cancellationSignal!!.cancel()
                this.cancellationSignal = null
            }

        }
    }

    override fun onResume() {
        super.onResume()
        if (this.isChecking) {
            init()
        }

    }

    /**
     * Set from the tap until success or the dialog's cancel, and kept across pause so an
     * unfinished check resumes.
     */
    private var isChecking: Boolean = false
    private var cancellationSignal: CancellationSignal? = null
    private var fingerPrintDialog: FingerPrintDialog? = null
    private var myAuthCallback: MyAuthCallback? = null
    private var fingerprintManager: FingerprintManagerCompat? = null
    private var fingerHandler: Handler? = null
}
