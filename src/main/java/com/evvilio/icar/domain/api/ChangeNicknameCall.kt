/*
 * Sends a new nickname through service on the IO dispatcher, then passes the response and
 * callbacks to executeResponse; the success callback receives an untyped Any? result.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 修改昵称
 */
suspend fun Api.changeNickname(
    name: String,
    onSuccess: suspend CoroutineScope.(t: Any?) -> Unit,
    onError: suspend (code: String?, message: String?) -> Unit
) {
    val response = withContext(Dispatchers.IO) { service.changeNickname(name) }
    // The declared return type is Unit, so the caller gets no value back here.
    return response.executeResponse(onSuccess, onError)
}
