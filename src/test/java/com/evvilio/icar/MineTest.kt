/*
 * Tests the mine area end to end against the test server: the alarm and message lists, the mine
 * tab's labels and entries, the privacy switch and its unlock, avatars from the camera and the
 * gallery, nicknames and refused inputs. MineAreaTest sets up the accounts: signInWithCar signs in
 * a new phone, binds a car and stores the user as the app does, and startHome then launches
 * StartActivity as a returning user. MineTest collects posted events through a subscriber that is
 * registered per test instance and unregistered after each test, and it clears FileProvider's path
 * cache before each test. Permission and activity-result flows are played by hand through
 * Robolectric shadows: the test grants or refuses permissions, feeds results back to the activity
 * and checks the next started intent.
 */
package com.evvilio.icar

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.photo.SPCameraUtils
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.domain.entity.User
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.event.ChangeHeadEvent
import com.evvilio.icar.event.PrivacyEvent
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.home.HomeFragment
import com.evvilio.icar.ui.home.list.MessageActivity
import com.evvilio.icar.ui.home.list.WarningListActivity
import com.evvilio.icar.ui.login.CheckStatusActivity
import com.evvilio.icar.ui.login.SetInfoActivity
import com.evvilio.icar.ui.login.StartActivity
import com.evvilio.icar.ui.mine.MineFragment
import com.evvilio.icar.ui.mine.about.AboutActivity
import com.evvilio.icar.ui.mine.about.SettingActivity
import com.evvilio.icar.ui.mine.info.CarInfoActivity
import com.evvilio.icar.ui.mine.info.NicknameActivity
import com.evvilio.icar.ui.mine.info.UserInfoActivity
import com.evvilio.icar.ui.mine.safe.SafeActivity
import com.evvilio.icar.ui.mine.safe.UnlockActivity
import com.evvilio.icar.ui.mine.unbind.UnbindActivity
import com.evvilio.icar.view.lock.NumberTextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.valvitra.baselibrary.baselib.photo.PhotographUploadingCompressUtils
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_message.*
import kotlinx.android.synthetic.main.activity_nickname.*
import kotlinx.android.synthetic.main.activity_unlock.*
import kotlinx.android.synthetic.main.activity_user_info.clAva
import kotlinx.android.synthetic.main.activity_user_info.clNickname
import kotlinx.android.synthetic.main.activity_user_info.ivHead
import kotlinx.android.synthetic.main.activity_waring_list.*
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Starts the app as a signed-in user and opens the mine tab; shared by MineTest and AboutTest. */
abstract class MineAreaTest : AppTest() {
    /**
     * The counter lives in the companion, so all subclasses share it within one run and no two
     * tests get the same phone.
     */
    companion object {
        const val PASSWORD = "123456"
        private var accounts = 0
    }

    /** A new phone per call, so each test has its own account on the class's server. */
    fun newMobile() = "139%08d".format(++accounts)

    /** Signs in and binds a car on the stand-in, whose review passes on the first look; stored as the app stores it. */
    fun signInWithCar(mobile: String = newMobile()): User {
        // Each call signs in, binds a car and then reads the user back, in that order.
        signIn(mobile)
        // The VIN is built from the phone, so 13900000001 gives LVIN1390000000100 and each account
        // has its own car.
        bindByApi("LVIN${mobile}00", "A12345")
        runBlocking { api.bindInfo() }
        return refreshUser()
    }

    /** Reads the user back from the server and stores it as the app does. */
    fun refreshUser(): User = runBlocking {
        // The cast throws if the call failed, which ends the test at this point.
        val user = (api.getUserInfo() as Result.Success).data!!
        saveUserInfo(user)
        // The bind status is reloaded after saveUserInfo, so it follows the user just stored.
        MainApplication.INSTANCE.loadBindStatus()
        user
    }

    /** Starts the app from its launcher as a returning user with a password, up to HomeActivity. */
    fun startHome(): HomeActivity {
        // Both values are written before the launch, so StartActivity finds them when it starts.
        spApp.put("isFirst", false)
        sp.put("login.password", PASSWORD)
        val start = launch(StartActivity::class.java)
        // StartActivity may take time before it starts its next activity, so the test waits until
        // one is queued.
        waitUntil { shadowOf(start).peekNextStartedActivity() != null }
        return follow(start, HomeActivity::class.java).also { settle(it) }
    }

