/*
 * A one-method callback with no arguments, so Java callers can pass a lambda.
 */
package com.evvilio.icar.view.dialog

/**
 * Called by PasswordSuccessDialog after it dismisses itself.
 */
interface OnDismissListener {
    fun onDismiss()
}
