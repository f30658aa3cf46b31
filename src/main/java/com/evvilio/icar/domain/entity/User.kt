/*
 * Describes the signed-in user and their bound vehicle; saveUserInfo copies selected fields into
 * sp under keys prefixed with login.
 */
package com.evvilio.icar.domain.entity

import com.evrivik.baselibrary.baselib.utils.ext.sp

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

/**
 * Saves userauth, signature, mobile, vin, bind status, nickname and avatar; email, license, userid
 * and vid are not saved.
 */
fun saveUserInfo(user: User) {
    sp.put("login.key", user.userauth)
    sp.put("login.sign", user.signature)
    sp.put("login.user.phone", user.mobile)
    //车辆信息
    sp.put("login.vin", user.vin)
    sp.put("login.bind", user.bind_status)
    //昵称头像
    sp.put("login.nick", user.nickname)
    sp.put("login.head", user.avatar)
}
