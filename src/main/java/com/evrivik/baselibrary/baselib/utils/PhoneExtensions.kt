/*
 * Checks that a string is exactly eleven digits beginning with 1.
 */
package com.evrivik.baselibrary.baselib.utils

import java.util.regex.Pattern

// 整合手机号判断
fun String.inspectNum(): Boolean {
    val pattern = Pattern.compile("[1]\\d{10}")
    val matcher = pattern.matcher(this)
    return matcher.matches()
}
