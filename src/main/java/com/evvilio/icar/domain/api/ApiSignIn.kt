package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Api.signIn(
    mobile: String,
    code: String,
    onSuccess: Function3<IUser, BaseResponse.Head, Progress, Unit>,
    onError: Function3<Exception?, BaseResponse.Head, Progress, Unit>
) = executeResponse(
    withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher, and the response is complete before executeResponse is
        // called.
        service.signIn(mobile, code)
    }, onSuccess, onError
)
