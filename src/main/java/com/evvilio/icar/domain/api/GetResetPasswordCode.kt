/*
 * Requests a password-reset code for a mobile number by fetching on the IO dispatcher, then passes
 * the response and both callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetResetPasswordCode(private val api: Api, private val mobile: String,
                           private val onSuccess: suspend (Any?, Int) -> Unit, private val onError: suspend (code: Int, err: String?) -> Unit) {

    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            // The mobile number is sent exactly as given, with no validation here.
            api.service.getResetPasswordCode(mobile)
        }.executeResponse(onSuccess, onError)
}
