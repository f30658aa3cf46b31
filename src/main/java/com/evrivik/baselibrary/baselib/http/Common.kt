/*
 * Builds a Gson JsonObject from string pairs; an empty list gives an empty object, and a repeated
 * key keeps its last value.
 */
package com.evrivik.baselibrary.baselib.http

import com.google.gson.JsonObject

fun getJsonParam(params: List<Pair<String, String>>): JsonObject {
    val jsonObject = JsonObject()
    if (params.isEmpty()) {
        return jsonObject
    }
    params.forEach {
        jsonObject.addProperty(it.first, it.second)
    }
    return jsonObject
}
