/*
 * Changes the nickname via the service on the IO dispatcher, then passes the result and both
 * callbacks to executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 修改用户昵称接口
 */
internal suspend fun Api.changeNicknameRequest(name: String, onSuccess: (Int?, String?, Any?) -> Unit,
                                               onError: ((Int?, String?, Any?) -> Unit)? = null): Unit =
        withContext(Dispatchers.IO) {
            // The caller stays suspended until this call returns, and onError stays null unless
            // one is passed.
            service.changeNickname(name)
        }.executeResponse(onSuccess, onError)
