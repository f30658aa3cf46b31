/*
 * A frameless tip dialog whose text is chosen by type and which closes on a tap or after two
 * seconds, whichever comes first. The timer's Disposable is shared between the steps: a tap
 * disposes it before dismissing, and onDestroyView disposes it so it cannot fire once the view is
 * gone.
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

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Tip shown after a remote control command succeeded. type is RemoteControlFragment's
 * currentAction: 0 lock, 1 unlock, 2 close windows, 3 find car (lights flash).
 */
class ControlTipDialog(val type: Int = 0) : DialogFragment() {

    /**
     * Set in onViewCreated and null before then, which the ?. calls allow.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
        isCancelable = true
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_control_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any type outside 0 to 3 falls back to a generic text.
        view.findViewById<TextView>(R.id.tvTip).text = when (type) {
            0 -> "车门已上锁"
            1 -> "车门已解锁"
            2 -> "车窗已关闭"
            3 -> "车灯正在闪烁，请注意查看"
            else -> "指令已执行"
        }
        // A tap on the tip closes it at once; otherwise it closes itself after two seconds.
        view.clicksThrottleFirst().subscribe {
            disposable?.dispose()
            // The state-loss variant lets the dismiss go through even after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
        // The timer emits on RxJava's computation scheduler, so observeOn moves the dismiss to the
        // main thread.
        disposable = Observable.timer(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // isAdded skips the dismiss if the fragment was removed before the timer fired.
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
            }
    }

    override fun onDestroyView() {
        // This also stops a pending timer when the dialog is closed by back or a tap outside.
        disposable?.dispose()
        super.onDestroyView()
    }
}
