/*
 * Holds a nullable result string, so any reader must handle null.
 */
package com.evvilio.icar.event

data class NickNameEvent(
    val result: String?
)
