/*
 * A frameless dialog fragment docked at the bottom, full width, dimming what lies behind, with
 * rows for the camera, the gallery and cancel. The window is styled in onStart, because the
 * dialog's window exists by then. Each row's clicks are throttled, and each row dismisses the
 * sheet before it calls the listener.
 */
package com.evvilio.icar.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R

/**
 * Bottom sheet offering the camera or the gallery. One instance is kept by its caller and shown
 * again for every pick; the choice is reported through OnChooseListener after the sheet closes.
 */
class ChoosePicDialogFragment : DialogFragment() {

    /**
     * Null until set; the rows then only close the sheet.
     */
    private var onChooseListener: OnChooseListener? = null

    fun setOnChooseListener(onChooseListener: OnChooseListener) {
        this.onChooseListener = onChooseListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default theme for the frameless style.
        setStyle(STYLE_NO_FRAME, 0)
        // Back closes the sheet without calling the listener, and so does a tap outside once
        // onStart enables it.
        isCancelable = true
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.let { window ->
            window.attributes = window.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                dimAmount = 0.5f
            }
            // dimAmount only takes effect while FLAG_DIM_BEHIND is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_choose_pic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throttled clicks, as described for tapUntil in AppTest, keep a quick double tap from
        // opening the camera or gallery twice.
        view.findViewById<TextView>(R.id.tvTakePhoto).clicksThrottleFirst().subscribe {
            // The sheet is dismissed first, so it is already closing when the chosen source opens,
            // and the next show starts from a dismissed state.
            dismiss()
            onChooseListener?.onTakeChoose()
        }
        view.findViewById<TextView>(R.id.tvAlbum).clicksThrottleFirst().subscribe {
            dismiss()
            onChooseListener?.onAlbumChoose()
        }
        view.findViewById<TextView>(R.id.tvCancel).clicksThrottleFirst().subscribe {
            dismiss()
        }
    }
}
