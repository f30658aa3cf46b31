/*
 * Sealed outcome of a request. Success carries data, while Error carries a message, a code that
 * defaults to -1, and optional data.
 */
package com.evrivik.baselibrary.baselib.http

sealed class Result<out T> {
    //请求成功
    data class Success<out T>(val data: T) : Result<T>()
    //请求失败
    data class Error<out T>(val errorMsg: String, val code:Int =-1, var data: @UnsafeVariance T? = null) : Result<T>()

    override fun toString(): String {
        return when (this) {
            is Success<T> -> "Success[data=$data]"
            is Error -> "Error[exception=$errorMsg data=$data]"
        }
    }
}
