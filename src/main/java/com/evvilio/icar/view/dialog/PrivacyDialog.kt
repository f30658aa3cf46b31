/*
 * Shows a full-screen privacy consent dialog whose body text embeds a tappable policy title that
 * opens PrivacyActivity. Declining dismisses the dialog and terminates the app. Agreeing dismisses
 * it and then calls the optional OnAgreeListener. Because the dialog is cancelable, a back press
 * closes it without taking either path.
 */
package com.evvilio.icar.view.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.AppUtils
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evvilio.icar.R
import com.evvilio.icar.ui.mine.about.PrivacyActivity

import io.reactivex.disposables.Disposable

import org.jetbrains.anko.startActivity

import kotlin.system.exitProcess

class PrivacyDialog : DialogFragment() {
    /**
     * Set through setOnAgreeListener; when it is null, agreeing only dismisses the dialog.
     */
    private var onAgreeListener:OnAgreeListener?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog)
        isCancelable = true
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes = window.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated with a null root, so the window size set in onStart governs the layout.
        return inflater.inflate(R.layout.dialog_privacy, null)
    }

    fun setOnAgreeListener(onAgreeListener: OnAgreeListener) {
        this.onAgreeListener = onAgreeListener
    }
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val builder = SpannableStringBuilder()
        builder.append("请你务必审慎阅读、充分理解“隐私政策和服务协议”各条款，包括但不限于：为了向你提供服务，我们需要收集你的设备信息、定位信息等。你可以在“设置”中查看、变更个人信息并管理你的授权。\n你可以阅读")
        // Clickable link that opens the privacy policy page
        val privacy = SpannableString("《隐私政策和服务协议》")
        privacy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Uses the fragment's context, which is null once the fragment is detached; the
                // safe call then skips opening the page.
                context?.startActivity<PrivacyActivity>()
            }
        }, 0, privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(privacy)
        builder.append("了解详细信息。如你同意，请点“同意”开始接受我们的服务。")
        val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan, so
        // the policy link would do nothing.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = builder

        // Declining the policy closes the app
        val tvCancel = requireView().findViewById<TextView>(R.id.tvCancel)
        tvCancel.clicksThrottleFirst().subscribe {
            dismiss()
            AppUtils.exitApp()
            // exitProcess(0) ends the process with status 0, so no code after this line runs.
            exitProcess(0)
        }
        val tvAgree = requireView().findViewById<TextView>(R.id.tvAgree)
        tvAgree.clicksThrottleFirst().subscribe {
            dismiss()
            onAgreeListener?.onAgree()
        }
    }
}
