/*
 * Requests a login code for a mobile number: the service call runs on the IO dispatcher, then
 * executeResponse receives the response plus both callbacks and its result is returned.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * mobile is passed to the service exactly as given, with no formatting.
 */
internal class GetLoginCodeRequest(private val api:Api,private val mobile:String,
                                   private val onSuccess: suspend CoroutineScope.(Any?) -> Unit,
                                   private val onError: suspend CoroutineScope.(Any?) -> Unit){
    suspend operator fun invoke(): Any? {
        val response = withContext(Dispatchers.IO) {
            api.service.getLoginCode(mobile)
        }
        return executeResponse(response, onSuccess, onError)
    }
}
