/*
 * Loads bind info through service off the caller's dispatcher, then routes the response and both
 * callbacks through executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.BindInfoResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 绑定信息
 */
suspend fun Api.bindInfo(
    onSuccess: suspend CoroutineScope.(t: BindInfoResult?) -> Unit,
    onError: suspend (code: String?, message: String?) -> Unit
) {
    // The caller suspends until this call finishes on the IO dispatcher.
    val response = withContext(Dispatchers.IO) { service.bindInfo() }
    return response.executeResponse(onSuccess, onError)
}
