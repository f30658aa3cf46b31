/*
 * Runs the sign-in service request on the IO dispatcher, then passes its result and both callbacks
 * to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Api.signIn(
    mobile: String,
    code: String,
    onSuccess: suspend CoroutineScope.(User?) -> Unit,
    onError: suspend CoroutineScope.(Result.Error<User?>) -> Unit
) = executeResponse(
    withContext(Dispatchers.IO) {
        // This completes before executeResponse is even called, because its result is that call's
        // first argument.
        service.signIn(mobile, code)
    }, onSuccess, onError
)
