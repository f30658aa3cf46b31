/*
 * Robolectric tests of the home screen: the bottom bar and its five tabs, the update prompt and
 * download, the review states of a car binding, leaving with back, the dashboard card and the
 * car-condition tab. Each test makes its own user through boundUser, which signs in a fresh phone
 * number and binds a car through the app's Api. It then launches HomeActivity and waits on its
 * fragments or view models. Shown values are checked against the car status that the same Api
 * returns. Edited copies of that status, posted as CarInfoEvents, drive each display code.
 */
package com.evvilio.icar

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.domain.entity.CarStatusResult
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.event.CarInfoEvent
import com.evvilio.icar.event.PrivacyEvent
import com.evvilio.icar.event.RefreshCarNumEvent
import com.evvilio.icar.event.UnbindEvent
import com.evvilio.icar.event.UnlockResultEvent
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.home.HomeFragment
import com.evvilio.icar.ui.home.HomeViewModel
import com.evvilio.icar.ui.home.MainViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.ui.home.list.MessageActivity
import com.evvilio.icar.ui.home.list.WarningListActivity
import com.evvilio.icar.ui.info.CarInfoFragment
import com.evvilio.icar.ui.location.history.LocationHistoryRecordActivity
import com.evvilio.icar.ui.login.CheckStatusActivity
import com.evvilio.icar.ui.mine.safe.UnlockActivity
import com.evvilio.icar.utils.ext.getOneNumber
import com.evvilio.icar.utils.ext.toHourMinute
import com.evvilio.icar.view.CircleProgress
import com.evvilio.icar.view.dialog.DownloadCircleDialog
import com.evvilio.icar.view.dialog.LightingDialog
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.fragment_car_info.view.*
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.Permission

class HomeTest : AppTest() {
    companion object {
        /**
         * Counts users across the whole class so that every boundUser call gets its own phone
         * number, VIN and plate; it is never reset, so the numbers keep rising across the tests of
         * one JVM run.
         */
        private var phones = 0
    }

    /** Signs a new user in and binds a car through the app's Api; without [review] the first bindInfo approves it. */
    private fun boundUser(review: String? = null, remarks: String = ""): String = runBlocking {
        // Example: the third call gives n = 3, mobile 13700000003, VIN LSVAU2180N2000003 (eleven
        // fixed characters plus six digits, 17 in all) and plate 沪A12343.
        val n = ++phones
        val mobile = "1370000%04d".format(n)
        signIn(mobile)
        bindByApi("LSVAU2180N2%06d".format(n), "沪A1234$n")
        // With a review code, the server's binding for this phone is set to that code and remarks
        // instead of calling bindInfo, so the screen later reads that state.
        if (review == null) api.bindInfo() else server.setBindStatus(mobile, review, remarks)
        // The user info is saved and the bind status reloaded before returning, so the next
        // HomeActivity starts from this user; the cast and the !! make a failed call throw here
        // rather than inside a test's assertions.
        saveUserInfo((api.getUserInfo() as Result.Success).data!!)
        MainApplication.INSTANCE.loadBindStatus()
        mobile
    }

    /**
     * Reads the car for the VIN saved at sign-in; tests compare screen texts with its fields, so
     * the expectations follow whatever the server holds.
     */
    private fun carStatus(): CarStatusResult = runBlocking {
        (api.getCarStatus(sp.getString("login.vin")) as Result.Success).data!!
    }

    /**
     * single() throws unless the fragment manager holds exactly one fragment of that type.
     */
    private fun HomeActivity.home() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    /**
     * Gives the CarInfoFragment's root view, on which the fragment_car_info synthetic accessors
     * work; it throws if the fragment has no view yet.
     */
    private fun HomeActivity.info() = supportFragmentManager.fragments.filterIsInstance<CarInfoFragment>().single().view!!

