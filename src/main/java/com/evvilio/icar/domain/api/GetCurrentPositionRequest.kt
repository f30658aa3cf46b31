/*
 * Fetches the current position for one VIN, running the service call on the IO dispatcher and
 * passing its response and both callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetCurrentPositionRequest(private val api: Api, private val vin: String,
                                  private val onSuccess: suspend CoroutineScope.(Any?) -> Unit,
                                  private val onError: suspend CoroutineScope.(Any?) -> Unit){
    suspend operator fun invoke(): Any? {
        // withContext suspends the caller until the call returns, then resumes on the caller's own
        // dispatcher.
        val response = withContext(Dispatchers.IO) {
            api.service.getCurrentPosition(vin)
        }
        return executeResponse(response, onSuccess, onError)
    }
}
