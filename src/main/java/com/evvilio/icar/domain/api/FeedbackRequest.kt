/*
 * Submits feedback text via the service on the IO dispatcher, then passes the result and both
 * callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 意见反馈接口
 *
 */
internal suspend fun Api.feedbackRequest(content: String, onSuccess: (Int?, String?, Any?) -> Unit,
                                         onError: ((Int?, String?, Any?) -> Unit)? = null): Unit =
        withContext(Dispatchers.IO) {
            // content is sent as given, with no empty-string check here.
            service.feedback(content)
        }.executeResponse(onSuccess, onError)