    /** A bound user's home, once the dashboard shows the car and no other answer is on its way. */
    private fun openDashboard(): HomeActivity {
        boundUser()
        val home = launch(HomeActivity::class.java)
        // Every plate that boundUser makes starts with 沪, so the prefix appears only once the car
        // status has reached the dashboard.
        waitUntil { home.home().TvCarHomeNum.text.startsWith("沪") }
        settle(home)
        return home
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, dismissed ones included, so the
     * number of alerts only grows across the launches within a test.
     */
    private fun alerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
    /**
     * Gives the button's text, or null when the dialog hides that button, so an absent choice
     * compares as null in the button lists.
     */
    private fun AlertDialog.button(which: Int) = getButton(which).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    /**
     * Robolectric records which resource a drawable was created from; the tests compare that id
     * rather than pixels.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId
    private fun background(view: View) = shadowOf(view.background).createdFromResId
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads a private field by reflection for view state that has no getter; if the field is
     * renamed, getDeclaredField throws NoSuchFieldException.
     */
    private fun field(view: Any, name: String) = view.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(view)
    /** Waits for the bind-info answers the screen asked for, so that the next user's sign-in is not overwritten by them. */
    private fun settled(home: HomeActivity) = waitUntil {
        // Both the activity's HomeViewModel and the home fragment's MainViewModel ask for bind
        // info, and each answer is awaited on its own.
        HomeViewModel.instance(api, home).bindInfoResult.value != null &&
            ViewModelProvider(home.home()).get(MainViewModel::class.java).bindInfoResult.value != null
    }
    private fun versionChecked(home: HomeActivity) = HomeViewModel.instance(api, home).versionResult.value != null
    private fun clickAndWaitForToast(view: View, text: String) {
        // The last toast is cleared first, so an earlier toast with the same text cannot satisfy
        // the wait before the click has been handled.
        ShadowToast.reset()
        view.performClick()
        waitUntil { toast() == text }
    }

    // ---- HomeActivity ----

    @Test
    fun bottomBarSwitchesTheFiveTabs() {
        val home = openDashboard()
        assertEquals(5, home.vpHome.adapter!!.itemCount)
        // Pager items count from 0, so the second bar item selects page 1, and the icons of the
        // chosen and the left tab swap between on and off.
        home.view2.performClick()
        assertEquals(1, home.vpHome.currentItem)
        assertEquals(R.drawable.ic_vehiclecondition_on, icon(home.iv2))
        assertEquals(R.drawable.ic_home_off, icon(home.iv1))
        home.view3.performClick()
        assertEquals(2, home.vpHome.currentItem)
        home.view5.performClick()
        assertEquals(4, home.vpHome.currentItem)
        assertEquals(R.drawable.ic_user_on, icon(home.iv5))
        // the remote-control tab opens behind the unlock screen; a failed unlock goes back home
        home.view4.performClick()
        assertEquals(3, home.vpHome.currentItem)
        val unlock = shadowOf(home).nextStartedActivity
        assertEquals(UnlockActivity::class.java.name, unlock.component!!.className)
        assertEquals(0, unlock.getIntExtra("type", -1))
        // The unlock result reaches the home through EventBus; idle lets the main looper deliver
        // it before the pager is checked.
        EventBus.getDefault().post(UnlockResultEvent(false))
        idle()
        assertEquals(0, home.vpHome.currentItem)
        assertEquals(R.drawable.ic_home_on, icon(home.iv1))
    }

    @Test
    fun optionalUpdateOffersLaterThenDontRemind() {
        boundUser()
        // The prompt appears once the server's version answer for this fresh start arrives.
        val first = launch(HomeActivity::class.java)
        waitUntil { alerts().isNotEmpty() }
        val prompt = alerts().single()
        assertEquals("1. Faster vehicle status refresh\n2. Fixes and improvements",
            prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(listOf("更新", "稍候", "不再提醒"), listOf(DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE).map { prompt.button(it) })
        // The neutral button is the later choice; it closes the prompt and stores the offered
        // version code, 11, under CHECKVERSION for the next start.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(prompt.isShowing)
        assertEquals(11, spApp.getInt("CHECKVERSION"))
        first.finish()

        // the next start prompts at once from the stored answer; "don't remind" silences this version
        val second = launch(HomeActivity::class.java)
        // last() is used because the first prompt stays in the shown list though dismissed; this
        // one is already showing right after launch, before any server answer.
        val again = alerts().last()
        assertTrue(again.isShowing)
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(spApp.getBoolean("ISNOMRE", false))
        // After the server's answer has also come back, no new prompt has been added: the count
        // stays at the two seen so far.
        waitUntil { versionChecked(second) }
        assertEquals(2, alerts().size)

        // A third start, after the don't-remind choice, adds no prompt even once its version check
        // completes.
        val third = launch(HomeActivity::class.java)
        waitUntil { versionChecked(third) }
        assertEquals(2, alerts().size)
    }

    @Test
    fun noDontRemindWhenTheServerDisallowsIt() {
        boundUser()
        // The flag is put back in finally, right after the prompt appears, so that later tests
        // again see a server that allows don't-remind, even if the wait fails.
        server.setNoMore(false)
        try {
            launch(HomeActivity::class.java)
            waitUntil { alerts().isNotEmpty() }
        } finally {
            server.setNoMore(true)
        }
        val prompt = alerts().single()
        // Without don't-remind the neutral button is hidden and the negative button takes the
        // later choice; pressing it closes the prompt and leaves the flag unset.
        assertEquals(listOf("更新", null, "稍候"), listOf(DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE).map { prompt.button(it) })
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(prompt.isShowing)
        assertFalse(spApp.getBoolean("ISNOMRE", false))
    }

    @Test
    fun forcedUpdateOffersOnlyUpdateEvenAfterDontRemind() {
        boundUser()
        // A stored don't-remind for version 11 is set first, to show that a forced update
        // overrides it.
        spApp.put("CHECKVERSION", 11)
        spApp.put("ISNOMRE", true)
        server.setForceUpdate(true)
        try {
            launch(HomeActivity::class.java)
            waitUntil { alerts().isNotEmpty() }
        } finally {
            server.setForceUpdate(false)
        }
        val prompt = alerts().single()
        assertEquals("更新", prompt.button(DialogInterface.BUTTON_POSITIVE))
        assertNull(prompt.button(DialogInterface.BUTTON_NEUTRAL))
        assertNull(prompt.button(DialogInterface.BUTTON_NEGATIVE))
        // Not cancelable, so neither back nor a tap outside can dismiss a forced prompt;
        // CHECKFORCE stores 1 for it.
        assertFalse(shadowOf(prompt).isCancelable)
        assertEquals(1, spApp.getInt("CHECKFORCE"))
    }

    @Test
    fun updateDownloadsWithProgressAndHandsTheFileToTheInstaller() {
        boundUser()
        val home = launch(HomeActivity::class.java)
        waitUntil { alerts().isNotEmpty() }
        alerts().single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // only the click: the download's answers wait on the main looper
        while (ShadowDialog.getShownDialogs().none { it is DownloadCircleDialog }) shadowOf(Looper.getMainLooper()).runOneTask()
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<DownloadCircleDialog>().single()
        assertTrue(progress.isShowing)

        // the platform would read the package's name and signer: the download is this app, signed alike
        val apk = waitForDownload(home)
        val pm = shadowOf(home.packageManager)
        // The installed app and the archive get the same signature and package name, so the
        // comparison between them passes; updateOfAnotherPackageIsRefused sets up neither and ends
        // in the failure toast.
        val signer = arrayOf(Signature("0a0b0c"))
        // getInternalMutablePackageInfo edits the installed package's record in place, so the app
        // sees this signature when it next asks.
        pm.getInternalMutablePackageInfo(home.packageName).signatures = signer
        pm.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = home.packageName; signatures = signer })
        waitUntil { !progress.isShowing } // the download's thread posts its success once the file is closed
        assertEquals("下载完成！", progress.findViewById<TextView>(R.id.tv_msg).text.toString())
        // CircleProgress keeps its value in a private progress field; 100 means the circle was
        // filled to the end.
        assertEquals(100, field(progress.findViewById<CircleProgress>(R.id.cp), "progress"))
        assertTrue(String(apk.readBytes()).startsWith("stand-in update package"))

        // without the install-unknown-apps permission the settings screen comes first
        val settings = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals("package:${home.packageName}", settings.intent.dataString)
        assertEquals(10086, settings.requestCode)
        // The permission is granted before the result comes back, so the home's fresh check of it
        // lets the install go on.
        pm.setCanRequestPackageInstalls(true)
        // that screen answers "canceled" whatever the user chose there
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        // Installs are started from the application context, so the intent is looked for there;
        // generateSequence drains the started list, and single throws unless exactly one VIEW
        // intent is among them.
        val install = generateSequence { shadowOf(home.application).nextStartedActivity }.single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is shared through a FileProvider authority built from the package name with its
        // cache_path root, and read permission on that URI is granted through the intent's flags.
        assertEquals("content://${home.packageName}.utilcode.fileprovider/cache_path/${apk.name}", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    /** The downloaded file, once complete; its success is still queued on the paused main looper. */
    private fun waitForDownload(home: HomeActivity): File {
        // Polls the cache directory every 20 ms for at most 30 seconds.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            // Only an .apk of exactly 16L * 1024 = 16384 bytes counts as finished; a shorter,
            // still growing file is skipped until the next poll.
            home.cacheDir.listFiles { f -> f.name.endsWith(".apk") && f.length() == 16L * 1024 }?.firstOrNull()?.let {
                // A short pause after the full length is reached, before the file is handed back
                // to be read.
                Thread.sleep(200)
                return it
            }
            Thread.sleep(20)
        }
        // Failing with AssertionError ends a download that never completes as a test failure
        // instead of a hang.
        throw AssertionError("no download")
    }

    @Test
    fun updateOfAnotherPackageIsRefused() {
        boundUser()
        val home = launch(HomeActivity::class.java)
        waitUntil { alerts().isNotEmpty() }
        // Nothing here describes the downloaded archive to the package manager, so the download
        // ends in the failure toast, with the progress dialog closed and neither the settings
        // screen nor an installer started.
        alerts().single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { toast() == "下载失败！" }
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<DownloadCircleDialog>().single().isShowing)
        assertNull(shadowOf(home).nextStartedActivityForResult)
        assertNull(shadowOf(home.application).nextStartedActivity)
    }

