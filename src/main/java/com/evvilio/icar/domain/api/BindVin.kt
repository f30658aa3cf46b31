/*
 * Binds a vehicle by sending the vin, the plate number and four document strings to service on the
 * IO dispatcher, then passing the response and callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/***
 *  绑定车辆
 */
suspend fun Api.bindVin(
    vin: String,
    plateNumber: String,
    idFront: String,
    idBack: String,
    license: String,
    invoice: String,
    onSuccess: suspend CoroutineScope.(t: User?) -> Unit,
    onError: suspend (code: String?, message: String?) -> Unit
) {
    // The arguments are passed by position in this order without checks, so empty strings go
    // through unchanged.
    val response = withContext(Dispatchers.IO) { service.bindVin(vin,plateNumber,idFront,idBack,license,invoice) }
    return response.executeResponse(onSuccess, onError)
}
