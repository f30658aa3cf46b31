/*
 * Runs a security settings screen with a password-change entry and a fingerprint switch whose
 * state is kept in shared preferences under "finger.print". Turning the switch off takes one tap,
 * but turning it on needs a successful fingerprint scan. A tap calls initFingerPrint, then dialog,
 * then init, and this order matters because init only starts scanning once MyAuthCallback exists.
 * The success message reaches the Handler from initHandler, which checks the switch and closes the
 * dialog. The isChecking flag is shared by the dialog, the Handler and onPause/onResume, which
 * stop scanning and start it again while a check is open.
 */
package com.evvilio.icar.ui.mine.safe

import android.os.Handler
import android.os.Message
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.kyleduo.switchbutton.SwitchButton
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.ui.mine.safe.fingerprint.CryptoObjectHelper
import com.evvilio.icar.ui.mine.safe.fingerprint.MyAuthCallback
import com.evvilio.icar.utils.biometriclib.FingerPrintDialog
import com.uber.autodispose.autoDisposable

import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein

class SafeActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_safe

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun initViews() {
        initToolBar("安全中心")

        //以6.0以上的系统为例
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val fingerprintManager = FingerprintManagerCompat.from(this)
            if (fingerprintManager.isHardwareDetected &&
                fingerprintManager.hasEnrolledFingerprints()) {
                // The saved value is restored before the listener is attached, so setting it here
                // does not write back to preferences. From then on every change, including the one
                // made after a successful scan, is saved.
                findViewById<SwitchButton>(R.id.sbFinger).isChecked = sp.getBoolean("finger.print")
                findViewById<View>(R.id.viewFinger).isEnabled = true
                findViewById<SwitchButton>(R.id.sbFinger).setOnCheckedChangeListener { _, isChecked ->
                    sp.put("finger.print", isChecked)
                }
            } else {
                // With no sensor or no enrolled fingers, the switch shows off whatever was saved,
                // and the row is disabled.
                findViewById<SwitchButton>(R.id.sbFinger).isChecked = false
                findViewById<View>(R.id.viewFinger).isEnabled = false
            }
        } else {
            findViewById<SwitchButton>(R.id.sbFinger).isChecked = false
            findViewById<View>(R.id.viewFinger).isEnabled = false
        }

    }

    override fun initClicks() {
        findViewById<ConstraintLayout>(R.id.clChangePassword).clicksThrottleFirst().autoDisposable(scopeProvider)
            .subscribe {
                startActivity<ChangePasswordActivity>("to" to 1)
        }
        // When the switch is already on, a tap just turns it off and the listener saves false.
        // Turning it on is left to the success handler.
        findViewById<View>(R.id.viewFinger).clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            if (findViewById<SwitchButton>(R.id.sbFinger).isChecked) {
                findViewById<SwitchButton>(R.id.sbFinger).isChecked = false
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // This fills the field, unlike the local in initViews, because init and
                    // initFingerPrint read the field.
                    fingerprintManager = FingerprintManagerCompat.from(this)
                    if (fingerprintManager != null && fingerprintManager!!.isHardwareDetected && fingerprintManager!!.hasEnrolledFingerprints()) {
                        if (!findViewById<SwitchButton>(R.id.sbFinger).isChecked) {
                            isChecking = true
                            initFingerPrint()
                            dialog()
                            init()
                        } else {
                            findViewById<SwitchButton>(R.id.sbFinger).isChecked = false
                        }
                    }
                }
            }
        }
    }

    /**
     * The base method is called with null for isChangeColor before the bar is made transparent.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun onResume() {
        super.onResume()
        // 验证过程中回到前台时重新开始监听指纹
        if (isChecking) {
            init()
        }
    }

    /**
     * This is true from the tap that starts a check until success or Cancel. While it is true,
     * onResume starts scanning again and success messages are acted on.
     */
    private var isChecking = false
    private fun dialog() {
        isChecking = true
        // The dialog is built once and reused for later attempts. Its cancel listener is set again
        // on each call.
        if (fingerPrintDialog == null) {
            fingerPrintDialog = FingerPrintDialog(this)
        }
        fingerPrintDialog?.setCanceledOnTouchOutside(false)
        fingerPrintDialog?.show()
        fingerPrintDialog?.setClicklistener(object : FingerPrintDialog.ClickListenerInterface {
            // Cancel closes the dialog, stops the scan and clears the flag, so any late success
            // message is dropped.
            override fun doCancel() {
                fingerPrintDialog?.dismiss()
                cancellationSignal?.cancel()
                isChecking = false
            }
        })
    }

    /**
     * Each call makes a new CancellationSignal, because onPause cancels the old one and sets it to
     * null. If building the crypto object throws, the error is printed and no scan starts.
     */
    private fun init() {
        try {
            val cryptoObjectHelper = CryptoObjectHelper()
            cancellationSignal = CancellationSignal()
            myAuthCallback?.let {
                fingerprintManager?.authenticate(cryptoObjectHelper.buildCryptoObject(),
                    0,
                    cancellationSignal,
                    it,
                    null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var fingerHandler: Handler? = null
    private var fingerprintManager: FingerprintManagerCompat? = null
    private var cancellationSignal: CancellationSignal? = null
    private var myAuthCallback: MyAuthCallback? = null
    private var fingerPrintDialog: FingerPrintDialog? = null

    private fun initFingerPrint() {
        initHandler()
        // A callback is made when the manager is null or fingers are enrolled.
        if (fingerprintManager == null || fingerprintManager!!.hasEnrolledFingerprints()) {
            try {
                myAuthCallback = MyAuthCallback(fingerHandler)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun initHandler() {
        // The no-argument Handler uses the looper of the calling thread. Here that is the main
        // thread, so the switch and dialog can be changed directly.
        fingerHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // Only MSG_AUTH_SUCCESS is handled. The isChecking check drops messages that
                    // arrive after the attempt was cancelled or has already finished.
                    MyAuthCallback.MSG_AUTH_SUCCESS -> {
                        if (isChecking) {
                            // Setting this to null stops stopListening and onDestroy from
                            // cancelling a scan that has already finished.
                            cancellationSignal = null
                            findViewById<SwitchButton>(R.id.sbFinger).isChecked = true
                            if (fingerPrintDialog != null && fingerPrintDialog!!.isShowing) {
                                fingerPrintDialog?.dismiss()
                            }
                            isChecking = false
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (fingerPrintDialog != null && fingerPrintDialog!!.isShowing)
            fingerPrintDialog?.dismiss()
        if (fingerHandler != null) {
            // All four message types are removed, so nothing reaches the handler after the screen
            // is gone.
            fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_SUCCESS)
            fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_FAILED)
            fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_ERROR)
            fingerHandler?.removeMessages(MyAuthCallback.MSG_AUTH_HELP)
            fingerHandler = null
        }
        cancellationSignal?.cancel()
    }

    override fun initObserver() {
    }

    override fun onPause() {
        super.onPause()
        // Scanning stops while the screen is in the background. isChecking stays set, so onResume
        // calls init again.
        stopListening()
    }

    private fun stopListening() {
        // This only acts while a check is open and a signal exists, so pausing outside a check
        // does nothing.
        if (isChecking && cancellationSignal != null) {
            cancellationSignal!!.cancel()
            cancellationSignal = null
        }
    }
}
