/*
 * Sends the plate number and the insurance and examine dates for a vin on the IO dispatcher, then
 * passes the reply and callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Api.updateCarInfo(
    vin: String,
    plateNumber: String,
    insuranceDate: String,
    examineDate: String,
    onSuccess: suspend CoroutineScope.(User?) -> Unit,
    onError: suspend CoroutineScope.(Result.Error<User?>) -> Unit
) = executeResponse(
    withContext(Dispatchers.IO) {
        // Both dates are passed on as plain strings, and this code does not format or check them.
        service.updateCarInfo(vin, plateNumber, insuranceDate, examineDate)
    }, onSuccess, onError
)
