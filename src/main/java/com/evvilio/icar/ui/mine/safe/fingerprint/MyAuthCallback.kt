/*
 * Fingerprint authentication callback that forwards each outcome to a Handler, so the screen can
 * react on the handler's thread. With a null handler, every result is dropped.
 */
package com.evvilio.icar.ui.mine.safe.fingerprint

import android.os.Handler
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

/**
 * Passes each fingerprint result to the handler as a message: what 100 succeeded, 101 not
 * recognised, 102 error (arg1 error id, obj its text), 103 help (arg1 help id, obj its text).
 */
class MyAuthCallback(private val handler: Handler?) : FingerprintManagerCompat.AuthenticationCallback() {

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        // Only the fact of success is sent; the result, including its CryptoObject, is not
        // forwarded.
        handler?.obtainMessage(MSG_AUTH_SUCCESS)?.sendToTarget()
    }

    override fun onAuthenticationFailed() {
        handler?.obtainMessage(MSG_AUTH_FAILED)?.sendToTarget()
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        // arg2 is always 0.
        handler?.obtainMessage(MSG_AUTH_ERROR, errMsgId, 0, errString)?.sendToTarget()
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        handler?.obtainMessage(MSG_AUTH_HELP, helpMsgId, 0, helpString)?.sendToTarget()
    }

    companion object {
        const val MSG_AUTH_SUCCESS = 100
        const val MSG_AUTH_FAILED = 101
        const val MSG_AUTH_ERROR = 102
        const val MSG_AUTH_HELP = 103
    }
}
