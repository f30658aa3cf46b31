/*
 * Holds the id and offset returned by an upload.
 */
package com.evvilio.icar.domain.entity

data class UploadResult(
    val id: String,
    val offset: Int
)
