package com.evvilio.icar.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.evvilio.icar.MainApplication
import com.evvilio.icar.R

/**
 * Runs work only when bindStatus() returns 2. Any other status shows a toast and skips work. If the
 * fragment has no context, nothing is shown and work still does not run.
 */
fun Fragment.checkBeforeClick(work:()->Unit) {
    // 2 = vehicle bound and verified
    if (MainApplication.bindStatus() != 2) {
        val toastString = when (MainApplication.bindStatus()) {
            0 -> "请先绑定车辆"
            1 -> "资料审核中，请耐心等待审核"
            3 -> "资料审核失败，请重新上传资料"
            else -> ""
        }
        context?.let {
            val toast = Toast.makeText(it, toastString, Toast.LENGTH_SHORT)
            toast.show()
        }
    }else
        work.invoke()
}

/**
 * This is the same gate as the Fragment version, but it goes through toastCenterU. An unmatched
 * status gives an empty string, which shows nothing.
 */
fun Activity.checkBeforeClick(work:()->Unit) {
    if (MainApplication.bindStatus() != 2) {
       val toastString = when (MainApplication.bindStatus()) {
            0 -> "请先绑定车辆"
            1 -> "资料审核中，请耐心等待"
            3 -> "资料审核失败"
            else -> ""
        }
        toastCenterU(toastString)
    }else
        work.invoke()
}

fun Context.toastCenterU(info: String?) {
    if (info.isNullOrEmpty()) {
        return
    }

    val view = LayoutInflater.from(this).inflate(R.layout.toast_normal, null)
    val tv = view.findViewById<TextView>(R.id.toast_normal_text)
    tv.text = info
    ToastU.setGravity(Gravity.CENTER, 0, 0)
    // Text under 8 characters gets the short duration. For example, 5 characters gives short and
    // 10 gives long.
    ToastU.show(view, if(info.length<8)  Toast.LENGTH_SHORT else Toast.LENGTH_LONG, this)
}
