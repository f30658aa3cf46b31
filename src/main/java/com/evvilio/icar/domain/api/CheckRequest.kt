/*
 * Checks a vehicle by vin via the service on the IO dispatcher, then passes the result and
 * callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按车架号检查车辆接口
 */
internal suspend fun Api.checkRequest(vin:String,onSuccess: (Int?, String?, Any?) -> Unit,
                                               onError: ((Int?, String?, Any?) -> Unit)? = null): Unit =
        withContext(Dispatchers.IO) {
            // executeResponse runs only after this call has finished.
            service.check(vin)
        }.executeResponse(onSuccess, onError)
