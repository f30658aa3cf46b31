/*
 * Submits a mobile number together with its received code for password-reset verification, running
 * the call on IO, then passes the response and both callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResetPasswordVerify(private val api: Api, private val mobile: String, private val code: String,
                          private val onSuccess: suspend (Any?, Int) -> Unit, private val onError: suspend (code: Int, err: String?) -> Unit) {

    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            // The mobile number and code are passed to the service in this order, unchanged.
            api.service.resetPasswordVerify(mobile, code)
        }.executeResponse(onSuccess, onError)
}
