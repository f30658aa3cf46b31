/*
 * Sends a control command for the car identified by vin on the IO dispatcher and routes the result
 * through executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 控制车辆接口
 *
 */
internal suspend fun Api.controlCarRequest(vin: String, type: Int, value: Int, onSuccess: (Int?, String?, Any?) -> Unit,
                                           onError: ((Int?, String?, Any?) -> Unit)? = null): Unit =
        withContext(Dispatchers.IO) {
            // type and value go to the service unchanged, with no range check here.
            service.controlCar(vin, type, value)
        }.executeResponse(onSuccess, onError)
