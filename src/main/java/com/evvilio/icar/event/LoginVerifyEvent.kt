/*
 * Pairs a required phone string with a Long leftTime; instances compare by both.
 */
package com.evvilio.icar.event

data class LoginVerifyEvent(
    val phone: String,
    val leftTime: Long
)
