/*
 * A one-method callback, so Java callers can pass a lambda for it.
 */
package com.evvilio.icar.view.dialog

/**
 * Called by PrivacyDialog when the user taps "同意".
 */
interface OnAgreeListener {
    fun onAgree()
}
