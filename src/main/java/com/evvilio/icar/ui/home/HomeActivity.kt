/*
 * Hosts the home screen: a pager of five pages that only taps on five bottom views can switch,
 * with icons that swap between an off and an on drawable. It also handles app update prompts,
 * routing by bind status, and exit on a second back press. Update data flows from the view model's
 * version() call into versionResult, whose observer caches it in spApp. On the next launch,
 * initData reads that cache to show a prompt before the network answer arrives. Tapping the update
 * button downloads an APK into the cache directory, checks its package name and signatures against
 * the installed app, and then installs it, detouring through the unknown-sources settings screen
 * on Android O and later when needed.
 */
package com.evvilio.icar.ui.home

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.AppUtils
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.event.HomeNavEvent
import com.evvilio.icar.event.RefreshCurrentLocation
import com.evvilio.icar.event.UnlockResultEvent
import com.evvilio.icar.ui.login.CheckStatusActivity
import com.evvilio.icar.ui.mine.safe.UnlockActivity
import com.evvilio.icar.utils.DownloadUtils
import com.evvilio.icar.utils.getCacheDirFile
import com.evvilio.icar.view.dialog.DownloadCircleDialog
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.progressmanager.body.ProgressInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess

class HomeActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_home
    /**
     * Lazily built graph that extends the parent graph with homeKodeinModule; mViewModel is
     * resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy(false) {
        extend(parentKodein)
        import(homeKodeinModule)
    }

    private val mViewModel: HomeViewModel by instance()

    /**
     * Index (0 to 4) of the selected tab. Handlers read it to pick the off drawable for the tab
     * being left, so they must read it before overwriting it.
     */
    private var lastIndex = 0
    /**
     * ImageView of the selected tab. initVp sets it to iv1, so initVp must run before any click or
     * event touches the tabs.
     */
    private lateinit var lastIv: ImageView

    /**
     * normal and select are parallel lists indexed by tab position, in the same order as
     * view1..view5 and iv1..iv5.
     */
    private val normal = listOf(R.drawable.ic_home_off, R.drawable.ic_vehiclecondition_off, R.drawable.ic_location_off
        , R.drawable.ic_car_off, R.drawable.ic_user_off)
    private val select = listOf(R.drawable.ic_home_on, R.drawable.ic_vehiclecondition_on, R.drawable.ic_location_on
        , R.drawable.ic_car_on, R.drawable.ic_user_on)


    override fun initViews() {
        mBaseViewModel = mViewModel
        initVp()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Waits 500 ms, then switches to the main thread before reading the login flag. Only a
        // logged-in user gets a bind info request, whose answer reaches the bindInfoResult
        // observer.
        launch {
            delay(500)
            withContext(Dispatchers.Main) {
                if (sp.getBoolean("login.is.login")) {
                    mViewModel.getBindInfo()
                }
            }
        }

        // The answer arrives in the versionResult observer, which may fire while a cached prompt
        // below is already open.
        mViewModel.version()

        // These keys are written by the versionResult observer on an earlier run. They let a
        // prompt appear before the network answer arrives, if that run was told of a new version.
        val checkForce = spApp.getInt("CHECKFORCE")
        val checkVersion = spApp.getInt("CHECKVERSION")
        val isShowNomore = spApp.getInt("ISSHOWNOMRE")
        val isNomre = spApp.getBoolean("ISNOMRE", false)
        val checkContent = spApp.getString("CHECKCONTENT")
        val link = spApp.getString("LINK")

        // The early prompt needs a cached version code above 10 and a cached hasNew of 1. With
        // force 1 it shows only the update button. With force 0 it shows either three buttons or
        // two, chosen by the cached nomore flag. Any other force value shows nothing.
        if (checkVersion > 10 && spApp.getInt("CHECKHASNEW") == 1) {
            if (checkForce == 1) {
                // Set before show so that the versionResult observer, arriving later, returns
                // early instead of stacking a second dialog. This class never clears it, so for
                // this activity's life the observer only caches data.
                isUpdateShowing = true
                val alertDialog =
                    AlertDialog.Builder(this)
                        .setMessage(checkContent)
                        .setPositiveButton(
                            "更新"
                        ) { p0, _ ->
                            dialogProgress = DownloadCircleDialog(this)
                            downloadApk(link)
                            p0?.dismiss()
                        }.setCancelable(false).create()

                alertDialog.show()
                setDialogCenter(alertDialog)
            } else {
                // A stored opt-out skips every non-forced prompt. Returning here is safe because
                // nothing follows in initData.
                if (isNomre) {
                    return
                }
                if (checkForce == 0) {
                    if (isShowNomore == 1) {
                        isUpdateShowing = true
                        val alertDialog =
                            AlertDialog.Builder(this)
                                .setMessage(checkContent)
                                .setPositiveButton(
                                    "更新"
                                ) { p0, _ ->
                                    dialogProgress = DownloadCircleDialog(this)
                                    downloadApk(link)
                                    p0?.dismiss()
                                }
                                .setNeutralButton(
                                    "稍候"
                                ) { p0, _ ->
                                    p0?.dismiss()
                                }.setNegativeButton(
                                    "不再提醒"
                                ) { p0, _ ->
                                    spApp.put("ISNOMRE", true)
                                    p0?.dismiss()
                                }.setCancelable(false).create()
                        alertDialog.show()
                        setDialogCenter(alertDialog)
                    } else {
                        isUpdateShowing = true
                        val alertDialog =
                            AlertDialog.Builder(this)
                                .setMessage(checkContent)
                                .setPositiveButton(
                                    "更新"
                                ) { p0, _ ->
                                    dialogProgress = DownloadCircleDialog(this)
                                    downloadApk(link)
                                    p0?.dismiss()
                                }
                                .setNegativeButton(
                                    "稍候"
                                ) { p0, _ ->
                                    p0?.dismiss()
                                }.setCancelable(false).create()
                        alertDialog.show()
                        setDialogCenter(alertDialog)
                    }
                }

            }
        }
    }

    /**
     * While true, every switch to the tab at index 3 opens UnlockActivity. A successful
     * UnlockResultEvent clears it for the rest of this activity's life.
     */
    private var isShowLock = true

    private fun initVp() {
        // Five pages. An offscreen limit of 4 keeps the other four pages alive, so switching tabs
        // does not recreate them. Swiping is disabled, so tab taps and events are the only way to
        // change page.
        vpHome.adapter =
            HomeItemPagerAdapter(
                mViewModel,
                this, 5
            )
        vpHome.offscreenPageLimit = 4
        lastIv = iv1
        vpHome.isUserInputEnabled = false
    }

    override fun initClicks() {
        // Each tab handler works the same way: clicks are throttled and disposed through
        // scopeProvider, a tap on the current tab is ignored, and the icons are swapped before
        // lastIndex changes. For example, from index 2 a tap here gives iv1 select[0] and iv3
        // normal[2], then sets lastIndex to 0 and jumps without animation.
        view1.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (lastIndex == 0) {
                return@subscribe
            }
            changeIcon(iv1, lastIv, select[0], normal[lastIndex])
            lastIndex = 0
            vpHome.setCurrentItem(0, false)
        }

        view2.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (lastIndex == 1) {
                return@subscribe
            }
            changeIcon(iv2, lastIv, select[1], normal[lastIndex])
            lastIndex = 1
            vpHome.setCurrentItem(1, false)
        }

        view3.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (lastIndex == 2) {
                return@subscribe
            }
            // Posted before the switch, and only when arriving from another tab.
            EventBus.getDefault().post(RefreshCurrentLocation())

            changeIcon(iv3, lastIv, select[2], normal[lastIndex])
            lastIndex = 2
            vpHome.setCurrentItem(2, false)
        }


        view4.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (lastIndex == 3) {
                return@subscribe
            }
            changeIcon(iv4, lastIv, select[3], normal[lastIndex])
            lastIndex = 3
            vpHome.setCurrentItem(3, false)


            if (isShowLock) {
                // Opened after the page switch, so the unlock screen covers this tab. Its outcome
                // returns as an UnlockResultEvent handled by onUnlock.
                startActivity<UnlockActivity>("type" to 0)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        }


        view5.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (lastIndex == 4) {
                return@subscribe
            }
            changeIcon(iv5, lastIv, select[4], normal[lastIndex])
            lastIndex = 4
            vpHome.setCurrentItem(4, false)
        }
    }

    /**
     * selectedIv gets the selected image selectedRes, and the previously selected previousIv gets
     * previousRes. selectedIv then becomes lastIv.
     */
    private fun changeIcon(selectedIv: ImageView, previousIv: ImageView, selectedRes: Int, previousRes: Int) {
        // The new icon is set first, then the old one. The handlers' same-tab guards keep
        // selectedIv and previousIv from being one view.
        selectedIv.setImageResource(selectedRes)
        previousIv.setImageResource(previousRes)
        lastIv = selectedIv
    }

    override fun initObserver() {
        mViewModel.bindInfoResult.observe(this, Observer {
            // isGoTo makes only the first non-null result take effect; later results are ignored.
            if (it == null || !isGoTo) {
                return@Observer
            }
            isGoTo = false
            sp.put("login.bind", it.bind_status)
            // The bind status is written to sp before MainApplication reloads it.
            MainApplication.INSTANCE.loadBindStatus()
            if (it.bind_status == "1" || it.bind_status == "3") {
                // Statuses "1" and "3" open the status check screen, and the remarks are kept in
                // the companion field bindFailReason, which is readable without an instance.
                startActivity<CheckStatusActivity>("status" to it.bind_status)
                bindFailReason = it.remarks
            }
        })

        mViewModel.versionResult.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            // Every field is cached first, even when a prompt is already open, so the next
            // launch's initData works from the latest answer.
            spApp.put("CHECKHASNEW", it.hasNew)
            spApp.put("CHECKFORCE", it.force)
            spApp.put("CHECKCONTENT", it.content)
            spApp.put("ISSHOWNOMRE", it.nomore)
            spApp.put("LINK", it.link)

            // The comparison must run before CHECKVERSION is overwritten. For example, a cached 12
            // and a server 13 clear ISNOMRE, then 13 is stored. A missing key reads as -1, which
            // also clears it.
            if (it.versionCode != spApp.getInt("CHECKVERSION", -1)) spApp.put("ISNOMRE", false)
            spApp.put("CHECKVERSION", it.versionCode)
            // A prompt shown from the cache in initData is not followed by a second one.
            if (isUpdateShowing) {
                return@Observer
            }

            if (it.hasNew == 1) {

                if (it.force == 1) {

                    val alertDialog =
                        AlertDialog.Builder(this)
                            .setMessage(it.content)
                            .setPositiveButton(
                                "更新"
                            ) { p0, _ ->
                                dialogProgress = DownloadCircleDialog(this)
                                downloadApk(it.link)
                                p0?.dismiss()
                            }.setCancelable(false).create()

                    alertDialog.show()
                    setDialogCenter(alertDialog)


                } else {
                    // Since CHECKVERSION was just set to it.versionCode, the second test always
                    // holds here, so only a stored opt-out for this same version stops the prompt.
                    if (spApp.getBoolean("ISNOMRE", false) && spApp.getInt("CHECKVERSION")== it.versionCode) {
                        return@Observer
                    }

                    if (it.force == 0) {
                        if (it.nomore == 1) {
                            // false 弹出，true 不在弹出
                            val alertDialog =
                                AlertDialog.Builder(this)
                                    .setMessage(it.content)
                                    .setPositiveButton(
                                        "更新"
                                    ) { p0, _ ->
                                        dialogProgress = DownloadCircleDialog(this)
                                        downloadApk(it.link)
                                        p0?.dismiss()
                                    }
                                    .setNeutralButton(
                                        "稍候"
                                    ) { p0, _ ->
                                        p0?.dismiss()
                                    }.setNegativeButton(
                                        "不再提醒"
                                    ) { p0, _ ->

                                        spApp.put("ISNOMRE", true)
                                        // Tapping this button stores the opt-out, so this
                                        // version's non-forced prompt is skipped until the server
                                        // reports another version code.
                                        p0.dismiss()


                                    }.setCancelable(false).create()


                            alertDialog.show()
                            setDialogCenter(alertDialog)


                        } else {
                            val alertDialog =
                                AlertDialog.Builder(this)
                                    .setMessage(it.content)
                                    .setPositiveButton(
                                        "更新"
                                    ) { p0, _ ->
                                        dialogProgress = DownloadCircleDialog(this)
                                        downloadApk(it.link)
                                        p0?.dismiss()
                                    }

                                    .setNegativeButton(
                                        "稍候"
                                    ) { p0, _ ->
                                        p0?.dismiss()
                                    }.setCancelable(false).create()
                            alertDialog.show()
                            setDialogCenter(alertDialog)
                        }

                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeNav(event: HomeNavEvent) {
        // Icons change only for indices 1 and 2. lastIndex and the page are set for any index the
        // event carries, and lastIv is left as it was for the others.
        when (event.index) {
            1 -> changeIcon(iv2, lastIv, select[1], normal[lastIndex])
            2 -> changeIcon(iv3, lastIv, select[2], normal[lastIndex])
        }
        lastIndex = event.index
        vpHome.setCurrentItem(event.index, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnlock(event: UnlockResultEvent) {
        // A failed unlock sends the user back to tab 0 with matching icons. Success stops the
        // unlock screen from opening on later visits to tab 3.
        if (!event.isSuccess) {
            changeIcon(iv1, lastIv, select[0], normal[lastIndex])
            lastIndex = 0
            vpHome.setCurrentItem(0, false)
        }else {
            isShowLock = false
        }
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // The incoming isChangeColor is dropped and null is passed to the base, after which
        // isTransparent is applied.
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    companion object {
        var bindFailReason: String? = null
    }

    /**
     * The base onKeyDown is never called, and false is returned for every key, so the back key
     * acts only through exitBy2Click.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click() //调用双击退出函数
        }
        return false
    }

    /**
     * 双击退出函数
     */
    private var isExit = false

    /**
     * The first press arms a window of 2000 ms, and a second press inside it ends the app and the
     * process. The TimerTask resets the flag on the timer's own thread and then cancels its Timer,
     * so each press outside a window creates a fresh Timer.
     */
    private fun exitBy2Click() {
        if (isExit) {
            AppUtils.exitApp()
            exitProcess(0)
        } else {
            isExit = true
            toast("再按一次退出程序")
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                    tExit.cancel()
                }
            }, 2000) // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the download dialog, if it is still open, when the activity is destroyed.
        if (dialogProgress?.isShowing == true) {
            dialogProgress?.dismiss()
        }
    }

    /**
     * Must be called after show(). The window attributes are re-assigned with centred gravity, and
     * nothing happens if the dialog has no window.
     */
    private fun setDialogCenter(alertDialog: AlertDialog) {
        val window = alertDialog.window
        val attributes = window?.attributes
        attributes?.gravity = Gravity.CENTER
        if (window != null) {
            window.attributes = attributes
        }
    }

    /**
     * Null until an update button is tapped; every use goes through safe calls.
     */
    private var dialogProgress: DownloadCircleDialog? = null
    private var isUpdateShowing = false

    /**
     * Path of the latest download, kept so onActivityResult can retry the install after the
     * permission screen.
     */
    private var appPath: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10086 must match the request code used in installApkO. The settings screen answers
        // RESULT_CANCELED, so the retry runs once the permission is granted, with the appPath of
        // the last download.
        if (requestCode == 10086 && packageManager.canRequestPackageInstalls()) {
            appPath?.let {
                installApkO(it)
            }
        }
    }

    private fun downloadApk(downUrl: String) {
        dialogProgress?.show()
        // Each download gets a new millisecond-based name, so earlier APKs in the cache are not
        // overwritten.
        val fileName = "${System.currentTimeMillis()}.apk"
        // The install step uses this path, while DownloadUtils writes into cacheDir with the same
        // fileName. Both must resolve to the same file.
        appPath = getCacheDirFile(this, fileName)?.absolutePath.toString()
        appPath?.let { appPath ->
            DownloadUtils.getInstance()
                .download(downUrl,
                    cacheDir.toString(), fileName,
                    object : DownloadUtils.OnDownloadListener {
                        override fun onDownloadSuccess() {
                            dialogProgress?.dismiss()
                            //下载完成进行相关逻辑操作
                            installApkO(appPath)
                        }

                        override fun onDownloading(progressInfo: ProgressInfo) {
                            // Progress goes straight to the dialog, and the message switches to
                            // the finished text once isFinish is true.
                            dialogProgress?.setProgress(progressInfo.percent)
                            if (progressInfo.isFinish) {
                                dialogProgress?.setMsg("下载完成！")
                            } else {
                                dialogProgress?.setMsg("正在下载...")
                            }
                        }

                        override fun onDownloadFailed() {
                            //下载异常进行相关提示操作
                            dialogProgress?.dismiss()
                            toast("下载失败！")
                        }

                    })
        }
    }

    private fun installApkO(downloadApkPath: String) {
        // A package that fails the signature check is reported with the same toast as a failed
        // download and is never installed.
        if (!isSignedLikeThisApp(downloadApkPath)) {
            toast("下载失败！")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, installing needs the unknown-sources permission. Without it
            // the settings screen opens, and onActivityResult retries with appPath.
            if (packageManager.canRequestPackageInstalls()) {
                AppUtils.installApp(downloadApkPath)
            } else {
                //请求安装未知应用来源的权限
                val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    uri
                )
                startActivityForResult(intent, 10086)
            }
        } else {
            // Before Android O, the APK is installed directly with no permission step.
            AppUtils.installApp(downloadApkPath)
        }
    }

    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(apkPath: String): Boolean {
        return try {
            val archive = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != packageName) return false
            val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures?.map { it.toCharsString() }?.toSet().orEmpty()
            val installedSigs = installed.signatures?.map { it.toCharsString() }?.toSet().orEmpty()
            archiveSigs.isNotEmpty() && archiveSigs == installedSigs
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Starts true and is cleared by the first bind info result that is handled.
     */
    private var isGoTo = true

}
