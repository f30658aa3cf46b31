/*
 * Holds a mutable Boolean on, false unless given; equality and hashCode follow its current value.
 */
package com.evvilio.icar.event

data class PrivacyEvent(
    var on: Boolean = false
)
