/*
 * A frameless, cancelable notice with a single confirm button; back, a tap outside or the button
 * closes it.
 */
package com.evvilio.icar.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R

/**
 * Shown by HomeFragment once the find car command has been accepted: the car's lights flash.
 */
class LightingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
        isCancelable = true
    }

    override fun onStart() {
        super.onStart()
        // Tapping outside closes it too, in addition to back.
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_lighting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throttled, so a double tap dismisses only once; the state-loss variant lets the dismiss
        // go through even if the host has already saved its state.
        view.findViewById<TextView>(R.id.tvConfirm).clicksThrottleFirst().subscribe {
            dismissAllowingStateLoss()
        }
    }
}
