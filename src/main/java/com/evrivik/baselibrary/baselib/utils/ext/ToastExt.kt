/*
 * Shows a toast for a non-empty message, either at the default position or centered. Null or empty
 * text shows nothing, and the length defaults to Toast.LENGTH_SHORT.
 */
package com.evrivik.baselibrary.baselib.utils.ext

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * toast
 */
fun Context.toast(string: String?, length: Int = Toast.LENGTH_SHORT) {
    if (string.isNullOrEmpty()) {
        return
    } else {
        Toast.makeText(this, string, length).show()
    }
}

/**
 * toast
 */
fun Context.toastCenter(string: String?, length: Int = Toast.LENGTH_SHORT) {
    if (string.isNullOrEmpty()) {
        return
    } else {
        val toast = Toast.makeText(this, string, length)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
