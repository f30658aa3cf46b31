/*
 * Provides helpers for consuming request outcomes. handleResult runs the callback that matches a
 * Result and returns the data or null. errorBlock turns a thrown exception into a user-facing
 * message chosen by exception type and HTTP status.
 */
package com.evrivik.baselibrary.baselib.http

import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.HttpException

suspend fun <T> handleResult(
        result: Result<T>,
        onSuccess: (suspend (data: T) -> Unit)? = null,
        onError: (suspend (error: Result.Error<T>) -> Unit)? = null
): T? {
    // A null return can mean either an error or a successful null payload, so callers must use the
    // callbacks to tell them apart.
    return when (result) {
        is Result.Success -> result.data.apply {
            onSuccess?.invoke(result.data)
        }
        is Result.Error -> {
            onError?.invoke(result)
            null
        }
    }
}


fun errorBlock(e: Throwable): String {
    var errorMsg = "网络异常"
    if (e is HttpException) {
        val code = e.code()
        errorMsg = when (code) {
            // Example: code 500 gives the server-error text, 504 gives the check-network text, and
            // 401 falls through to the generic text.
            502, 404, 500 -> {
                "服务器异常，请稍后再试"
            }
            504 ->{
                "网络异常，请检查网络状态"
            }
            else -> {
                "网络异常"
            }
        }
    }
    else if (e is ConnectException || e is SocketTimeoutException) {
        errorMsg = "网络异常，请检查网络状态"
    } else if (e is Exception) {
        // A null message keeps the default generic text.
        val message = e.message
        if (message != null) {
            errorMsg = when {
                message.startsWith("java.net.SocketTimeoutException") -> {
                    "连接服务器超时"
                }
                message.endsWith("No address associated with hostname") -> {
                    "网络异常，请检查网络状态"
                }
                else -> {
                    "网络异常"
                }
            }
        }

    }
    return errorMsg
}
