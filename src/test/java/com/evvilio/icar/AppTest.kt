/*
 * Base class for the app tests. It starts one server per test class and points the app's API
 * address at it, clears the app's stores before each test, and destroys every activity it launched
 * after each test. launch, follow and lifecycle keep track of activity controllers; idle,
 * waitUntil, settle and tapUntil run the main looper until asynchronous work is done. signIn and
 * bindByApi put the app into a signed-in or bound state through its own Api rather than its
 * screens.
 */
package com.evvilio.icar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.User
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.home.HomeViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer

/**
 * Runs the app from its manifest's application under Robolectric against the stand-in server,
 * which is started on this machine for each test class.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Companion members are static, so all tests of a class share one server.
     */
    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer.start(0)
            // The property gives the app the server's address and is set before any test launches
            // a screen.
            System.setProperty("icar.api.url", server.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * Every controller started in the current test, in launch order.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun clearStore() {
        // the app's stores outlive one test's application: start each test from a new install
        sp.clear()
        spApp.clear()
        // The bind state is reset along with the stores, so no bound car carries over between
        // tests.
        MainApplication.bindVin = 0
    }

    @After
    fun closeScreens() {
        // Newest first, like a back stack; runCatching keeps one failing teardown from stopping
        // the rest or the key store cleanup.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        removeFingerprintKeyStore()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        // Runs work posted during start-up, so the activity is settled before the test reads it.
        idle()
        return controller.get()
    }

    /** Pauses, resumes, recreates or destroys [activity] as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> lifecycle(activity: T) = controllers.single { it.get() === activity } as ActivityController<T>

    /** Opens the screen that [from] started last, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each follow consumes one start; a
        // null intent fails the assertion.
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("expected ${type.simpleName}, got $intent", intent?.component?.className == type.name)
        return launch(type, intent)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; the network and timers run on other threads (30 s for a loaded machine). */
    fun waitUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        // The deadline is fixed once, and each round sleeps 20 ms so other threads can progress.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            // done() is checked before the deadline, so a condition met in the last round still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Waits until the app has no request under way and the main looper has run every answer, so that
     * no late answer overwrites what the test does next. A request also passes through other threads
     * before and after OkHttp counts it, hence the quiet must last a while.
     */
    fun settle() {
        // The dispatcher of the app's OkHttp client counts its running and queued calls.
        val calls = MainApplication.INSTANCE.kodein.direct.instance<OkHttpClient>().dispatcher()
        var quiet = 0
        waitUntil {
            val none = calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle
            // Ten quiet rounds in a row, at least 20 ms apart, mean about 200 ms with no request
            // and an idle looper; any activity resets the count.
            quiet = if (none) quiet + 1 else 0
            quiet == 10
        }
    }

    /** As settle(), after the bind info that [home] asks for half a second after it starts (on another thread). */
    fun settle(home: HomeActivity) {
        // The home screen's model has no bind info result until that answer arrives.
        waitUntil { HomeViewModel.instance(api, home).bindInfoResult.value != null }
        settle()
    }

    /**
     * Taps [view] until [taken] holds: a view takes one tap per half second, timed on another thread,
     * so a tap soon after the last one may be dropped however long the test has slept.
     */
    fun tapUntil(view: View, taken: () -> Boolean) = waitUntil { view.performClick(); idle(); taken() }

    /**
     * Looked up from the app's container at each access, so it always belongs to the current
     * application.
     */
    val api: Api get() = MainApplication.INSTANCE.kodein.direct.instance("api")

    /** Signs in through the app's own Api and stores the session as LoginActivity does. */
    fun signIn(mobile: String = "13800000000"): User = runBlocking {
        // Asking for a code makes the server issue one, and the server then reports it back for
        // the sign-in.
        api.getLoginCode(mobile)
        // The cast and !! fail the test on any failed answer.
        val user = (api.signIn(mobile, server.lastCode(mobile)) as Result.Success).data!!
        sp.put("login.is.login", true)
        saveUserInfo(user)
        // The bind status is loaded last, from the session just saved.
        MainApplication.INSTANCE.loadBindStatus()
        user
    }

    /** Binds a car for the signed-in user through the app's own Api (four pictures, then the VIN), as another device would. */
    fun bindByApi(vin: String, plate: String = ""): User = runBlocking {
        val text = { s: String -> RequestBody.create(MediaType.parse("text/plain"), s) }
        // Four uploads, each returning an id; the ids go to bindVin in upload order.
        val ids = (1..4).map {
            val part = MultipartBody.Part.createFormData("content", "$it.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
            // All fields are plain text parts, and the first carries the stored login key.
            val reply = api.uploadPic(text(sp.getString("login.key")), text(""), text("1.0.0"), text(""),
                text("$it.jpg"), text("$it.jpg"), text("3"), part)
            (reply as Result.Success).data!!.id
        }
        (api.bindVin(vin, plate, ids[0], ids[1], ids[2], ids[3]) as Result.Success).data!!
    }
}
