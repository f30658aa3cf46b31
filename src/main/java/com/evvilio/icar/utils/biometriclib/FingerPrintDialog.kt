/*
 * A title-less dialog for a fingerprint prompt that sends both its cancel button and any system
 * cancel to one doCancel callback.
 */
package com.evvilio.icar.utils.biometriclib

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.evvilio.icar.R

/**
 * Asks the user to touch the fingerprint sensor; its cancel button calls doCancel on the
 * listener set with setClicklistener.
 */
class FingerPrintDialog(context: Context) : Dialog(context) {

    /**
     * Null until setClicklistener runs; until then a cancel does nothing, because of the ?. calls.
     */
    private var clickListenerInterface: ClickListenerInterface? = null

    interface ClickListenerInterface {
        fun doCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_finger_print)
        findViewById<TextView>(R.id.tvFingerCancel).setOnClickListener {
            clickListenerInterface?.doCancel()
        }
        // Back cancels the same way as the button.
        setOnCancelListener { clickListenerInterface?.doCancel() }
    }

    /**
     * Can be called before or after the dialog is shown, because the listener is only read when a
     * cancel happens.
     */
    fun setClicklistener(clickListenerInterface: ClickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface
    }
}
