/*
 * Requests an unbind code for a mobile number, and each invocation repeats the same request with
 * the constructor's arguments.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetUnbindCode(private val api: Api, private val mobile: String,
                    private val onSuccess: suspend (Any?, Int) -> Unit, private val onError: suspend (code: Int, err: String?) -> Unit) {

    /**
     * executeResponse runs after withContext returns, so it runs in the caller's context rather
     * than on IO.
     */
    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            api.service.getUnbindCode(mobile)
        }.executeResponse(onSuccess, onError)
}
