/*
 * Names of shared preference files, a token key, the external data folder name used by
 * getPrivateDataStorageDir, WeChat payment settings and error messages.
 */
package com.evrivik.baselibrary.baselib.utils

object LibConsts {
    const val SP_App = "AppSp"
    const val SP_User = "UserSp"
    const val PACKAGE_VALUE = "Sign=WXPay"
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    const val WE_CHAT_SECRET = "YOUR_WECHAT_SECRET"
    const val LOGIN_USER_TOKEN = "login.user.token"
    const val APPDATADIR = "AppData"
    const val NETWORKTIP = "网络错误"
    const val SERVICEERRORTIP = "服务器出错"
}
