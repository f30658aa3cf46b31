/*
 * Gathers compile-time constants in one object: dotted or upper-case string identifiers, two
 * Chinese message texts, a numeric code kept as text, four Int values and a group of channel
 * labels. Because each is a const val, the compiler inlines its value wherever it is used, so
 * changing one means recompiling every caller.
 */
package com.evvilio.icar.utils

object Consts {
    const val WRONG_TIMESTAMP = "wrong.time"
    const val WRONG_TIME = "wrong.password"
    const val SP_App = "AppSp"
    const val SP_User = "UserSp"
    const val CHECKCONTENT = "CHECKCONTENT"
    const val CHECKVERSION = "CHECKVERSION"
    const val CHECKHASNEW = "CHECKHASNEW"
    const val CHECKFORCE = "CHECKFORCE"
    const val CHECKVISIBLE = "CHECKVISIBLE"
    const val LINK = "LINK"
    const val MOSAIC = "****"
    const val IsCheck = "isCheck"
    const val USER_PHONE = "login.user.phone"
    const val USER_PASSWORD = "login.password"
    const val CARNUMBER = "login.carnumber"
    const val HEAD = "login.head"
    const val NICK = "login.nick"
    const val IS_LOGIN = "login.is.login"
    const val BIND = "login.bind"
    const val CHECKDATE = "login.checkdatae"
    const val INSURANCEDATE = "login.insurancedate"
    const val FINGERPRINT = "finger.print"
    const val PRIVACY = "login.privacy"
    const val SIGN = "login.sign"
    const val VID = "login.vid"
    const val PHONE_INDEX_3 = 3
    const val PHONE_INDEX_4 = 4
    const val PHONE_INDEX_8 = 8
    const val PHONE_INDEX_9 = 9
    const val IS_FIRST = "isFirst"
    const val IS_START = "isStart"
    const val KEY = "login.key"
    const val VIN = "login.vin"
    const val LAST_LOGIN_PHONE="last.login.phone"
    const val LAST_CHANGE_CODE_TIME="last.change.code.time"
    const val LAST_LOGIN_CODE_TIME="last.login.code.time"
    /**
     * Chinese text meaning network error; the next constant means server error.
     */
    const val NETWORKTIP = "网络错误"
    const val SERVICEERRORTIP = "服务器出错"
    /**
     * Held as a String, so comparing it with an Int code needs a conversion first.
     */
    const val ERROR_TOKEN_CODE = "4001"
    const val ISLOCK = "is.lock"
    const val ISNOMRE = "ISNOMRE"
    const val ISSHOWNOMRE = "ISSHOWNOMRE"

    /**
     *渠道标识
     */
    const val Huawei = "Huawei"
    const val Vivo = "Vivo"
    const val Tencent = "Tencent"
    const val Baidu = "Baidu"
    const val Oppo = "Oppo"
    const val Xiaomi = "Xiaomi"
    /**
     * The only channel label whose value differs from its constant name.
     */
    const val Qh360 = "360"
    const val Alibaba = "Alibaba"
}
