/*
 * Wraps one non-null num string; data class compares instances by it.
 */
package com.evvilio.icar.event

data class RefreshCarNumEvent(
    val num: String
)
