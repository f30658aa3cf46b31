/*
 * Holds shared compile-time constants: animation durations, storage keys for the login token and
 * location, time-unit codes, and day counts for period tabs.
 */
package com.evvilio.icar.constant

object Const{
    /**
     * 默认动画时间
     */
    const val DEFAULT_ANIMATION_TIME = 300L

    /**
     * 默认动画时间
     */
    const val defaultLocationAnimationTime = 200L

    /**
     * 登录用户的token值
     */
    const val LOGIN_USER_TOKEN = "login.user.token"

    /**
     * 定位的Lat
     */
    const val LOCATION_LAT = "location_lat"
    /**
     * 定位的Lng
     */
    const val LOCATION_LNG = "location_lng"

    /**
     * 当前定位的城市
     */
    const val LOCATION_CITY = "location_city"

    /**
     * 当前定位的城市ID
     */
    const val LOCATION_CITY_ID = "location_city_id"

    /**
     * 时间单位
     */
    const val YEAR = 0
    /**
     * The time-unit codes are consecutive integers from 0 through 8, so each code is distinct.
     */
    const val MONTH = 1
    const val DAY = 2
    const val HOUR = 3
    const val MINUTE = 4
    const val SECOND = 5
    const val LONG_DATE = 6
    const val WEEK = 7
    const val USE_DATE = 8

    /**
     * 选项卡对应的天数
     */
    const val TAB_DAY = 1
    /**
     * Each tab maps to an approximate number of days, with a month counted as 30 days and a
     * quarter as 90.
     */
    const val TAB_WEEK = 7
    const val TAB_MONTH = 30
    const val TAB_QUARTER = 90
    const val TAB_HALF_YEAR = 180
    const val TAB_YEAR = 365

    const val ZERO = 0L
}
