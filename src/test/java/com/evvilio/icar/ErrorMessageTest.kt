/*
 * Checks that errorBlock turns each kind of failed request into its user-facing message: HTTP
 * status codes, a refused connection, and a plain exception whose message text names a socket
 * timeout.
 */
package com.evvilio.icar

import com.evrivik.baselibrary.baselib.http.errorBlock
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException

class ErrorMessageTest {
    /**
     * Builds a Retrofit HttpException for the given status with an empty body, so only the status
     * code differs between the cases.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(null, "")))

    @Test
    fun failedRequestsGetTheMessageOfTheirKind() {
        assertEquals("服务器异常，请稍后再试", errorBlock(http(500)))
        assertEquals("网络异常，请检查网络状态", errorBlock(http(504)))
        assertEquals("网络异常", errorBlock(http(403)))
        assertEquals("网络异常，请检查网络状态", errorBlock(ConnectException()))
        // A plain Exception carries the timeout class only in its message, so this case passes
        // only if errorBlock matches on the message text rather than on the exception's type.
        assertEquals("连接服务器超时", errorBlock(Exception("java.net.SocketTimeoutException: read")))
    }
}
