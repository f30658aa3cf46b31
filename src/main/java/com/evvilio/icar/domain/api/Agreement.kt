/*
 * Fetches the agreement data through service on the IO dispatcher, then hands the response and
 * both callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.AgreementResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协议
 */
suspend fun Api.agreement(
    onSuccess: suspend CoroutineScope.(t: AgreementResult?) -> Unit,
    onError: suspend (code: String?, message: String?) -> Unit
) {
    // An exception thrown here escapes to the caller and skips executeResponse and both callbacks.
    val response = withContext(Dispatchers.IO) { service.agreement() }
    return response.executeResponse(onSuccess, onError)
}
