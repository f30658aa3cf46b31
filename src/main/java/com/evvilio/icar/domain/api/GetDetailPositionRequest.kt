/*
 * Requests detailed positions of one VIN between startTime and endTime; the service call runs on
 * the IO dispatcher and the response, with both callbacks, goes to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * startTime and endTime are forwarded unchanged and in that order, and no range or unit check
 * happens in this class.
 */
internal class GetDetailPositionRequest(private val api: Api,
                                        private val vin: String,
                                        private val startTime: Long,
                                        private val endTime: Long,
                                        private val onSuccess: suspend CoroutineScope.(Any?) -> Unit,
                                        private val onError: suspend CoroutineScope.(Any?) -> Unit){
    suspend operator fun invoke(): Any? {
        val response = withContext(Dispatchers.IO) {
            api.service.getDetailPosition(vin, startTime, endTime)
        }
        return executeResponse(response, onSuccess, onError)
    }
}
