/*
 * Index positions into the nine-string date lists built by chooseDate and oldDate.
 */
package com.evrivik.baselibrary.baselib.utils

object Const {
    // 年月日常量值
    const val YEAR = 0
    const val MONTH = 1
    const val DAY = 2
    const val HOUR = 3
    const val MINUTE = 4
    const val SECOND = 5
    const val WEEK = 7
    const val LONG_DATE = 6
    const val USE_DATE = 8
}