    /** Opens the mine tab (page 4) and waits until it shows the user read from the server. */
    fun openMine(home: HomeActivity): MineFragment {
        home.view5.performClick()
        idle()
        // Exactly one MineFragment must be attached, or single() throws.
        val mine = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        waitUntil { mine.clUnbind.isEnabled }
        return mine
    }

    /** Runs the main looper's tasks due within [ms] (coroutine delays on the main thread). */
    fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

class MineTest : MineAreaTest() {

    /** Records the events the screens post. */
    class Events {
        /**
         * Events are appended in the order they are posted, so tests compare whole lists.
         */
        val privacy = mutableListOf<Boolean>()
        val heads = mutableListOf<String>()
        @Subscribe fun on(event: PrivacyEvent) { privacy += event.on }
        @Subscribe fun on(event: ChangeHeadEvent) { heads += event.url }
    }

    /**
     * JUnit makes a new instance for each test, so every test registers its own empty Events on
     * the process-wide default bus.
     */
    private val events = Events().also { EventBus.getDefault().register(it) }

    /**
     * The field is private and static, so it is opened by reflection and cleared, which makes the
     * roots for this test's install get read again.
     */
    @Before
    fun forgetFileRoots() {
        // FileProvider keeps the folders of the first test's install for the whole run
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * Without this, a finished test's Events would keep receiving events posted by later tests.
     */
    @After
    fun unregister() = EventBus.getDefault().unregister(events)

    private fun homeFragment(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    @Test
    fun alarmsListTheCarsAlarms() {
        signInWithCar()
        val home = startHome()
        homeFragment(home).ivRing.performClick()
        // Tapping the ring on the home fragment opens the warning list.
        assertShowsWindowAlarm(follow(home, WarningListActivity::class.java).rvWarningList)
    }

    /** Waits for the list's first row and checks it shows the stand-in car's open window alarm. */
    private fun assertShowsWindowAlarm(list: RecyclerView) {
        waitUntil { list.getChildAt(0)?.findViewById<TextView>(R.id.tvTitle)?.text == "Window open" }
        val row = list.getChildAt(0)
        assertEquals("The right rear window is open", row.findViewById<TextView>(R.id.tvDesc).text.toString())
        val time = row.findViewById<TextView>(R.id.tvTime).text.toString()
        // The time text is passed as the message, so a mismatch shows the actual text.
        assertTrue(time, Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d").matches(time))
    }

    @Test
    fun alarmListStatesEmptyFailedAndReload() {
        // The alarms of this account's phone are cleared first, so the list loads with no rows.
        server.clearAlarms(signInWithCar().mobile)
        val empty = launch(WarningListActivity::class.java)
        waitUntil { empty.srlWarningList.findViewById<TextView>(R.id.tv_default_word) != null }
        assertEquals("暂无数据", empty.srlWarningList.findViewById<TextView>(R.id.tv_default_word).text.toString())
        // A successful but empty load shows no reload button.
        assertEquals(View.GONE, empty.srlWarningList.findViewById<View>(R.id.btnReload).visibility)

        signIn(newMobile())  // no car yet: the server refuses the alarm list
        val failed = launch(WarningListActivity::class.java)
        waitUntil { failed.srlWarningList.findViewById<TextView>(R.id.tv_default_word)?.text == "网络请求失败" }
        val reload = failed.srlWarningList.findViewById<View>(R.id.btnReload)
        assertEquals(View.VISIBLE, reload.visibility)
        // The same phone is read back from the preferences and given a car, so the reload on the
        // same screen now succeeds.
        signInWithCar(sp.getString("login.user.phone"))
        reload.performClick()
        // The reload fills the list with rows.
        waitUntil { failed.rvWarningList.getChildAt(0)?.findViewById<View>(R.id.tvTitle) != null }
    }

    @Test
    fun messagesListTheCarsAlarms() {
        signInWithCar()
        val home = startHome()
        homeFragment(home).ivMsg.performClick()
        assertShowsWindowAlarm(follow(home, MessageActivity::class.java).rvMessage)
    }

    @Test
    fun mineTabShowsTheUserAndOpensItsEntries() {
        val mobile = signInWithCar().mobile
        // The nickname and avatar are set through the api before the app starts, so the tab must
        // show the server's values.
        runBlocking { api.changeNickname("Driver") }
        val avatar = uploadAvatar()
        val home = startHome()
        val mine = openMine(home)
        assertEquals("Driver", mine.tvNickName.text.toString())
        // The number is masked as take(3) + **** + takeLast(4), so 13900000001 becomes
        // 139****0001.
        assertEquals(mobile.take(3) + "****" + mobile.takeLast(4), mine.tvPhone.text.toString())
        assertEquals("解除绑定", mine.tvMineBindStatus.text.toString())
        // The check is on the Glide request's model, the address being loaded, not on the image's
        // pixels.
        assertTrue(mine.clHead.glideModel().toString().contains(avatar))
        waitUntil { mine.mineRedPoint.visibility == View.VISIBLE }

        // Each entry is mapped to the activity its tap must start.
        val entries = mapOf(
            mine.clCarInfo to CarInfoActivity::class.java, mine.clUnbind to UnbindActivity::class.java,
            mine.clSafe to SafeActivity::class.java, mine.clAbout to AboutActivity::class.java,
            mine.ivSetting to SettingActivity::class.java, mine.clHeadBg to UserInfoActivity::class.java)
        entries.forEach { (entry, screen) ->
            entry.performClick()
            idle()
            // nextStartedActivity removes the intent from the queue, so each pass sees only what
            // its own tap started.
            assertEquals(screen.name, shadowOf(home).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun mineTabWithoutCarOrNicknameFollowsTheBindState() {
        // This account has no car and no nickname.
        signIn(newMobile())
        val home = startHome()
        val mine = openMine(home)
        assertEquals("设置昵称", mine.tvNickName.text.toString())
        assertEquals("绑定车辆", mine.tvMineBindStatus.text.toString())

        mine.clCarInfo.performClick()
        idle()
        // Without a car, the car info entry shows only a toast and starts no activity.
        assertEquals("请先绑定车辆", ShadowToast.getTextOfLatestToast())
        mine.clUnbind.performClick()
        idle()
        val bind = shadowOf(home).nextStartedActivity
        assertEquals(SetInfoActivity::class.java.name, bind.component?.className)
        // The unbind entry opens the bind screen with type 2.
        assertEquals(2, bind.getIntExtra("type", -1))
        // For bind statuses 1 and 3, the status is set and the tap repeated inside the wait until
        // an activity is queued. The peek leaves that intent for the read below, which must be
        // CheckStatusActivity with the status as a string.
        for (status in listOf(1, 3)) {
            // the entries take one tap per half second
            waitUntil { MainApplication.bindVin = status; mine.clUnbind.performClick(); shadowOf(home).peekNextStartedActivity() != null }
            val check = shadowOf(home).nextStartedActivity
            assertEquals(CheckStatusActivity::class.java.name, check.component?.className)
            assertEquals("$status", check.getStringExtra("status"))
        }
        // Nothing was started beyond the intents already read.
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun privacySwitchTurnsOnAtOnceAndOffOnlyAfterUnlock() {
        signInWithCar()
        val home = startHome()
        val mine = openMine(home)
        // The first tap turns privacy on directly, with no unlock.
        mine.viewPrivacy.performClick()
        idle()
        assertTrue(mine.sbPrivacy.isChecked)
        assertTrue(sp.getBoolean("login.privacy"))
        assertEquals(listOf(true), events.privacy)

        // The first pass cancels the unlock and keeps privacy on; the second enters the password
        // and turns it off.
        for (unlocked in listOf(false, true)) {
            // peek leaves the intent queued, so follow can still pick up the unlock screen.
            tapUntil(mine.viewPrivacy) { shadowOf(home).peekNextStartedActivity() != null } // one tap per half second
            val unlock = follow(home, UnlockActivity::class.java)
            if (unlocked) {
                // The keypad digits are tapped in order, and PASSWORD is the value startHome
                // stored.
                PASSWORD.forEach { digit -> unlock.findViewById<NumberTextView>(digitId(digit)).performClick() }
                // later(100) runs the main-looper delays due within 100 ms, after which the unlock
                // screen has closed.
                later(100)
            } else {
                unlock.mTvCancel.performClick()
                idle()
            }
            assertTrue(unlock.isFinishing)
            assertEquals(!unlocked, mine.sbPrivacy.isChecked)
            assertEquals(!unlocked, sp.getBoolean("login.privacy"))
        }
        // Only one false was posted, because the cancelled unlock posts nothing.
        assertEquals(listOf(true, false), events.privacy)
    }

    @Test
    fun avatarFromTheCameraIsCroppedUploadedAndShown() {
        signInWithCar()
        val home = startHome()
        val mine = openMine(home)
        mine.clHeadBg.performClick()
        val info = follow(home, UserInfoActivity::class.java)
        // The capture intent needs a camera activity to resolve to.
        installCamera()
        // Both permissions are granted before the tap, so no permission request comes up.
        shadowOf(info.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        choose(info, R.id.tvTakePhoto)
        val camera = shadowOf(info).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // EXTRA_OUTPUT is where the camera should write the photo, and the crop must start from
        // that same uri.
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        assertNotNull(photo)
        // The camera result carries no data, so the app must use the file at the uri it passed.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null)
        idle()
        val crop = cropTo(info)
        assertEquals(photo, crop.data)

        waitUntil { events.heads.isNotEmpty() }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        val avatar = events.heads.single()
        // The stored head is the avatar address followed by a ?t= suffix.
        assertTrue(sp.getString("login.head").startsWith("$avatar?t="))
        assertEquals(avatar, refreshUser().avatar)
        // The avatar view holds the decoded 40 by 40 bitmap that cropTo wrote.
        assertTrue((info.ivHead.drawable as BitmapDrawable).bitmap.width > 0)

        showMineAgain(home)
        assertTrue(mine.clHead.glideModel().toString().contains(avatar))
    }

    @Test
    fun aPhotoTakenOnceTheCameraIsAllowedGoesToTheReturnedFile() {
        signIn(newMobile())
        val info = launch(UserInfoActivity::class.java)
        installCamera()
        SPCameraUtils.getInstance(info).putCameraRationale(false)
        // The path is returned before any permission is granted, and the camera intent started
        // later must point at the same file.
        val path = PhotographUploadingCompressUtils().takePhotoRequestPermission(info, 1, 2,
            RxPermissions(info), info.packageManager, info.packageName)
        // Robolectric does not answer permission requests itself, so the test grants what was
        // asked and calls onRequestPermissionsResult by hand.
        val asked = shadowOf(info).lastRequestedPermission
        shadowOf(info.application).grantPermissions(*asked.requestedPermissions)
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        val camera = shadowOf(info).nextStartedActivityForResult
        // Only the file names are compared, the path's name against the output uri's last segment.
        assertEquals(File(path!!).name, camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment)
    }

    @Test
    fun avatarFromTheGalleryIsCroppedAndUploaded() {
        signInWithCar()
        val info = launch(UserInfoActivity::class.java)
        // Granting storage first lets the gallery open without a request.
        shadowOf(info.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        choose(info, R.id.tvAlbum)
        val gallery = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        // The picked uri goes straight to the crop as its input.
        assertEquals(picked, cropTo(info).data)
        waitUntil { events.heads.isNotEmpty() }
        // The uploaded avatar must match what the server now holds for the user.
        assertEquals(events.heads.single(), refreshUser().avatar)
    }

    @Test
    fun avatarFromTheCameraAsksOnlyForTheCameraAfterTheGalleryWasRefused() {
        signInWithCar()
        SPCameraUtils.getInstance(MainApplication.INSTANCE).apply { putCameraRationale(false); putStorageRationale(false) } // a new install
        // the storage permission, refused once already: Android offers a rationale, and it is refused again
        val gallery = launch(UserInfoActivity::class.java)
        // A rationale is due for storage, and the request below is then denied.
        shadowOf(gallery.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        choose(gallery, R.id.tvAlbum)
        val refused = shadowOf(gallery).lastRequestedPermission
        gallery.onRequestPermissionsResult(refused.requestCode, refused.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // later the camera, never asked for before, is asked for alone; granted, it opens
        val info = launch(UserInfoActivity::class.java)
        installCamera()
        choose(info, R.id.tvTakePhoto)
        val asked = shadowOf(info).lastRequestedPermission
        // Only CAMERA is asked for; storage, refused earlier, is not requested again with it.
        assertEquals(listOf(Manifest.permission.CAMERA), asked?.requestedPermissions?.toList())
        shadowOf(info.application).grantPermissions(Manifest.permission.CAMERA)
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun nicknameKeepsAmpersandEqualsPlusAndPercent() {
        signIn(newMobile())
        // These characters have meaning in form encoding, and the server must store them
        // unchanged.
        runBlocking { api.changeNickname("R&D = 1+1 100%") }
        assertEquals("R&D = 1+1 100%", refreshUser().nickname)
    }

    @Test
    fun nicknameIsSavedOnTheServerAndShownOnTheMineTab() {
        signInWithCar()
        runBlocking { api.changeNickname("Old") }
        refreshUser()
        val home = startHome()
        val mine = openMine(home)
        mine.clHeadBg.performClick()
        val info = follow(home, UserInfoActivity::class.java)
        info.clNickname.performClick()
        val nickname = follow(info, NicknameActivity::class.java)
        // The field opens filled with the server's nickname.
        assertEquals("Old", nickname.etNickname.text.toString())
        nickname.etNickname.setText("New name")
        nickname.btnChangeNickname.performClick()
        waitUntil { nickname.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("New name", refreshUser().nickname)
        // The tab shows the new name only after it is left and shown again.
        showMineAgain(home)
        assertEquals("New name", mine.tvNickName.text.toString())
    }

    @Test
    fun refusedInputs() {
        // an empty nickname
        signInWithCar()
        val nickname = launch(NicknameActivity::class.java)
        // The delete icon empties the field before save is tapped.
        nickname.ivDelete.performClick()
        idle()
        nickname.btnChangeNickname.performClick()
        idle()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertFalse(nickname.isFinishing)

        // the camera permission, refused for good: the next tap points to the settings
        val info = launch(UserInfoActivity::class.java)
        // With a rationale due, the camera request is denied, and that first refusal shows no
        // settings dialog.
        SPCameraUtils.getInstance(info).putCameraRationale(false)
        shadowOf(info.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        choose(info, R.id.tvTakePhoto)
        val asked = shadowOf(info).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog })
        // No rationale after a denial is how Android reports a permanent refusal, so the next tap
        // shows the dialog that points to the settings.
        shadowOf(info.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        choose(info, R.id.tvTakePhoto)
        // The last AlertDialog shown is the one this tap opened.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        assertEquals("请在设置中开启相机权限，以正常使用拍照功能", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** What an image view was last asked to load through Glide (its request's model). */
    private fun ImageView.glideModel(): Any? = getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)?.let { request ->
        request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    /** Leaves the mine tab and comes back to it, which shows the stored avatar and nickname again. */
    private fun showMineAgain(home: HomeActivity) {
        home.view1.performClick()
        idle()
        // view1 is tapped first so the tab really changes; index 4 is the mine page.
        tapUntil(home.view5) { home.vpHome.currentItem == 4 } // a tab takes one tap per half second
    }

    /**
     * digit - '0' gives the index, so '3' maps to R.id.tv3.
     */
    private fun digitId(digit: Char) = listOf(R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4,
        R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9)[digit - '0']

    /** Uploads a picture as the user's avatar through the app's Api and returns its address. */
    private fun uploadAvatar(): String = runBlocking {
        // Builds a plain-text request part from a string.
        val text = { s: String -> RequestBody.create(MediaType.parse("text/plain"), s) }
        val part = MultipartBody.Part.createFormData("content", "head.jpg", text("picture"))
        // Only the key from the preferences varies per account; the avatar address is taken from
        // the reply.
        val reply = api.uploadAvatar(text(sp.getString("login.key")), text(""), text("1.0.0"), text(""),
            text("head.jpg"), text("head.jpg"), text("7"), part)
        (reply as Result.Success).data!!.avatar
    }

    /** Opens the avatar sheet and taps one of its choices. */
    private fun choose(info: UserInfoActivity, choice: Int) {
        // The sheet is found by its tag "pic".
        tapUntil(info.clAva) { info.supportFragmentManager.findFragmentByTag("pic") != null } // one tap per half second
        // The cast throws if the tagged fragment is not a DialogFragment.
        val sheet = info.supportFragmentManager.findFragmentByTag("pic") as DialogFragment
        sheet.requireView().findViewById<View>(choice).performClick()
        idle()
    }

    /** A camera app on the device. */
    private fun installCamera() {
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(MainApplication.INSTANCE.packageManager).apply {
            addActivityIfNotPresent(camera)
            // Implicit activity intents resolve only to filters that include CATEGORY_DEFAULT, so
            // the category is added for the capture intent to find this activity.
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    /** Plays the crop app: writes a square JPEG where the crop asked and returns its request. */
    private fun cropTo(info: UserInfoActivity): Intent {
        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        val out = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The conversion to a File only works for a file: uri.
        val file = File(java.net.URI(out.toString()))
        // Writes a 40 by 40 JPEG at quality 90 to the crop's output.
        file.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result is sent only after the file is written, so the app finds the picture when it
        // reads it.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null)
        idle()
        return crop.intent
    }
}
