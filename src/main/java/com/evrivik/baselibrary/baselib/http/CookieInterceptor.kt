/*
 * OkHttp interceptor that attaches the stored cookie to every request. For requests whose path
 * contains authenticate, it saves the returned MEMBER-APP-SESSION cookie for later calls.
 */
package com.evrivik.baselibrary.baselib.http

import com.evrivik.baselibrary.baselib.utils.LibConsts
import com.evrivik.baselibrary.baselib.utils.ext.sp
import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
                .newBuilder()
                .header("Cookie", sp.getString(LibConsts.LOGIN_USER_TOKEN, ""))
                .build()

        val response = chain.proceed(request)
        //得到response的Cookie
        val url = request.url()
        val isLoginRequest = url.url().path.contains("authenticate")// 如果是登录的请求，直接保存当前的token
        if (isLoginRequest) {
            val cookies = response.headers().values("Set-Cookie")
            if (cookies.isNotEmpty()) { // 只保存包含MEMBER-APP-SESSION的Cookie
                for (cookie in cookies) {
                    // If several cookies match, each one overwrites the previous, so the last is
                    // kept. The whole Set-Cookie value, attributes included, is stored.
                    if (cookie != null && cookie.contains("MEMBER-APP-SESSION")) {
                        sp.put(LibConsts.LOGIN_USER_TOKEN, cookie)
                    }
                }
            }
        }

        return response
    }

}
