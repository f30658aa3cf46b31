/*
 * Shows a camera preview that decodes codes through a ZBar view, passes the first decoded string
 * to other components over EventBus, then closes itself. The view is wired up in onCreate, the
 * camera runs from onStart to onStop, and the view is released in onDestroy, so scanning only
 * happens while the screen is visible. Callbacks from the view handle the result, camera errors,
 * and a low-light hint that is added to or removed from the scan box tip text.
 */
package com.evvilio.icar.ui.login.info.capture

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView

import com.gyf.immersionbar.ImmersionBar
import com.evvilio.icar.R
import com.evvilio.icar.event.ScanResultEvent

import org.greenrobot.eventbus.EventBus

class ScanActivity : AppCompatActivity(), QRCodeView.Delegate {

    /**
     * Assigned in onCreate; onStart, onStop and onDestroy all depend on onCreate having run first.
     */
    private lateinit var mZBarView: ZBarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .init()

        mZBarView = findViewById(R.id.zbarview)
        // Without this delegate, decode results, brightness changes and camera errors would never
        // reach the callbacks below.
        mZBarView.setDelegate(this)
        val toolbarTitle = findViewById<TextView>(R.id.tbTitle)
        toolbarTitle.text = "扫描VIN码"
        val toolbarBack = findViewById<ImageView>(R.id.tbBackButton)
        toolbarBack.setOnClickListener { finish() }
    }

    override fun onStart() {
        super.onStart()
        mZBarView.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        mZBarView.startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    override fun onStop() {
        // The camera is released before super.onStop, so another screen can open it while this one
        // is hidden.
        mZBarView.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        mZBarView.onDestroy()
        super.onDestroy()
    }

    /**
     * 震动
     */
    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Uses the duration overload, which gives a single 200 ms buzz.
        vibrator.vibrate(200)
    }

    /**
     * 处理扫描结果
     * @param result 摄像头识别到的字符串结果
     */
    override fun onScanQRCodeSuccess(result: String?) {
        Log.i(TAG, "result:" + result)
        vibrate()
        // The event is posted before finish so that subscribers get the result. A null result is
        // passed on unchanged.
        EventBus.getDefault().post(ScanResultEvent(result))
        finish()
    }

    /**
     * 处理环境光线
     * @param isDark true 如果环境过暗，否则 false
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        val customScanBoxView = mZBarView.scanBoxView
        var tipText = customScanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            // The contains check stops repeated dark callbacks from appending the hint more than
            // once.
            if (!tipText.contains(ambientBrightnessTip)) {
                customScanBoxView.tipText = tipText + ambientBrightnessTip
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Keeps only the text before the hint. For example, "A" plus the hint becomes "A"
                // again, and any text after the hint is dropped too.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                customScanBoxView.tipText = tipText
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错")
    }

    companion object {
        private val TAG = ScanActivity::class.java.simpleName
        private val REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666
    }
}
