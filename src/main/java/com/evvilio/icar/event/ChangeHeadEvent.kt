/*
 * Data class wrapping one non-null url string; instances compare by that value.
 */
package com.evvilio.icar.event

data class ChangeHeadEvent(
    val url: String
)
