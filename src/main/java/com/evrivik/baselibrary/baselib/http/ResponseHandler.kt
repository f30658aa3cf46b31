/*
 * Helpers that turn a server reply into a Result and run success or error callbacks, plus a
 * wrapper that turns a thrown exception into a Result.Error. The three extension forms all go
 * through the main executeResponse. It compares the status text with SUCCESS_CODE, posts a
 * TokenErrorEvent for TOKEN_ERROR_CODE, and builds the error from the reply's message, status and
 * data.
 */
package com.evrivik.baselibrary.baselib.http

import com.evrivik.baselibrary.baselib.utils.LibConsts
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import org.greenrobot.eventbus.EventBus

/**
 * Status of a successful reply.
 */
const val SUCCESS_CODE = "1"

/**
 * Status of a reply whose login key is no longer valid.
 */
const val TOKEN_ERROR_CODE = "4001"

/**
 * Turns a reply into a Result and awaits the matching callback. A token error also posts
 * TokenErrorEvent before onError runs.
 */
suspend fun <T> executeResponse(
    response: CommonResponse<out T>,
    onSuccess: (suspend CoroutineScope.(T) -> Unit)? = null,
    onError: (suspend CoroutineScope.(Result.Error<T>) -> Unit)? = null
): Result<T> = coroutineScope {
    // The status is compared as text, so only exactly "1" counts as success.
    if (response.status == SUCCESS_CODE) {
        onSuccess?.invoke(this, response.data)
        Result.Success(response.data)
    } else {
        if (response.status == TOKEN_ERROR_CODE) {
            EventBus.getDefault().post(TokenErrorEvent())
        }
        // Code example: status "4001" gives 4001, while a null or non-numeric status such as "E1"
        // gives -1. A missing message falls back to LibConsts.SERVICEERRORTIP, and the data is
        // passed on even on error.
        val error = Result.Error<T>(
            response.message ?: LibConsts.SERVICEERRORTIP,
            response.status?.toIntOrNull() ?: -1,
            response.data
        )
        // onError runs inside this coroutineScope, so any coroutines it starts finish before the
        // Result is returned.
        onError?.invoke(this, error)
        error
    }
}

/**
 * The other call forms of the domain/api wrappers; each delegates to executeResponse above. The Int
 * or String code handed on is the reply's status, or on error Result.Error's code.
 */
@JvmName("executeResponseStatusMessage") suspend fun <T> CommonResponse<out T>.executeResponse(
    onSuccess: suspend CoroutineScope.(T) -> Unit, onError: suspend (code: String?, message: String?) -> Unit
) { executeResponse(this, onSuccess) { onError(status, it.errorMsg) } }

@JvmName("executeResponseCodeMessageData") suspend fun <T> CommonResponse<out T>.executeResponse(
    onSuccess: (Int?, String?, Any?) -> Unit, onError: ((Int?, String?, Any?) -> Unit)? = null
) { executeResponse(this, { onSuccess(status.toIntOrNull(), message, it) }) { onError?.invoke(it.code, it.errorMsg, it.data) } }

/**
 * Unlike the other two forms, this one returns the Result. A non-numeric status reaches onSuccess
 * as -1.
 */
@JvmName("executeResponseDataCode") suspend fun <T> CommonResponse<out T>.executeResponse(
    onSuccess: suspend (T, Int) -> Unit, onError: suspend (code: Int, err: String?) -> Unit
) = executeResponse(this, { onSuccess(it, status.toIntOrNull() ?: -1) }) { onError(it.code, it.errorMsg) }

/**
 * Runs call; an exception becomes a Result.Error carrying errorMessage, or else the text
 * errorBlock gives for it, and onError is awaited with it.
 */
suspend fun <T> safeApiCall(
    call: suspend () -> Result<T>,
    errorMessage: String? = null,
    onError: (suspend CoroutineScope.(Result.Error<T>) -> Unit)? = null
): Result<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        // Cancellation is passed through instead of being turned into an error.
        throw e
    } catch (e: Exception) {
        val error = Result.Error<T>(errorMessage ?: errorBlock(e))
        // The wrapping coroutineScope gives onError its receiver and waits for anything it
        // launches.
        coroutineScope { onError?.invoke(this, error) }
        error
    }
}