    @Test
    fun storedPromptWithoutDontRemindAndAFailedDownload() {
        boundUser()
        // These keys hold a prompt from an earlier start: version 11, something new, not forced,
        // no don't-remind button, its notes, and a link to a path the server does not serve.
        spApp.put("CHECKVERSION", 11)
        spApp.put("CHECKHASNEW", 1)
        spApp.put("CHECKFORCE", 0)
        spApp.put("ISSHOWNOMRE", 0)
        spApp.put("CHECKCONTENT", "stored notes")
        spApp.put("LINK", server.baseUrl() + "missing.apk")
        val home = launch(HomeActivity::class.java)
        // Shown at launch straight from the stored keys, before the server's version answer.
        val prompt = alerts().single()
        assertEquals("stored notes", prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(listOf("更新", null, "稍候"), listOf(DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE).map { prompt.button(it) })
        waitUntil { versionChecked(home) }
        // Once the server answers, no second prompt is added to the first.
        assertEquals(1, alerts().size)
        // The stored link fails, so the progress dialog closes and the failure toast appears.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { toast() == "下载失败！" }
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<DownloadCircleDialog>().single().isShowing)
    }

    @Test
    fun storedPromptIsNotShownOnceTheServerSaidThereIsNothingNew() {
        boundUser()
        spApp.put("CHECKVERSION", 11)
        spApp.put("CHECKHASNEW", 0)
        spApp.put("CHECKFORCE", 1)
        spApp.put("CHECKCONTENT", "stored notes")
        // The server now offers the app's own version code; the finally puts back 11, the version
        // that the other tests are offered.
        server.setLatestVersionCode(BuildConfig.VERSION_CODE)
        try {
            val home = launch(HomeActivity::class.java)
            waitUntil { versionChecked(home) }
        } finally {
            server.setLatestVersionCode(11)
        }
        // With CHECKHASNEW stored as 0 and nothing newer on the server, no prompt appears, though
        // CHECKFORCE is stored as 1.
        assertEquals(emptyList<AlertDialog>(), alerts())
    }

