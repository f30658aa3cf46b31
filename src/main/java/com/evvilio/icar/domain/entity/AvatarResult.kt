/*
 * An immutable pair of an avatar string and an integer offset.
 */
package com.evvilio.icar.domain.entity

data class AvatarResult(val avatar: String, val offset: Int)
