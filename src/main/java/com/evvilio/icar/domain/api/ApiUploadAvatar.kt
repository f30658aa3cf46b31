package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Unlike the other calls here, success delivers a String rather than an IUser.
 */
suspend fun Api.uploadAvatar(
    key: RequestBody, sign: RequestBody, version: RequestBody, noncestrBody: RequestBody,
    fileName: RequestBody, fileUuidName: RequestBody, contentLength: RequestBody,
    file: MultipartBody.Part,
    onSuccess: Function3<String, BaseResponse.Head, Progress, Unit>,
    onError: Function3<Exception?, BaseResponse.Head, Progress, Unit>
) = executeResponse(
    withContext(Dispatchers.IO) {
        // Seven RequestBody arguments share one type, so a swap still compiles; keep the service's
        // parameter order.
        service.uploadAvatar(key, sign, version, noncestrBody, fileName, fileUuidName, contentLength, file)
    }, onSuccess, onError
)
