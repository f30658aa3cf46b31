/*
 * An immutable alarm value whose equality compares all five fields together.
 */
package com.evvilio.icar.domain.entity

data class Alarm(val completed: Boolean, val desc: String, val time: Long, val title: String, val type: String)
