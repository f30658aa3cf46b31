package com.evvilio.icar.domain.entity

/**
 * mobile, signature, userauth and userid are required; the remaining fields may be null.
 */
data class User(
    val avatar: String?,
    val email: String?,
    val license: String?,
    val mobile: String,
    val nickname: String?,
    val signature: String,
    val userauth: String,
    val userid: String,
    val vid: String?,
    val vin: String?,
    val bind_status: String?
)
