/*
 * Shows a full-screen message dialog whose text defaults to a fixed string. It closes itself after
 * one second, or sooner when the outer layout is tapped. Both paths dismiss the dialog and then
 * notify the optional OnDismissListener. The tap path first disposes the shared timer Disposable,
 * so the listener is not notified a second time when the timer would have fired.
 */
package com.evvilio.icar.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class PasswordSuccessDialog(val content:String = "密码重置成功") : DialogFragment() {
    /**
     * Optional; when it is never set, the dialog still dismisses but nothing is notified.
     */
    private var onDismissListener:OnDismissListener?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.common_dialog)
        isCancelable = true
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes = window.attributes?.apply {
                // Both dimensions match the parent so the frameless window covers the screen, and
                // taps outside the content reach clAll.
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // With a null root the layout's own root params are not applied, so the window sizing done
        // in onStart decides the size.
        return inflater.inflate(R.layout.dialog_password_success, null);
    }

    fun setOnDismissListener(onDismissListener: OnDismissListener) {
        this.onDismissListener = onDismissListener
    }

    /**
     * Holds the auto-dismiss timer subscription so that a tap can cancel it before it fires.
     */
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clAll = requireView().findViewById<ConstraintLayout>(R.id.clAll)
        clAll.clicksThrottleFirst().subscribe {
            // Cancelling the timer first stops it from dismissing again and calling the listener a
            // second time within the same second.
            disposable?.dispose()
            dismiss()
            onDismissListener?.onDismiss()
        }
        val tvTip = requireView().findViewById<TextView>(R.id.tvTip)
        tvTip.text = content
        // Clicks on the content area are consumed so they don't dismiss the dialog
        val clContent = requireView().findViewById<ConstraintLayout>(R.id.clContent)
        clContent.clicksThrottleFirst().subscribe {  }
        // Dismiss automatically after one second
        disposable = Observable.timer(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // The timer emits once, on the main thread, after one second; the listener
                        // runs after dismiss is requested. Closed by back or with its host, the
                        // dialog is no longer added and only the listener runs.
                        if (isAdded) dismiss()
                        onDismissListener?.onDismiss()
                    }
    }
}
