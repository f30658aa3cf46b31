/*
 * Turns millisecond values into display strings, using fixed SimpleDateFormat patterns in the
 * default locale and time zone for points in time. Durations are split by repeated % and / on one
 * running value, so each unit comes from what is left after the smaller unit is removed.
 */
package com.evrivik.baselibrary.baselib.utils.ext

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter

/**
 * 时间工具
 */


fun Long.dateTimeFormat(): String {
    return SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(this))
}

fun Long.dateAllTimeFormat(): String {
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(this))
}

//带换行格式
fun Long.dateLineTimeFormat(): String {
    return SimpleDateFormat("yyyy-MM-dd\nHH:mm").format(Date(this))
}

/*
* 获取yyyy-mm-dd格式
* */
fun Long.dateFormat(): String {
    return SimpleDateFormat("yyyy-MM-dd").format(Date(this))
}

fun Long.dateMinuteFormat(): String {
    return SimpleDateFormat("HH:mm").format(Date(this))
}

/**
 * 将毫秒数转化成 时:分:秒
 */
fun Long.dateSecondsFormat(): String {
    // Hours are never wrapped into days. For example, 3,725,000 ms is 3725 s, giving second 5,
    // minute 2 and hour 1, so the result is "01:02:05".
    var zs = this / 1000
    val formatter = Formatter()
    val second = zs % 60
    zs /= 60
    val minute = zs % 60
    val hour = zs / 60
    return formatter.format("%02d:%02d:%02d", hour, minute, second).toString()
}

fun Long.dateSecondsFormatWithDay():String{
    var zs = this / 1000
    val formatter = Formatter()
    val second = zs % 60
    zs /= 60
    val minute = zs % 60
    val hour = zs / 60
    // Hours over 99 are printed with a three-digit width.
    return if (hour > 99) {
        formatter.format("%03d:%02d:%02d", hour, minute, second).toString()
    } else {
        formatter.format("%02d:%02d:%02d", hour, minute, second).toString()
    }
}

/**
 * 将剩余毫秒数转换成剩余时间
 *
 * @return 时分秒
 */
fun Long.dateDayHouMinSec(): String {
    var currentTimeMilis = this
    // Zero or negative time left shows as 00:00:00.
    if (currentTimeMilis <= 0) {
        return "00:00:00"
    }
    // 得到从现在开始到结束还剩下多少秒
    currentTimeMilis /= 1000

    val seconds = (currentTimeMilis % 60)
    currentTimeMilis /= 60

    val minute = (currentTimeMilis % 60)
    currentTimeMilis /= 60

    val hour = (currentTimeMilis % 24)
    currentTimeMilis /= 24

    val day = (currentTimeMilis)


    val stringBuilderSecond = if (seconds < 10) {
        "0$seconds"
    } else {
        seconds.toString()
    }

    val stringBuilderMin = if (minute < 10) {
        "0$minute"
    } else {
        minute.toString()
    }


    val stringBuilderHour = if (hour < 10) {
        "0$hour"
    } else {
        hour.toString()
    }
    // Once there is a day count, seconds are dropped: 90,061,000 ms is 1 day, 1 h, 1 min and 1 s,
    // and prints "1天01:01".
    return if (day > 0) {
        "$day"+"天$stringBuilderHour:$stringBuilderMin"
    } else {
        "$stringBuilderHour:$stringBuilderMin:$stringBuilderSecond"
    }
}

fun Context.dataDayAndTime(start: Long, setmeal: Long, time: Long): String {
    // Only the whole days of the span from start to setmeal reach the output. A span of zero or
    // less returns 00:00:00.
    val currentTimeMilis = setmeal - start
    if (currentTimeMilis <= 0) {
        return "00:00:00"
    }
    // 得到从开始到结束还剩下多少秒
    var currentTimeMilis2 = currentTimeMilis / 1000

    val seconds = (currentTimeMilis2 % 60)
    currentTimeMilis2 /= 60

    val minute = (currentTimeMilis2 % 60)
    currentTimeMilis2 /= 60

    val hour = (currentTimeMilis2 % 24)
    currentTimeMilis2 /= 24
    val day = currentTimeMilis2
    // Until time passes setmeal, only the plan's day count is shown.
    if (time <= setmeal) {
        return "${day}天"
    }
    // 超出套餐结束时间的部分
    var temp = time - setmeal
    temp /= 1000
    val secondTemp = (temp % 60)
    temp /= 60
    val minuteTemp = (temp % 60)
    temp /= 60
    val hourTemp = (temp % 24)
    temp /= 24
    val dayTemp = (temp)
    val stringBuilderSecond: String = if (secondTemp < 10) {
        "0" + secondTemp
    } else {
        secondTemp.toString()
    }
    val stringBuilderMin: String = if (minuteTemp < 10) {
        "0" + minuteTemp
    } else {
        minuteTemp.toString()
    }

    val stringBuilderHour: String = if (hourTemp < 10) {
        "0" + hourTemp
    } else {
        hourTemp.toString()
    }
    // Past the end, the overrun's days are added to the plan's days. A 2-day plan that is 1 h 1
    // min over gives "2天01:01", and exactly 1 day over gives "3天". A plan shorter than one day
    // shows only the overrun's HH:MM.
    return if (day > 0) {
        if (hourTemp <= 0 && minuteTemp <= 0 && secondTemp <= 0)
            "${day + dayTemp}天"
        else {
            "${day + dayTemp}天$stringBuilderHour:$stringBuilderMin"
        }

    } else {
        "$stringBuilderHour:$stringBuilderMin"
    }
}

fun Date.dateFormat(): String {
    return SimpleDateFormat("yyyy-MM-dd").format(this)
}

fun Double.cut(): List<String>{
   val price = this.toString() ;
   // Splits Double.toString at the dot: 12.5 gives [12, 5], 3.0 gives [3, 0], and 1.0E7 gives [1,
   // 0E7].
   return price.split(".")
}
