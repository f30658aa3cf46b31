/*
 * Keeps mutable app-wide state in a companion object that callers read and write directly. Each
 * new process starts from these default values.
 */
package com.evvilio.icar.constant

class PublicConst{
    companion object{
        var rightClickDay = 0L
        var todayLong = 0L
        var mZoom = 12f
        var mCurrentCityId = ""
        var tabNum = 1
        var price = ""
        var distance = ""
        var model = arrayListOf<String>()
        var inPrice = ""
        var inDistance = ""
        var inModel = arrayListOf<String>()
        var key = ""
        var sign = ""
    }
}
