/*
 * Carries a single Int index; data class gives value equality and copy.
 */
package com.evvilio.icar.event

data class HomeNavEvent(
    val index: Int
)
