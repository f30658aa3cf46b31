/*
 * Gathers small extensions: two SPUtils stores picked by LibConsts names, adding a Disposable to a
 * CompositeDisposable, an email-shape check, a device ID built from Build fields, a check for an
 * activity that handles the alipays scheme, and stamping the current time onto a copy of a Bitmap.
 * None of them keeps state of its own, and the SPUtils getters look up their instance on every
 * access.
 */
package com.evrivik.baselibrary.baselib.utils.ext

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.evrivik.baselibrary.baselib.utils.LibConsts

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.regex.Pattern

/***** 轻量级存储 *****/

//用户信息存储
val sp: SPUtils
    get() = SPUtils.getInstance(LibConsts.SP_User)
//App信息存储
val spApp: SPUtils
    get() = SPUtils.getInstance(LibConsts.SP_App)

/**
 * Disposables增加当前订阅
 */
fun Disposable.addToDisposables(disposables: CompositeDisposable) {
    disposables.add(this)
}

fun String.mailNum(): Boolean {
    val strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
    val p = Pattern.compile(strPattern)
    val m = p.matcher(this)
    return m.matches()
}

/**
 * 取得手机唯一码
 */
fun Context.getUniquePsuedoID(): String {
    // After the fixed prefix 35, each Build string adds the last digit of its length, so a
    // 12-character BOARD adds 2. The hashCode of the result becomes the UUID's high bits.
    val m_szDevIDShort =
        "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10
    var serial: String? = null
    try {
        // The serial is read by reflection. If the lookup throws, the literal "serial" is hashed
        // for the low bits instead, so an ID is still returned.
        serial = Build::class.java.getField("SERIAL").get(null).toString()
        return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
    } catch (ex: Exception) {
        serial = "serial" // 随便一个初始化
    }
    return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
}
//检测支付宝
fun Context.checkAliPayInstalled(): Boolean {
    val uri = Uri.parse("alipays://platformapi/startApp")
    val intent = Intent("android.intent.action.VIEW", uri)
    // True only when some activity resolves the VIEW intent for this URI.
    val componentName = intent.resolveActivity(packageManager)
    return componentName != null
}
// 处理图片
fun Bitmap.addTimeStampMark(): Bitmap {
    // 创建一个空白的Bitmap
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // 创建画布
    val canvas = Canvas(bitmap)
    // 将此信息写入到空白的Bitmap上
    canvas.drawBitmap(this, 0f, 0f, null)
    val paint = Paint()// 创建Paint
    // The stamped text is the current time in the default time zone.
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    paint.color = Color.rgb(55, 161, 77)//颜色
    paint.flags = Paint.ANTI_ALIAS_FLAG
    paint.isFakeBoldText = true
    paint.textSize = SizeUtils.sp2px(24F).toFloat()//文字大小
    //获取文字的宽和高
    val rect =Rect()
    paint.getTextBounds(time, 0, time.length, rect)
    // The text is right-aligned so that it ends 30dp from the right edge. Its baseline sits at
    // 14/15 of the height, so a 1500px bitmap puts it at y = 1400.
    canvas.drawText(time,width-SizeUtils.dp2px(30F)-rect.width().toFloat(),height*14/15f,paint)
    // 保存canvas
    canvas.save()
    // 恢复canvas
    canvas.restore()
    // Returns the new copy; the receiver bitmap is never drawn on.
    return bitmap
}
