package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Api.unbindVin(
    vin: String,
    mobile: String,
    code: String,
    onSuccess: Function3<IUser, BaseResponse.Head, Progress, Unit>,
    onError: Function3<Exception?, BaseResponse.Head, Progress, Unit>
) = executeResponse(
    withContext(Dispatchers.IO) {
        // All three are Strings, so swapped arguments still compile; keep the service's parameter
        // order.
        service.unbindVin(vin, mobile, code)
    }, onSuccess, onError
)
