/*
 * Wraps a nullable result string; null is an allowed, expected value here.
 */
package com.evvilio.icar.event

data class ScanResultEvent(
    val result: String?
)
