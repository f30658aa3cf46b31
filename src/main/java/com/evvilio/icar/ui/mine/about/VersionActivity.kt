/*
 * Shows update text passed in the launching intent. On tap, it downloads an APK from the link
 * stored under "LINK" in app preferences and then installs it. downloadApk names the file by
 * timestamp, records its path in appPath, and drives a DownloadCircleDialog from the listener
 * callbacks. installApkO checks install permission on Android 8.0 and later; without it, the user
 * is sent to the unknown-sources settings page. When the user returns with RESULT_OK,
 * onActivityResult retries the install with appPath.
 */
package com.evvilio.icar.ui.mine.about

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.utils.DownloadUtils
import com.evvilio.icar.utils.getCacheDirFile
import com.evvilio.icar.view.dialog.DownloadCircleDialog
import com.uber.autodispose.AutoDispose

import me.jessyan.progressmanager.body.ProgressInfo

import org.kodein.di.Kodein

class VersionActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_update
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein) }
    /**
     * This is kept as a field so the install can be retried after the permission screen returns.
     */
    private var appPath: String? = null
    var dialogProgress: DownloadCircleDialog? = null
    private var content: String? = null
    private var title: String? = null

    override fun initViews() {
        initToolBar("检查更新")
        // Missing extras leave these null, and the labels then show empty text.
        content = intent.getStringExtra("i")
        title = intent.getStringExtra("t")
        findViewById<TextView>(R.id.tvContent).text = content ?: ""
        findViewById<TextView>(R.id.tv1).text = title ?: ""
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initClicks() {
        findViewById<TextView>(R.id.tvUpdate).clicksThrottleFirst()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // A new dialog is built on every tap, replacing the reference that onDestroy
                // checks.
                dialogProgress = DownloadCircleDialog(this)
                val link = spApp.getString("LINK")
                downloadApk(link)
            }
    }

    override fun initObserver() {
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10086, the one installApkO sends, is handled.
        when (requestCode) {
            10086 -> if (resultCode == Activity.RESULT_OK) {
                if (appPath != null) {
                    installApkO(appPath!!)
                }
            }
        }
    }

    private fun downloadApk(down_url: String) {
        dialogProgress?.show()
        // A millisecond timestamp name, such as 1234567890123.apk, keeps each download from
        // reusing an earlier file name.
        val apkName = "${System.currentTimeMillis()}.apk"
        val localFile = getCacheDirFile(
            this,
            apkName
        )
        appPath = localFile?.absolutePath.toString()
        appPath?.let {
            DownloadUtils.getInstance()
                .download(down_url, cacheDir.toString(), apkName,
                    object : DownloadUtils.OnDownloadListener {
                        override fun onDownloadSuccess() {
                            dialogProgress?.dismiss()
                            // Here, it is the path captured by let, so the install uses the path
                            // recorded when this download started.
                            installApkO(it)
                        }

                        override fun onDownloading(progressInfo: ProgressInfo) {
                            dialogProgress?.setProgress(progressInfo.percent)
                            // The message switches to the finished text once isFinish is reported;
                            // installing still waits for onDownloadSuccess.
                            if (!progressInfo.isFinish) {
                                dialogProgress?.setMsg("正在下载...")
                            } else {
                                dialogProgress?.setMsg("下载完成！")
                            }
                        }

                        override fun onDownloadFailed() {
                            dialogProgress?.dismiss()
                            toast("下载失败！")
                        }
                    })
        }
    }

    fun installApkO(downloadApkPath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This check runs only from API 26, where installing from unknown sources is a per-app
            // permission.
            if (packageManager.canRequestPackageInstalls()) {
                AppUtils.installApp(downloadApkPath)
            } else {
                // The package: URI opens the settings page for this app alone.
                val packageURI = Uri.parse("package:" + AppUtils.getAppPackageName())
                val intent =
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                startActivityForResult(intent, 10086)
            }
        } else {
            AppUtils.installApp(downloadApkPath)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress?.dismiss()
        }
    }
}
