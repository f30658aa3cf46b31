/*
 * Helpers for masking and spacing phone numbers, converting between date strings and Unix
 * timestamps, and formatting durations and decimals. Timestamps use two units: the seconds-based
 * helpers multiply their input by 1000, while toCurrentTimeMili and the toRealTimeStamp family
 * work in milliseconds. The parsing helpers do not throw on bad input; they fall back to the
 * current time.
 */
package com.evvilio.icar.utils.ext

import android.widget.ImageView

import com.evrivik.baselibrary.baselib.imageloader.ImageConfig
import com.evrivik.baselibrary.baselib.imageloader.ImageLoader
import com.evrivik.baselibrary.baselib.imageloader.glide.ImageConfigImpl
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.R

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Replaces characters 3 to 6: "13812345678" becomes "138****5678". Any string shorter than 7
 * becomes just "****".
 */
fun String.toMosaicPhone() = if(length>=7) replaceRange(3,7,"****") else "****"

/**
 * Groups digits 3-4-rest. For "13812345678", a space is inserted once the builder reaches 4 and 9
 * characters, giving "138 1234 5678". Spaces in the input are dropped except at indices 3 and 8,
 * so "138 1234 5678" comes back unchanged.
 */
fun String.toFormatPhone():String {
    if (length < 11)
        return this
    val sb = StringBuilder()
    for (index in 0 until length) {
        if (index == 3 || index == 8 || this[index] != ' ') {
            sb.append(this[index])
            if (sb.length == 4 || sb.length == 9) {
                if (sb[sb.length - 1] != ' ') {
                    sb.insert(
                            sb.length - 1,
                            ' '
                    )
                }
            }
        }
    }
    return sb.toString()
}



/**
 * The receiver is in seconds; toCurrentTimeMili below takes milliseconds.
 */
fun Long.toCurrentTime():String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(this*1000)
fun Long.toCurrentTimeMili():String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(this)
fun Long.toTime():String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(this*1000)

fun String.toTimeStamp():Long
{
    val format = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA)
    try {
        // The result is in seconds. Unparseable text falls through to the current time, also in
        // seconds.
        return (format.parse(this)?:Date(System.currentTimeMillis())).time/1000
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return System.currentTimeMillis()/1000
}

fun String.toRealTimeStamp():Long
{
    val format = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    try {
        // Unlike toTimeStamp, this returns milliseconds at midnight of the parsed day.
        return format.parse(this)?.time?:Date(System.currentTimeMillis()).time
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return System.currentTimeMillis()
}

fun String.toRealTimeStampLastSeconds():Long
{
    val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)
    try {
        // Appending 23:59:59 gives the last second of the day, in milliseconds; for example
        // "2020/01/01" gives 23:59:59 on that date.
        return format.parse(("$this 23:59:59"))?.time?:Date(System.currentTimeMillis()).time
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return System.currentTimeMillis()
}

fun Date.toRealTimeStampLastSeconds():Long
{
    val format = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    try {
       // Formats to day precision and reuses the String version, so the time of day is replaced by
       // 23:59:59.
       return format.format(this).toRealTimeStampLastSeconds()
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return System.currentTimeMillis()
}

fun String.toDate():Date
{
    val format = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    try {
        return format.parse(this)?:Date(System.currentTimeMillis())
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return Date(System.currentTimeMillis())
}
fun Long.toHourMinute():String = SimpleDateFormat("HH:mm", Locale.CHINA).format(this*1000)

/**
 * With "###.#", 12.34 gives "12.3" and 12.0 gives "12"; getOneNumberWithEnd always keeps one
 * decimal place, so 12.0 gives "12.0".
 */
fun Double.getOneNumber():String = DecimalFormat("###.#").format(this)
fun Double.getOneNumberWithEnd():String = DecimalFormat("0.0").format(this)

/**
 * The receiver is in seconds. For example, 3725 gives fMin 62, then fHour 1 and fMin 2, producing
 * "1 h 2 min". Values under 60 seconds, zero and negative values all give "1 min".
 */
fun Long.hourMinSeconds():String
{
    if(this<=0)
        return "1 min"
    val min = 60
    var fMin:Long = 0
    if(this>=min) {
        fMin = this/min
    }
    val fHour:Long
    if(fMin>=min) {
        fHour = fMin/min
        fMin %= min
    } else
        fHour = 0
    return if(fHour>0) "$fHour h $fMin min" else if(fMin>0) "$fMin min" else "1 min"
}


fun Long.toCurrentDate() :String {
    return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(this*1000)
}
/**
 * 根据时间戳获取月份
 */
fun Long.getMonth() :String {
    try {
        val date = Date(this*1000)
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar.MONTH counts from 0, so 1 is added before the suffix is appended.
        return "${calendar.get(Calendar.MONTH) + 1}月"
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}
/**
 * 根据时间戳获取当前日
 */
fun Long.getDay() :String {
    try {
        val date = Date(this*1000)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return "${calendar.get(Calendar.DAY_OF_MONTH)}"
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

fun ImageView.loadImage(url:String) {
    val config = ImageConfigImpl.builder()
            .url(url)
            .errorPic(R.drawable.ic_head)
            .placeholder(R.drawable.ic_head)
            .cacheStrategy(1)
            .imageView(this)
            .build<ImageConfig>()
    ImageLoader.loadImage(context, config)
}


fun getMosaicPhone(): String {
    // When no phone number is stored, the empty default makes toMosaicPhone return "****".
    val phone = sp.getString("login.user.phone", "")
    return phone.toMosaicPhone()
}