    @Test
    fun carUnderReviewOpensCheckStatus() {
        // Review code 1 leaves the binding pending; the home answers by opening
        // CheckStatusActivity with that code as its status extra.
        boundUser(review = "1")
        val home = launch(HomeActivity::class.java)
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val check = shadowOf(home).nextStartedActivity
        assertEquals(CheckStatusActivity::class.java.name, check.component!!.className)
        assertEquals("1", check.getStringExtra("status"))
    }

    @Test
    fun bindInfoRejectedOpensCheckStatusWithTheReasonAndBoundStaysHome() {
        boundUser(review = "3", remarks = "Invoice unreadable")
        val rejected = launch(HomeActivity::class.java)
        waitUntil { shadowOf(rejected).peekNextStartedActivity() != null }
        assertEquals("3", shadowOf(rejected).nextStartedActivity.getStringExtra("status"))
        // bindFailReason is static on HomeActivity, so the remarks stay readable outside this
        // activity.
        assertEquals("Invoice unreadable", HomeActivity.bindFailReason)
        assertEquals(3, MainApplication.bindStatus())
        settled(rejected)

        // A second user in the same test is approved at once: no screen is started, and the app's
        // bind status becomes 2, against 3 for the rejected user.
        boundUser()
        val bound = launch(HomeActivity::class.java)
        waitUntil { HomeViewModel.instance(api, bound).bindInfoResult.value != null }
        assertNull(shadowOf(bound).nextStartedActivity)
        assertEquals(2, MainApplication.bindStatus())
    }

