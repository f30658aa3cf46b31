/*
 * Fetches the status of the car with the given VIN and hands the service response, with both
 * callbacks, to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetCarStatusRequest(private val api: Api, private val vin: String,
                                  private val onSuccess: suspend CoroutineScope.(Any?) -> Unit,
                                  private val onError: suspend CoroutineScope.(Any?) -> Unit){
    /**
     * Being an operator invoke, an instance is run as request(), and its result is whatever
     * executeResponse returns.
     */
    suspend operator fun invoke(): Any? {
        val response = withContext(Dispatchers.IO) {
            api.service.getCarStatus(vin)
        }
        return executeResponse(response, onSuccess, onError)
    }
}
