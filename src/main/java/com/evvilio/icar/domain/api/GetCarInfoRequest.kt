/*
 * Fetches the car list via the service on the IO dispatcher, then hands the result and callbacks
 * to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取用户车辆信息接口
 *
 */
internal suspend fun Api.getCarInfoRequest(onSuccess: (Int?, String?, Any?) -> Unit,
                                           onError: ((Int?, String?, Any?) -> Unit)? = null): Unit =
        withContext(Dispatchers.IO) {
            // Only onSuccess is required, and onError defaults to null.
            service.getCarList()
        }.executeResponse(onSuccess, onError)
