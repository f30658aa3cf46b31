/*
 * Robolectric tests that drive the car-binding screens through their views: SetInfoActivity's VIN
 * step with its four photo cards, the first-login password and fingerprint steps, the VIN scanner,
 * CheckStatusActivity and the gallery's storage-permission path. Each test signs in with its own
 * phone number, launches a screen and clicks through it with tap. tap drains the main looper,
 * moves the injected RxJava computation clock one second and drains again, so throttled clicks and
 * timed steps fire. Photos go in through choose and addPhoto, which answer the camera or gallery
 * request with a generated JPEG whose width marks its card. Results are checked in shared
 * preferences, MainApplication's bind status, the next started screen and the car record read back
 * through api.
 */
package com.evvilio.icar

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.photo.SPCameraUtils
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.login.CheckStatusActivity
import com.evvilio.icar.ui.login.SetInfoActivity
import com.evvilio.icar.ui.login.StartActivity
import com.evvilio.icar.ui.login.info.capture.ScanActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Every test signs in with a different number and, where it needs them, grants its permissions
 * itself.
 */
class BindTest : AppTest() {
    /**
     * A fresh TestScheduler per test instance; it replaces the computation scheduler, so its time
     * moves only when tap or a test advances it.
     */
    private val clock = TestScheduler()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rxClockAndCamera() {
        // Installed before every test and removed again by rxReset, so RxJava outside this class
        // keeps its real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // a camera app that answers ACTION_IMAGE_CAPTURE
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        // Registering the activity and an intent filter with the default category lets an
        // ACTION_IMAGE_CAPTURE intent resolve to an activity in the shadow package manager.
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Both rationale flags kept by SPCameraUtils start out false in every test.
        SPCameraUtils.getInstance(app).apply { putCameraRationale(false); putStorageRationale(false) }
        // FileProvider keeps the folders of the first test's install; each test has its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun rxReset() = RxJavaPlugins.reset()

    /**
     * The first idle runs what the click posted, the one-second step releases throttled or delayed
     * Rx work on the test clock, and the second idle runs the main-thread work that work posted.
     */
    private fun tap(view: View) {
        view.performClick()
        idle()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
    }

    /**
     * Grants on the shadow application, which the activities of the test share.
     */
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** SetInfoActivity's step fragment: a first step is filed as "password", later ones by their name. */
    private fun step(activity: FragmentActivity, tag: String = "password"): Fragment =
        activity.supportFragmentManager.findFragmentByTag(tag)!!

    /**
     * requireView throws if the fragment has no view yet, so this is only usable after the step is
     * shown.
     */
    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    /**
     * Slot order as the tests use it: slots 0 and 1 answer the first photo message in
     * bindRefusesMissingVinOrPhotosAndShowsServerMessage, slot 2 the second, slot 3 the third.
     */
    private val cards = listOf(R.id.ivCard1, R.id.ivCard2, R.id.ivCard3, R.id.ivCard4)

    /** A picture file of its own size, so each card's picture can be told apart. */
    private fun picture(width: Int): File {
        // Written to the app's cache folder, so the gallery result can point at it with a file
        // Uri.
        val file = File.createTempFile("doc", ".jpg", app.cacheDir)
        // Only the width varies; JPEG keeps it, so a card's decoded bitmap width tells which
        // picture it holds (slot 2 gets width 42).
        file.outputStream().use { Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Opens the choice for a card and picks "take photo" or "album". */
    private fun choose(activity: FragmentActivity, step: Fragment, slot: Int, camera: Boolean) {
        // Drains the requests started earlier, so after the sheet is tapped the next queued
        // request is the camera or gallery intent of this choice.
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit // screens started before
        tap(step.view(cards[slot]))
        // The sheet is the fragment filed as "pic"; it exists only after the card tap.
        val sheet = activity.supportFragmentManager.findFragmentByTag("pic")!!.requireView()
        tap(sheet.findViewById(if (camera) R.id.tvTakePhoto else R.id.tvAlbum))
    }

    /** Takes a photo (the camera writes into the file the app gave it) or picks one from the gallery, and waits for the upload. */
    private fun addPhoto(activity: FragmentActivity, step: Fragment, slot: Int, camera: Boolean) {
        choose(activity, step, slot, camera)
        // The request the sheet started; for the camera it carries the output Uri the app will
        // read.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val source = picture(40 + slot)
        // The camera answer has no data: the picture is put into the external pictures folder
        // under the last segment of EXTRA_OUTPUT, where the app looks for it. The gallery answer
        // is an Intent whose data is the file Uri.
        val data = if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
            val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            source.copyTo(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!), true)
            null
        } else {
            assertEquals(Intent.ACTION_PICK, request.action)
            Intent().setData(Uri.fromFile(source))
        }
        // Delivers RESULT_OK to the activity, as if the camera or gallery had returned.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        val card = step.view<ImageView>(cards[slot])
        // Waits for the upload to finish and the card to show the picture; width 40 + slot proves
        // the card got its own photo and not another slot's.
        waitUntil { (card.drawable as? BitmapDrawable)?.bitmap?.width == 40 + slot }
    }

    /**
     * Even slots use the camera and odd slots the gallery: 0 and 2 camera, 1 and 3 album.
     */
    private fun addFourPhotos(activity: FragmentActivity, step: Fragment) {
        (0..3).forEach { addPhoto(activity, step, it, camera = it % 2 == 0) }
    }

    private fun next(step: Fragment) = tap(step.view(R.id.btnNext))

    /**
     * Null until a toast has been shown in this test.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The next screen [from] started, past the camera and gallery it opened for the photos. */
    private fun nextScreen(from: Activity): Intent? {
        // Takes started intents off the queue one by one; each call removes one.
        var started = shadowOf(from).nextStartedActivity
        // Camera and gallery intents are implicit (action only, no component), so they are skipped
        // until a screen with a component comes up.
        while (started != null && started.component == null) started = shadowOf(from).nextStartedActivity
        return started
    }

    /** The first-login steps before binding: the app password twice, then past the fingerprint. */
    private fun passwordAndFingerprintSteps(info: SetInfoActivity) {
        // The password step is the first step and so is filed as "password".
        val pad = info.supportFragmentManager.findFragmentByTag("password")!!.requireView()
        val ids = listOf(R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7)
        // The six digits 2 to 7 are typed twice, once to set the password and once to confirm it.
        repeat(2) {
            ids.forEach { tap(pad.findViewById(it)) }
            // Moves the main looper 100 ms, so delayed work after the sixth digit runs before the
            // next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Leaves the fingerprint step without setting one up.
        tap(info.supportFragmentManager.findFragmentByTag("finger")!!.requireView().findViewById(R.id.btnNext))
    }

    @Test
    fun bindCarByVinAndFourPhotos() {
        signIn("13900000001")
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Type 1 opens the steps for a first binding; CheckStatusActivity's resubmit uses type 2.
        val info = launch(SetInfoActivity::class.java, Intent(app, SetInfoActivity::class.java).putExtra("type", 1))
        val step = step(info)
        val vin = step.view<EditText>(R.id.etVin)
        vin.setText("lsvau2180n2183101")
        // Lower-case input is shown in upper case by the field's transformation method, while the
        // text itself stays as typed.
        assertEquals("LSVAU2180N2183101", vin.transformationMethod.getTransformation(vin.text, vin).toString())
        addFourPhotos(info, step)
        next(step)
        // SetInfoActivity finishes itself once the server has accepted the binding.
        waitUntil { info.isFinishing }
        // The stored VIN is upper case although it was typed in lower case.
        assertEquals("LSVAU2180N2183101", sp.getString("login.vin"))
        assertEquals("1", sp.getString("login.bind"))
        assertEquals(1, MainApplication.bindStatus())
        assertEquals(HomeActivity::class.java.name, nextScreen(info)!!.component!!.className)
        // Reads back from the server through api that exactly one car, with this VIN, is bound.
        val cars = runBlocking { api.getCarInfo() } as Result.Success
        assertEquals("LSVAU2180N2183101", cars.data!!.single().vin)
    }

    @Test
    fun aPhotoStaysWithItsCardWhenAnotherIsTappedDuringItsUpload() {
        signIn("13900000007")
        grant(Manifest.permission.READ_EXTERNAL_STORAGE)
        val info = launch(SetInfoActivity::class.java, Intent(app, SetInfoActivity::class.java).putExtra("type", 1))
        val step = step(info)
        choose(info, step, 0, camera = false)
        val request = shadowOf(info).nextStartedActivityForResult.intent
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(40))))
        // A bare performClick, without idling, taps the second card while the first upload's
        // answer is still pending.
        step.view<View>(cards[1]).performClick() // the upload's answer is not in yet
        val card = step.view<ImageView>(cards[0])
        // The picture still lands on the first card, not on the one tapped last.
        waitUntil { (card.drawable as? BitmapDrawable)?.bitmap?.width == 40 }
    }

    @Test
    fun firstLoginStepsReachCarDetailsAfterBinding() {
        signIn("13900000002")
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Marks the launcher's first-run flag as already passed.
        spApp.put("isFirst", false)
        val start = launch(StartActivity::class.java)
        // Moves the Rx clock three seconds so StartActivity's timed work runs and it starts the
        // next screen.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
        val info = follow(start, SetInfoActivity::class.java)
        passwordAndFingerprintSteps(info)
        // After the password and fingerprint steps, the binding step is filed as "vin".
        val vin = step(info, "vin")
        vin.view<EditText>(R.id.etVin).setText("LSVAU2180N2183102")
        addFourPhotos(info, vin)
        next(vin)
        // The details step appears only after the binding answer arrives.
        waitUntil { info.supportFragmentManager.findFragmentByTag("info") != null }
        val details = step(info, "info")
        // Lets the details step fill its fields before the VIN label is read.
        idle()
        assertEquals("LSVAU2180N2183102", details.view<TextView>(R.id.tvVin).text.toString())
        details.view<EditText>(R.id.etNumber).setText("沪A12345")
        details.view<EditText>(R.id.etInsuranceDate).setText("2026-05-01")
        details.view<EditText>(R.id.etYearCheckDate).setText("2027-03-01")
        tap(details.view(R.id.btnDone))
        // Waits until HomeActivity is among the started screens, skipping the camera and gallery
        // intents.
        waitUntil { nextScreen(info)?.component?.className == HomeActivity::class.java.name }
        // The plate and both dates typed on the details step come back from the server.
        val car = (runBlocking { api.getCarInfo() } as Result.Success).data!!.single()
        assertEquals("沪A12345", car.plateNumber)
        assertEquals("2026-05-01", car.insuranceDate)
        assertEquals("2027-03-01", car.examineDate)
    }

    @Test
    fun scannedVinReachesTheField() {
        signIn("13900000003")
        val info = launch(SetInfoActivity::class.java, Intent(app, SetInfoActivity::class.java).putExtra("type", 1))
        val step = step(info)
        tap(step.view(R.id.ivScan))
        // the scanner asks for the camera first
        val ask = shadowOf(info).lastRequestedPermission
        // Only CAMERA is asked for; no storage permission is needed for scanning.
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        grant(Manifest.permission.CAMERA)
        // Robolectric records a permission request without answering it, so the test delivers the
        // granted result itself.
        info.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        val scan = follow(info, ScanActivity::class.java)
        // Calls the scanner's success callback directly with a VIN string, as a decoded code
        // would.
        scan.findViewById<ZBarView>(R.id.zbarview).delegate.onScanQRCodeSuccess("LSVAU2180N2183103")
        idle()
        // The scanner closes itself and hands the VIN back to the step's field.
        assertTrue(scan.isFinishing)
        assertEquals("LSVAU2180N2183103", step.view<EditText>(R.id.etVin).text.toString())
    }

    @Test
    fun reviewStatusShowsEachStateAndRejectionOffersResubmit() {
        signIn("13900000004")
        saveUserInfo(bindByApi("LSVAU2180N2183104"))
        // Status "1" with an empty reason; each launch below reads the status the server has at
        // that moment.
        server.setBindStatus("13900000004", "1", "")
        var status = launch(CheckStatusActivity::class.java)
        settle() // the layout already shows the review text: wait for the answer itself
        // The in-progress status text, and no resubmit button.
        assertEquals("注册资料正在人工审核中", status.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(View.GONE, status.findViewById<View>(R.id.btnSetAgain).visibility)

        server.setBindStatus("13900000004", "2", "")
        status = launch(CheckStatusActivity::class.java)
        waitUntil { status.findViewById<TextView>(R.id.tvStatus).text == "审核通过" }
        // Status "2" is also stored as MainApplication's bind status.
        assertEquals(2, MainApplication.bindStatus())

        server.setBindStatus("13900000004", "3", "Invoice unreadable")
        status = launch(CheckStatusActivity::class.java)
        waitUntil { status.findViewById<TextView>(R.id.tvStatus).text == "资料审核未通过" }
        // The server's reason is shown after a fixed prefix.
        assertEquals("原因：Invoice unreadable", status.findViewById<TextView>(R.id.tvFailReason).text.toString())
        // Status "3" shows the reason and the resubmit button.
        assertEquals(3, MainApplication.bindStatus())
        tap(status.findViewById(R.id.btnSetAgain))
        val info = follow(status, SetInfoActivity::class.java)
        // Resubmitting opens SetInfoActivity with type 2.
        assertEquals(2, info.intent.getIntExtra("type", 0))

        // re-submitting goes back to the review status
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val step = step(info)
        // The step comes back with the VIN already bound to this user.
        assertEquals("LSVAU2180N2183104", step.view<EditText>(R.id.etVin).text.toString())
        addFourPhotos(info, step)
        next(step)
        waitUntil { info.isFinishing }
        val again = nextScreen(info)!!
        assertEquals(CheckStatusActivity::class.java.name, again.component!!.className)
        // After a resubmission the status screen opens with status "1" handed to it in its intent.
        assertEquals("1", again.getStringExtra("status"))
    }

    @Test
    fun bindRefusesMissingVinOrPhotosAndShowsServerMessage() {
        signIn("13900000005")
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val info = launch(SetInfoActivity::class.java, Intent(app, SetInfoActivity::class.java).putExtra("type", 1))
        val step = step(info)
        // With an empty field the VIN message comes first.
        next(step)
        assertEquals("请输入17位车架号", toast())
        // A seven-character VIN gets past the screen's own checks; the server refuses it later,
        // once all four cards hold photos.
        step.view<EditText>(R.id.etVin).setText("LSVAU21")
        next(step)
        assertEquals("请上传身份证", toast())
        addPhoto(info, step, 0, camera = true)
        next(step)
        // One photo in slot 0 is not enough: the first message asks for slot 1 as well.
        assertEquals("请上传身份证", toast())
        addPhoto(info, step, 1, camera = false)
        next(step)
        assertEquals("请上传行驶证", toast())
        addPhoto(info, step, 2, camera = true)
        next(step)
        assertEquals("请上传购车发票", toast())
        addPhoto(info, step, 3, camera = false)
        next(step)
        // The server's own message reaches the user as a toast.
        waitUntil { toast() == "The VIN must be 17 letters and digits" }
        assertFalse(info.isFinishing)
        // A refused binding leaves the screen open and the bind status at 0.
        assertEquals(0, MainApplication.bindStatus())
    }

    @Test
    fun galleryAsksForStorageAndPointsToSettingsOnceRefusedForGood() {
        signIn("13900000006")
        val info = launch(SetInfoActivity::class.java, Intent(app, SetInfoActivity::class.java).putExtra("type", 1))
        val step = step(info)
        val storage = Manifest.permission.READ_EXTERNAL_STORAGE
        // Reads the storage request, answers it denied, idles, then takes the next
        // started-for-result intent off the queue.
        val refuse = {
            val ask = shadowOf(info).lastRequestedPermission
            assertEquals(listOf(storage), ask.requestedPermissions.toList())
            info.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            idle()
            shadowOf(info).nextStartedActivityForResult // the system's permission screen
        }
        // first refusal: Android then offers a rationale
        choose(info, step, 0, camera = false)
        refuse()
        // After one denial the shadow reports that a rationale should be shown.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(storage, true)
        // second refusal with "don't ask again": no rationale any more
        choose(info, step, 0, camera = false)
        refuse()
        // Denied again with the rationale now reported off: the state Android reports after "don't
        // ask again".
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(storage, false)
        // Nothing more was started by the second refusal.
        assertNull(shadowOf(info).nextStartedActivityForResult)
        // the next try points to the settings instead of asking
        choose(info, step, 0, camera = false)
        // On the third try the app shows a dialog pointing to the settings instead of asking
        // again.
        val hint = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("请在设置中开启存储权限，以正常使用相册内容选择和保存功能",
            hint.findViewById<TextView>(android.R.id.message)!!.text.toString())
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // with the permission, the gallery opens
        grant(storage)
        // Slot 1 this time; with the permission granted, the sheet goes straight to the gallery
        // pick.
        choose(info, step, 1, camera = false)
        assertEquals(Intent.ACTION_PICK, shadowOf(info).nextStartedActivityForResult.intent.action)
    }
}
