/*
 * Generic response envelope with a status string, an optional message and a typed payload.
 */
package com.evrivik.baselibrary.baselib.http

data class CommonResponse<T>(val status: String, val message: String?, val data: T)
