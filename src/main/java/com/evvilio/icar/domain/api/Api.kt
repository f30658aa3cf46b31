package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.UploadResult
import com.evvilio.icar.domain.entity.VersionResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Wraps ApiService calls. Each request runs on Dispatchers.IO, and its response goes to
 * executeResponse together with the optional callbacks.
 */
class Api(private val service: ApiService) {

    suspend fun uploadPic(
        key: RequestBody,
        sign: RequestBody,
        version: RequestBody,
        noncestrBody: RequestBody,
        fileName: RequestBody,
        fileUuidName: RequestBody,
        contentLength: RequestBody,
        file: MultipartBody.Part,
        onSuccess: (suspend (data: UploadResult?) -> Unit)? = null,
        onError: (suspend (msg: Any?) -> Unit)? = null
    ): NetResult<UploadResult> {
        // The argument is evaluated first, so the request finishes on Dispatchers.IO before
        // executeResponse runs on the caller's context. An exception from the service call leaves
        // here without reaching executeResponse.
        return executeResponse(withContext(Dispatchers.IO) {
            service.uploadPic(
                key,
                sign,
                version,
                noncestrBody,
                fileName,
                fileUuidName,
                contentLength,
                file
            )
        }, onSuccess, onError)
    }

    /**
     * ***********公共接口*********
     */

    suspend fun version(
        onSuccess: (suspend (data: VersionResult?) -> Unit)? = null,
        onError: (suspend (String) -> Unit)? = null
    ): NetResult<VersionResult> {
        return executeResponse(withContext(Dispatchers.IO) { service.version() }, onSuccess, onError)
    }

}
