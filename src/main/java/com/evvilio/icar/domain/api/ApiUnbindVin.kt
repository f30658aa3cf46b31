/*
 * Sends the vin, mobile and code to the unbind service on the IO dispatcher, then gives the reply
 * and both callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both callbacks are typed Any?, so no structured payload reaches them.
 */
suspend fun Api.unbindVin(
    vin: String,
    mobile: String,
    code: String,
    onSuccess: suspend CoroutineScope.(Any?) -> Unit,
    onError: suspend CoroutineScope.(Result.Error<Any?>) -> Unit
) = executeResponse(
    withContext(Dispatchers.IO) {
        service.unbindVin(vin, mobile, code)
    }, onSuccess, onError
)
