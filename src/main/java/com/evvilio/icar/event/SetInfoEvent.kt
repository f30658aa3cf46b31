/*
 * Wraps a single Int index, compared, hashed and copied by value.
 */
package com.evvilio.icar.event

data class SetInfoEvent(
    val index: Int
)