    @Test
    fun backTwiceLeavesTheApp() {
        val home = openDashboard()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first press only shows the toast, and the activity stays open.
        home.dispatchKeyEvent(back)
        assertEquals("再按一次退出程序", toast())
        assertFalse(home.isFinishing)
        // the exit is caught here: the JVM runs the other tests
        val exits = mutableListOf<Int>()
        // This SecurityManager vetoes System.exit: it records the status and throws, so the second
        // press can finish the activity without ending the test JVM. checkPermission allows every
        // other call.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit")
            }
        })
        try {
            // runCatching swallows the SecurityException that comes out of the exit call.
            runCatching { home.dispatchKeyEvent(back) }
        } finally {
            // Removed in finally, so the manager never outlives this test.
            System.setSecurityManager(null)
        }
        // Exactly one exit, with status 0, was requested, and the activity had been finished too.
        assertEquals(listOf(0), exits)
        assertTrue(home.isFinishing)
    }

    @Test
    fun aBackPressOlderThanTwoSecondsIsForgotten() {
        val home = openDashboard()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        home.dispatchKeyEvent(back)
        // 2300 ms passes the two-second window with some margin.
        Thread.sleep(2300)
        waitUntil { field(home, "isExit") == false } // the exit timer runs on its own thread; a press before it would end the JVM
        ShadowToast.reset()
        // This press counts as a first press again: the toast comes back and the activity stays.
        home.dispatchKeyEvent(back)
        assertEquals("再按一次退出程序", toast())
        assertFalse(home.isFinishing)
    }

    // ---- the dashboard ----

    @Test
    fun dashboardShowsTheCarAndItsLastTrip() {
        val home = openDashboard()
        val f = home.home()
        val car = carStatus()
        assertEquals("车辆在线", f.tvCarStatus.text.toString())
        assertEquals(car.plateNumber, f.TvCarHomeNum.text.toString())
        // This car's battery shows 76 %, which selects the ic_51 pair of icons and sets the
        // circle's private progress to 76.
        assertEquals("76 %", f.tvCellHome.text.toString())
        assertEquals(R.drawable.ic_51, icon(f.iv13))
        assertEquals(R.drawable.ic_blue_51, icon(f.ivBlueCell))
        assertEquals(76, field(f.cpEle, "progress"))
        assertEquals("未充电", f.tvCarStatus2.text.toString())
        assertEquals("0 km/h", f.tvSpeedHome.text.toString())
        assertEquals("${car.residualMileage!!.getOneNumber()} km", f.tvMileHome.text.toString())
        // The car starts with an alarm on, so the ring is red; refreshReloadsTheCar ends the alarm
        // and sees it turn white.
        assertEquals(R.drawable.ic_red_warning, icon(f.ivRing))
        assertEquals(car.location, f.tvHomeLocation.text.toString())

        // The last trip is drawn as one polyline with start and end markers, and the camera is
        // centred halfway between the track's lowest and highest latitudes, for example 31.1 and
        // 31.3 give 31.2.
        val trip = car.lastPoint!!
        assertEquals(View.VISIBLE, f.clHomeMap.visibility)
        assertEquals(trip.startLocation, f.tvStart.text.toString())
        assertEquals(trip.endLocation, f.tvEnd.text.toString())
        assertEquals(trip.start_timestamp.toHourMinute(), f.tvStartTime.text.toString())
        assertEquals(trip.end_timestamp.toHourMinute(), f.tvEndTime.text.toString())
        assertEquals("(${trip.mileage!!.getOneNumber()}km)", f.tvDistance.text.toString())
        val map = f.mapRoute.map
        val line = map.polylines.single().points
        // Compared as lat/lng pairs in order, so a reversed or resampled track would fail.
        assertEquals(trip.tracks!!.map { it.lat to it.lng }, line.map { it.latitude to it.longitude })
        assertEquals(listOf(line.first(), line.last()), map.markers.map { it.position })
        assertEquals(listOf(R.drawable.ic_start, R.drawable.ic_end), map.markers.map { it.options.icon.resourceId })
        val lats = line.map { it.latitude }
        assertEquals((lats.minOrNull()!! + lats.maxOrNull()!!) / 2, map.cameraTarget.latitude, 1e-9)
    }

    @Test
    fun refreshReloadsTheCar() {
        val home = openDashboard()
        val f = home.home()
        runBlocking { api.controlCar(sp.getString("login.vin"), 4, 0) } // the open window's alarm ends
        // After the refresh the ring turns white because no alarm is left, and the track is still
        // one line, not drawn a second time.
        clickAndWaitForToast(f.ivUpdateHome, "刷新成功")
        assertEquals(R.drawable.ic_white_warning, icon(f.ivRing))
        assertEquals(1, f.mapRoute.map.polylines.size)
    }

    @Test
    fun findCarFlashesTheLights() {
        val home = openDashboard()
        home.home().viewFindCar.performClick()
        // The lighting dialog is a DialogFragment tagged light; it appears only after the server
        // answers, hence the wait.
        waitUntil { home.supportFragmentManager.findFragmentByTag("light") != null }
        val dialog = home.supportFragmentManager.findFragmentByTag("light") as LightingDialog
        assertTrue(dialog.dialog!!.isShowing)
        // Confirming removes the fragment, so the tag no longer resolves.
        dialog.dialog!!.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        assertNull(home.supportFragmentManager.findFragmentByTag("light"))
    }

    @Test
    fun findCarForACarUnboundElsewhereShowsTheServersMessage() {
        val home = openDashboard()
        // The car is unbound through the Api with the code the server sent to this phone, while
        // the open screen still treats it as bound.
        runBlocking {
            val mobile = sp.getString("login.user.phone")
            api.getUnbindCode(mobile)
            api.unbindVin(sp.getString("login.vin"), mobile, server.lastCode(mobile))
        }
        // The toast carries the server's own message, and no lighting dialog opens.
        clickAndWaitForToast(home.home().viewFindCar, "Vehicle not bound to this account")
        assertNull(home.supportFragmentManager.findFragmentByTag("light"))
    }

    @Test
    fun aCarApprovedSinceTheLastStartLoadsAndAMissingVinIsFetched() {
        // The user was pending when signed in and is approved on the server only afterwards, with
        // the stored VIN wiped, so the home must fetch both the new status and the VIN.
        val mobile = boundUser(review = "1")
        server.setBindStatus(mobile, "2", "")
        sp.put("login.vin", "")
        val home = launch(HomeActivity::class.java)
        waitUntil { home.home().TvCarHomeNum.text.startsWith("沪") }
        assertEquals(2, MainApplication.bindStatus())
        // 17 is the length of every VIN that boundUser makes.
        assertEquals(17, sp.getString("login.vin").length)
        settled(home)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun linksOpenTheirScreensAndTabs() {
        val home = openDashboard()
        val f = home.home()
        f.ivRing.performClick()
        assertEquals(WarningListActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        f.ivMsg.performClick()
        assertEquals(MessageActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Opening the messages hides the red dot.
        assertEquals(View.GONE, f.msgRedPoint.visibility)
        f.tvToHistory.performClick()
        assertEquals(LocationHistoryRecordActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        f.toToCarInfo.performClick()
        // Tab links go through the pager, so idle lets the page change and the bar icons follow:
        // page 1 lights iv2, and page 2 lights iv3 and turns iv2 off.
        idle()
        assertEquals(1, home.vpHome.currentItem)
        assertEquals(R.drawable.ic_vehiclecondition_on, icon(home.iv2))
        f.tvToLocation.performClick()
        idle()
        assertEquals(2, home.vpHome.currentItem)
        assertEquals(R.drawable.ic_location_on, icon(home.iv3))
        assertEquals(R.drawable.ic_vehiclecondition_off, icon(home.iv2))
    }

    @Test
    fun actionsWaitForABoundCar() {
        // Signed in without binding a car, so the actions refuse before any request: a toast, and
        // no screen started.
        signIn("13600000001")
        val unbound = launch(HomeActivity::class.java)
        unbound.home().viewFindCar.performClick()
        assertEquals("请先绑定车辆", toast())
        unbound.home().ivRing.performClick()
        assertNull(shadowOf(unbound).nextStartedActivity)
        // Settled here as well, so that this user's answers are in before the next boundUser signs
        // someone else in.
        settled(unbound)

        // Review code 3 makes the actions toast the rejection message; code 1 makes them toast the
        // under-review message.
        boundUser(review = "3")
        val rejected = launch(HomeActivity::class.java)
        rejected.home().toToCarInfo.performClick()
        assertEquals("资料审核失败，请重新上传资料", toast())
        settled(rejected)

        boundUser(review = "1")
        val review = launch(HomeActivity::class.java)
        review.home().tvToHistory.performClick()
        assertEquals("资料审核中，请耐心等待审核", toast())
        // under review, refresh asks for the binding again and tells its state
        clickAndWaitForToast(review.home().ivUpdateHome, "资料审核中，请耐心等待审核")
    }

    @Test
    fun tabsWhoseViewIsGoneIgnoreTheirEvents() {
        val home = openDashboard()
        // EventBus catches exceptions thrown in subscribers and posts them as
        // SubscriberExceptionEvent; collecting them turns a crash in a detached tab's handler into
        // a test failure.
        val failures = SubscriberFailures()
        EventBus.getDefault().register(failures)
        try {
            // as on a back stack: the fragments stay, their views go
            home.supportFragmentManager.beginTransaction().apply {
                home.supportFragmentManager.fragments.forEach { detach(it) }
            }.commitNow()
            // Each of these events reaches subscribers whose views are gone; a handler that
            // touched its view would throw and be recorded.
            listOf(UnbindEvent(), PrivacyEvent(true), CarInfoEvent(3, carStatus()), RefreshCarNumEvent("沪B54321"))
                .forEach { EventBus.getDefault().post(it) }
            idle()
        } finally {
            EventBus.getDefault().unregister(failures)
        }
        assertEquals(emptyList<Throwable>(), failures.seen)
    }

    @Test
    fun privacyOnHidesTheMapCard() {
        val home = openDashboard()
        val f = home.home()
        // Privacy on hides the map card and replaces both location texts with the privacy message.
        EventBus.getDefault().post(PrivacyEvent(true))
        idle()
        assertEquals(View.GONE, f.clHomeMap.visibility)
        assertEquals("您已开启隐私，无法查询定位及历史数据。", f.tvHomeLocation.text.toString())
        assertEquals("您已开启隐私，无法查询定位及历史数据。", f.tvLocationTip.text.toString())

        // stored on, a reload draws no track and history refuses
        sp.put("login.privacy", true)
        clickAndWaitForToast(f.ivUpdateHome, "刷新成功")
        // With privacy stored on, the reload draws no polyline, the card stays hidden and history
        // starts no screen.
        assertTrue(f.mapRoute.map.polylines.isEmpty())
        assertEquals(View.GONE, f.clHomeMap.visibility)
        f.tvToHistory.performClick()
        assertEquals("您已开启隐私，无法查询定位及历史数据", toast())
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun dashboardCodes() {
        val home = openDashboard()
        val f = home.home()
        val car = carStatus()
        // Posts an edited copy of the server's car as a CarInfoEvent and lets the main looper
        // deliver it; every copy starts from the server's car, so each case changes only the
        // fields it names.
        fun show(status: CarStatusResult) {
            EventBus.getDefault().post(CarInfoEvent(2, status))
            idle()
        }
        // battery: a fraction of 1, or 254 fault, 255 invalid
        for ((ele, text, icons) in listOf(
            Triple(0.1, "10 %", R.drawable.ic_20 to R.drawable.ic_blue_20),
            Triple(0.3, "30 %", R.drawable.ic_49 to R.drawable.ic_blue_49),
            Triple(1.0, "100 %", R.drawable.ic_100 to R.drawable.ic_blue_100),
            Triple(254.0, "异常", R.drawable.ic_20 to R.drawable.ic_blue_20),
            Triple(255.0, "无效", R.drawable.ic_20 to R.drawable.ic_blue_20),
            Triple(3.0, "无效值", R.drawable.ic_20 to R.drawable.ic_blue_20),
            Triple(null, "- %", R.drawable.ic_20 to R.drawable.ic_blue_20))) {
            show(car.copy(residualEle = ele))
            assertEquals(text, f.tvCellHome.text.toString())
            assertEquals(icons, icon(f.iv13) to icon(f.ivBlueCell))
            // The circle fills only for real fractions: 0.3 gives (0.3 * 100).toInt() = 30, while
            // 254, 255, 3.0 and null all leave it at 0.
            assertEquals(if (ele != null && ele <= 1) (ele * 100).toInt() else 0, field(f.cpEle, "progress"))
        }
        // charge state
        for ((charge, text) in listOf(1 to "充电中 76 %", 2 to "行驶充电", 4 to "充电完成", 254 to "异常", 255 to "无效", null to "-")) {
            show(car.copy(chargeStatus = charge))
            assertEquals(text, f.tvCarStatus2.text.toString())
        }
        // Charging switches both battery icons to the charging pictures.
        show(car.copy(chargeStatus = 1))
        assertEquals(R.drawable.ic_charging to R.drawable.ic_blue_charging, icon(f.iv13) to icon(f.ivBlueCell))
        // offline, and nothing known
        show(car.copy(status = false))
        assertEquals("车辆离线", f.tvCarStatus.text.toString())
        show(car.copy(status = null, plateNumber = null, speed = null, residualMileage = null, alarms = emptyList(), location = null))
        assertEquals(listOf("-", "-", "- km/h", "- km", "-"), listOf(f.tvCarStatus, f.TvCarHomeNum, f.tvSpeedHome,
            f.tvMileHome, f.tvHomeLocation).map { it.text.toString() })
        assertEquals(R.drawable.ic_white_warning, icon(f.ivRing))
    }

    // ---- the car's condition ----

    @Test
    fun carConditionShowsDoorsWindowsBatteryAndTyres() {
        val home = openDashboard()
        home.view2.performClick()
        val info = home.info()
        // The condition tab loads its own status once it is shown; 76 % in its battery text marks
        // that the status has arrived.
        waitUntil { info.tvCellInfo.text.toString() == "76 %" }
        val car = carStatus()
        assertEquals("关", info.tvDoorStatus.text.toString())
        assertEquals("开", info.tvWindowStatus.text.toString()) // the stand-in's car has its right rear window open
        // The order is left front door and window, right front, left back, then right back; only
        // the right back window reads open.
        assertEquals(listOf("关", "关", "关", "关", "关", "关", "关", "开"), listOf(info.tvLFD, info.tvLFW, info.tvRFD,
            info.tvRFW, info.tvLBD, info.tvLBW, info.tvRBD, info.tvRBW).map { it.text.toString() })
        // An open corner gets blue text but keeps its grey background, which turns red only for a
        // fault (see carConditionCodes).
        assertEquals(home.getColor(R.color.color_4688F1), info.tvRBW.currentTextColor)
        assertEquals(R.drawable.bg_radius6_cccccc, background(info.clWindow4))

        // ivCellPercent keeps the percent in a private field; the bar shows and the charging icon
        // hides while the car is not charging.
        assertEquals(76, field(info.ivCellPercent, "percent"))
        assertEquals(View.VISIBLE, info.ivCellPercent.visibility)
        assertEquals(View.GONE, info.ivCellCharging.visibility)
        assertEquals("车辆未启动", info.tvCarStatusChargeInfo.text.toString())
        assertEquals("${car.mileage!!.getOneNumber()} km", info.tvTotalMile.text.toString())
        assertEquals("${car.residualMileage!!.getOneNumber()} km", info.tvMileInfo.text.toString())
        assertTrue(info.ivUpdateInfoTime.text.startsWith("数据时间："))

        assertEquals("正常", info.tvTireStatus.text.toString())
        assertEquals(listOf("2.5 bar", "2.5 bar", "2.5 bar", "2.5 bar"), listOf(info.tvTirePressure1,
            info.tvTirePressure2, info.tvTirePressure3, info.tvTirePressure4).map { it.text.toString() })
        assertEquals(View.GONE, info.tvTireWarn1.visibility)
    }

    @Test
    fun carConditionPartsSwitch() {
        val home = openDashboard()
        val info = home.info()
        // The battery part is shown first; each icon shows its own part, hides the other two and
        // swaps the icons between on and off.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), listOf(info.clWindow, info.clCell, info.clTire).map { it.visibility })
        info.ivWindow.performClick()
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), listOf(info.clWindow, info.clCell, info.clTire).map { it.visibility })
        assertEquals(View.VISIBLE, info.clWindow1.visibility)
        assertEquals(View.INVISIBLE, info.clCellInfo.visibility)
        assertEquals(R.drawable.ic_control_door_on to R.drawable.ic_battery_off, icon(info.ivWindow) to icon(info.ivCell))
        info.ivTire.performClick()
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), listOf(info.clWindow, info.clCell, info.clTire).map { it.visibility })
        assertEquals(View.VISIBLE, info.clTire4.visibility)
        assertEquals(View.INVISIBLE, info.clWindow1.visibility)
        assertEquals(R.drawable.ic_tire_on to R.drawable.ic_control_door_off, icon(info.ivTire) to icon(info.ivWindow))
    }

    @Test
    fun carConditionRefreshReloadsAndTellsTheDashboard() {
        val home = openDashboard()
        val info = home.info()
        // Ending the alarm on the server closes the window; after the refresh both the condition
        // tab and the dashboard's ring show it, so the refresh reaches the home fragment too.
        runBlocking { api.controlCar(sp.getString("login.vin"), 4, 0) }
        clickAndWaitForToast(info.ivUpdateInfo, "刷新成功")
        assertEquals("关", info.tvWindowStatus.text.toString())
        assertEquals("关", info.tvRBW.text.toString())
        assertEquals(R.drawable.ic_white_warning, icon(home.home().ivRing))
    }

    @Test
    fun carConditionCodes() {
        val home = openDashboard()
        val info = home.info()
        val car = carStatus()
        fun show(status: CarStatusResult) {
            EventBus.getDefault().post(CarInfoEvent(2, status))
            idle()
        }
        val red = home.getColor(R.color.color_FF5368)
        // doors: all unknown, all shut, any open, else a fault; a corner with a fault turns red
        show(car.copy(doorLF = null, doorLB = null, doorRF = null, doorRB = null))
        assertEquals("-" to "-", info.tvDoorStatus.text.toString() to info.tvLFD.text.toString())
        show(car.copy(doorLF = 0, doorLB = 0, doorRF = 0, doorRB = null))
        assertEquals("异常", info.tvDoorStatus.text.toString())
        show(car.copy(doorLF = 7, doorRB = 1))
        assertEquals("开", info.tvDoorStatus.text.toString())
        assertEquals("异常" to red, info.tvLFD.text.toString() to info.tvLFD.currentTextColor)
        assertEquals(R.drawable.bg_radius6_ff5368, background(info.clWindow1))
        // Every copy starts from the server's car, not the one shown last, so the left front door
        // is shut again here and its corner turns grey.
        show(car.copy(windowLF = 0, windowLB = 0, windowRF = 0, windowRB = 0))
        assertEquals("关", info.tvWindowStatus.text.toString())
        assertEquals(R.drawable.bg_radius6_cccccc, background(info.clWindow1))

        // battery: the bar shows the percent of the level's picture, and hides for the codes
        for ((ele, text, picture) in listOf(Triple(0.1, "10 %", R.drawable.ic_cell_10),
            Triple(0.3, "30 %", R.drawable.ic_cell_20), Triple(1.0, "100 %", R.drawable.ic_cell_100))) {
            show(car.copy(residualEle = ele))
            assertEquals(text, info.tvCellInfo.text.toString())
            assertEquals((ele * 100).toInt(), field(info.ivCellPercent, "percent"))
            assertEquals(picture, shadowOf(field(info.ivCellPercent, "bitmap") as android.graphics.Bitmap).createdFromResId)
        }
        // The codes 254 and 255, null, and 2.0 (above 1 but not a code) each get their own text
        // and hide the bar.
        for ((ele, text) in listOf(254.0 to "异常", 255.0 to "无效", 2.0 to "无效值", null to "- %")) {
            show(car.copy(residualEle = ele))
            assertEquals(text, info.tvCellInfo.text.toString())
            assertEquals(View.GONE, info.ivCellPercent.visibility)
        }
        show(car.copy(chargeStatus = 1))
        assertEquals(View.VISIBLE, info.ivCellCharging.visibility)
        // Vehicle state 1 reads started and 3 not started; 254, 255 and null follow the same texts
        // as the other codes.
        for ((state, text) in listOf(1 to "启动", 3 to "车辆未启动", 254 to "异常", 255 to "无效", null to "-")) {
            show(car.copy(vehicleState = state))
            assertEquals(text, info.tvCarStatusChargeInfo.text.toString())
        }
        show(car.copy(mileage = null, residualMileage = null))
        assertEquals("- km" to "- km", info.tvTotalMile.text.toString() to info.tvMileInfo.text.toString())

        // tyres in kPa: 185..284 is normal, below is low, above is high
        show(car.copy(tirePressureLF = "184", tirePressureRF = "300", tirePressureLB = "", tirePressureRB = "284"))
        assertEquals("异常", info.tvTireStatus.text.toString())
        assertEquals(listOf("1.8 bar", "3.0 bar", "- bar", "2.8 bar"), listOf(info.tvTirePressure1,
            info.tvTirePressure2, info.tvTirePressure3, info.tvTirePressure4).map { it.text.toString() })
        // Only the flagged tyres show a warning, LF then RF; clTire1 turns red, while clTire4 at
        // 284 stays grey.
        assertEquals(listOf("胎压低", "胎压高"), listOf(info.tvTireWarn1, info.tvTireWarn2).map { it.text.toString() })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), listOf(info.tvTireWarn1,
            info.tvTireWarn2, info.tvTireWarn3, info.tvTireWarn4).map { it.visibility })
        assertEquals(R.drawable.bg_radius6_ff5368, background(info.clTire1))
        assertEquals(R.drawable.bg_radius6_cccccc, background(info.clTire4))
        // With no pressure known, the tyre state is a fault rather than normal.
        show(car.copy(tirePressureLF = null, tirePressureRF = null, tirePressureLB = "", tirePressureRB = null))
        assertEquals("异常", info.tvTireStatus.text.toString())
        // LF at exactly 185 counts as normal at the lower bound, and 1.85 is shown rounded to 1.9.
        show(car.copy(tirePressureLF = "185"))
        assertEquals("正常" to "1.9 bar", info.tvTireStatus.text.toString() to info.tvTirePressure1.text.toString())
    }
}

/** The exceptions that EventBus caught in subscribers (it logs them and goes on). */
class SubscriberFailures {
    /**
     * Filled while the subscriber is registered; the test reads it only after unregistering.
     */
    val seen = mutableListOf<Throwable>()

    /**
     * The default POSTING mode calls this at once, on the thread where the failing subscriber ran,
     * so failures are in the list by the time idle returns.
     */
    @Subscribe
    fun on(event: SubscriberExceptionEvent) {
        seen += event.throwable
    }
}
