/*
 * Holds the avatar value and offset returned by an avatar upload.
 */
package com.evvilio.icar.domain.entity

data class UploadAvatarResult(
    val avatar: String,
    val offset: Int
)
