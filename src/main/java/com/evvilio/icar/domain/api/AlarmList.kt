/*
 * Fetches the alarm list for one vin on the IO dispatcher, then hands the response and both
 * callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.Alarm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 告警列表
 */
suspend fun Api.alarmList(
    vin:String,
    onSuccess: suspend CoroutineScope.(t: List<Alarm>?) -> Unit,
    onError: suspend (code: String?, message: String?) -> Unit
) {
    val response = withContext(Dispatchers.IO) { service.alarmList(vin) }
    // This runs after withContext returns, so it is back on the caller's dispatcher rather than
    // IO.
    return response.executeResponse(onSuccess, onError)
}
