/*
 * Shared helpers for network checks, number formatting, a pop-in view animation, code-to-label
 * mapping and dates. Dates travel as nine-string lists [year, month, day, hour, minute, second,
 * epoch millis, weekday name, yyyyMMdd], indexed by Const. chooseDate builds such a list from a
 * timestamp. oldDate shifts one by whole days, differDays compares two, and date2TimeStamp turns
 * the first six fields back into milliseconds.
 */
package com.evrivik.baselibrary.baselib.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

import com.blankj.utilcode.util.NetworkUtils

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

//当前是否有网络连接
fun isNetworkConnected(): Boolean{
   return NetworkUtils.isConnected()
}

/**
 * 保留2位小数点
 */
fun Double.toDistanceDouble(): String {
    // Drops trailing zeros, so 3.10 gives "3.1" and 3.0 gives "3".
    val fm = DecimalFormat("0.##")
    return fm.format(this)
}
/**保留2位小数*/
fun Double.toOilDouble(): String {
    // Always two decimals, so 3.1 gives "3.10".
    val fm = DecimalFormat("0.00")
    return fm.format(this)
}


//标记弹窗动画
fun View.markAnimator() {
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1f)
    val translationY = ObjectAnimator.ofFloat(this, "translationY", -100f, 0f)
    val alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 0.5f, 1f)

    // Scale, slide-down and fade all run together over 200 ms, because both play() calls are tied
    // to the same translationY animator.
    val animatorSet = AnimatorSet()
    animatorSet.play(scaleX).with(translationY)
    animatorSet.play(alpha).with(translationY)
    animatorSet.duration = 200
    animatorSet.start()
}
/**
 * 星期计算
 */
fun  Date.weekOfDate(): String {
    val weekDays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    val cal = Calendar.getInstance()
    cal.time = this
    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Monday (2) maps to index 1.
    var w = cal.get(Calendar.DAY_OF_WEEK) - 1
    if (w < 0) {
        w = 0
    }
    return weekDays[w]
}
/**
 * 选择器日期截取
 *  时间戳 -> [年, 月, 日, 时, 分, 秒, 时间戳, 星期, 年月日]
 */

fun Long.chooseDate(): ArrayList<String>{
    var iD = arrayListOf<String>()
    var sdf = SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
    // The six formatted fields come first, so their indexes match Const.YEAR through Const.SECOND.
    iD =  sdf.format(Date(this)).split(",") as ArrayList<String>
    iD.add(this.toString())
    iD.add(Date(this).weekOfDate())
    iD.add(iD[0] + iD[1] + iD[2])
    return iD
}

fun ArrayList<String>.oldDate(distanceDay:Int): ArrayList<String> {
    var iD = arrayListOf<String>()
    val sdf = SimpleDateFormat("yyyy,MM,dd,HH,mm,ss")
    val calendar = Calendar.getInstance()
    calendar.time = Date(this[Const.LONG_DATE].toLong())
    // A lenient Calendar rolls past the month end, so day 30 plus 5 in a 31-day month lands on the
    // 4th of the next month; a negative distanceDay moves backwards.
    calendar.set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH] + distanceDay)
    try {
        // The format-then-parse round trip drops milliseconds from the stored timestamp; on a
        // parse failure an empty list is returned.
        val date = sdf.parse(sdf.format(calendar.time))
        iD = sdf.format(date).split(",") as ArrayList<String>
        iD.add(date.time.toString())
        iD.add(date.weekOfDate())
        iD.add(iD[0] + iD[1] + iD[2])

    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return iD
}
/**
 *  结束时间 - 开始时间
 */

fun differDays(start: ArrayList<String>, end: ArrayList<String>):Int{
    var days = 0
    if (start.size == 9&&end.size==9){
        val date2 = "${end[0]}-${end[1]}-${end[2]}-${end[3]}-${end[4]}-${end[5]}"
        val date1 = "${start[0]}-${start[1]}-${start[2]}-${start[3]}-${start[4]}-${start[5]}"
        val format = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val d2 = format.parse(date2)
        val d1 = format.parse(date1)
        val diff = d2.time - d1.time
        val day = diff.toDouble() / (1000 * 60 * 60 * 24)
        // Rounds partial days up, so 25 hours gives 1.04 and then 2, and -36 hours gives -1; a
        // list of any size other than nine gives 0.
        days = Math.ceil(day).toInt()
    }
    return days
}
fun ArrayList<String>.date2TimeStamp():Long{
    try {
        val date = "${this[0]},${this[1]},${this[2]},${this[3]},${this[4]},${this[5]}"
        val sdf = SimpleDateFormat("yyyy,MM,dd,HH,mm,ss")
        // Only the first six fields are read; any failure returns 0.
        return sdf.parse(date).time
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0
}
fun Int.engineName(): String{
    return when (this) {
        1 -> "纯电动"
        2 -> "油电混合"
        3 -> "纯燃油"
        else -> "其他"
    }
}


fun Int.timeCalculate(): String {
    // Codes other than 2 to 7 give an empty string.
    var time=""
    when (this) {
        2 -> time = "日租"
        3 -> time = "周租"
        4 -> time = "月租"
        5 -> time = "季租"
        6 -> time = "半年租"
        7 -> time = "年租"
    }
    return time
}
