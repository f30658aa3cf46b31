/*
 * Uploads an avatar as a multipart request: seven RequestBody form fields and one file part go to
 * the service on the IO dispatcher, and the reply goes with both callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.UploadAvatarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Unlike the other calls here, success delivers an UploadAvatarResult rather than a User.
 */
suspend fun Api.uploadAvatar(
    key: RequestBody, sign: RequestBody, version: RequestBody, noncestrBody: RequestBody,
    fileName: RequestBody, fileUuidName: RequestBody, contentLength: RequestBody,
    file: MultipartBody.Part,
    onSuccess: suspend CoroutineScope.(UploadAvatarResult?) -> Unit,
    onError: suspend CoroutineScope.(Result.Error<UploadAvatarResult?>) -> Unit
) = executeResponse(
    withContext(Dispatchers.IO) {
        // Arguments are forwarded by position, so the service method must take them in this same
        // order; swapping two RequestBody values would still compile.
        service.uploadAvatar(key, sign, version, noncestrBody, fileName, fileUuidName, contentLength, file)
    }, onSuccess, onError
)
