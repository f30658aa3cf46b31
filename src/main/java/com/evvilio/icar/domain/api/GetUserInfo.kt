/*
 * Fetches the current user's info with no arguments, and hands the response and both callbacks to
 * executeResponse, where onSuccess takes a possibly null User.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetUserInfo(private val api: Api,
                  private val onSuccess: suspend (User?, Int) -> Unit, private val onError: suspend (code: Int, err: String?) -> Unit) {

    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            // Only this service call runs on the IO dispatcher.
            api.service.getUserInfo()
        }.executeResponse(onSuccess, onError)
}
