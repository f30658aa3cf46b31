package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Api.updateCarInfo(
    vin: String,
    plateNumber: String,
    insuranceDate: String,
    examineDate: String,
    onSuccess: Function3<IUser, BaseResponse.Head, Progress, Unit>,
    onError: Function3<Exception?, BaseResponse.Head, Progress, Unit>
) = executeResponse(
    withContext(Dispatchers.IO) {
        // Dates pass through as given strings, unparsed; all four are Strings, so swapped
        // arguments still compile.
        service.updateCarInfo(vin, plateNumber, insuranceDate, examineDate)
    }, onSuccess, onError
)
