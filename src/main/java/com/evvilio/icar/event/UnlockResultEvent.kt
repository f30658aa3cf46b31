/*
 * Exposes read-only isSuccess, false when omitted; equality stays identity-based.
 */
package com.evvilio.icar.event

class UnlockResultEvent(val isSuccess: Boolean = false)
