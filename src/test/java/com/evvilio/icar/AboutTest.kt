/*
 * Robolectric tests for the about area of the mine tab, run against the test server. They cover
 * the version check and update download with the install permission, the feedback form, the
 * privacy page, clearing the cache with logout, and refused or failing cases. Most tests sign in a
 * new mobile, reach their screen from the home screen's mine tab or launch it directly, and follow
 * started intents as Android would. After each test the server offers a version one above the
 * build again.
 */
package com.evvilio.icar

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.ui.login.LoginActivity
import com.evvilio.icar.ui.login.LoginSelectActivity
import com.evvilio.icar.ui.login.PasswordActivity
import com.evvilio.icar.ui.login.SetVinActivity
import com.evvilio.icar.ui.login.info.NumberPasswordFragment
import com.evvilio.icar.ui.mine.MineFragment
import com.evvilio.icar.ui.mine.about.AboutActivity
import com.evvilio.icar.ui.mine.about.FeedbackActivity
import com.evvilio.icar.ui.mine.about.PrivacyActivity
import com.evvilio.icar.ui.mine.about.SettingActivity
import com.evvilio.icar.ui.mine.about.VersionActivity
import com.evvilio.icar.ui.mine.light.LightDescActivity
import com.evvilio.icar.ui.mine.safe.ResetPasswordActivity
import com.evvilio.icar.view.dialog.DownloadCircleDialog
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.activity_update.*
import kotlinx.android.synthetic.main.fragment_mine.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class AboutTest : MineAreaTest() {

    /**
     * Runs after every test, which undoes the lower version that aboutOnTheNewestVersionSaysSo
     * sets for itself.
     */
    @After
    fun newestVersion() = server.setLatestVersionCode(BuildConfig.VERSION_CODE + 1)

    /** From the app's start, signed in: the mine tab's entry [entry] opens [screen]. */
    private fun <T : Activity> fromMine(screen: Class<T>, entry: (MineFragment) -> View): T {
        signIn(newMobile())
        val home = startHome()
        entry(openMine(home)).performClick()
        // follow asserts that the last started intent targets screen before launching it.
        return follow(home, screen)
    }

    /**
     * The message of the newest AlertDialog, or null while none is shown; taking the last one
     * skips dialogs left over from earlier steps.
     */
    private fun latestDialogText() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun aboutChecksTheVersionAndUpdatesToTheNewOne() {
        val about = fromMine(AboutActivity::class.java) { it.clAbout }
        // The label only has to end with a space and the build's version name, whatever text comes
        // before it.
        assertTrue(about.tvVersion.text.endsWith(" " + BuildConfig.VERSION_NAME))
        // The version check answers on another thread, so the test polls until the red point
        // appears.
        waitUntil { about.mRedPoint.visibility == View.VISIBLE }

        about.clVersion.performClick()
        idle()
        // The red point is hidden as soon as the row is tapped, before the answer that opens the
        // version screen arrives.
        assertEquals(View.GONE, about.mRedPoint.visibility)
        waitUntil { shadowOf(about).peekNextStartedActivity() != null }
        val version = follow(about, VersionActivity::class.java)
        // The title and notes come from the server's version answer.
        assertEquals("New version 1.0.4", version.tv1.text.toString())
        assertTrue(version.tvContent.text.startsWith("1. Faster vehicle status refresh"))

        shadowOf(version.packageManager).setCanRequestPackageInstalls(false)  // not yet allowed to install
        version.tvUpdate.performClick()
        idle()
        // single() also asserts that exactly one download dialog was shown.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<DownloadCircleDialog>().single()
        // when done, the system asks whether this app may install packages; once allowed, the installer gets the file
        waitUntil { shadowOf(version).peekNextStartedActivityForResult()?.intent?.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }
        // The download dialog is already closed when the permission screen is requested.
        assertFalse(progress.isShowing)
        val allow = shadowOf(version).nextStartedActivityForResult
        // Permission is granted before the result is delivered, as if the user had allowed
        // installs in system settings and come back.
        shadowOf(version.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(version).receiveResult(allow.intent, Activity.RESULT_OK, null)
        idle()
        // Drains every intent the application started and requires exactly one ACTION_VIEW among
        // them, the one handed to the installer.
        val install = generateSequence { shadowOf(version.application).nextStartedActivity }.single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The downloaded package is kept in the cache directory and is not empty.
        assertTrue(version.cacheDir.listFiles()!!.any { it.name.endsWith(".apk") && it.length() > 0 })
    }

    @Test
    fun aboutOnTheNewestVersionSaysSo() {
        // The server offers the same code as the build, so the check finds nothing newer.
        server.setLatestVersionCode(BuildConfig.VERSION_CODE)
        signIn(newMobile())
        val about = launch(AboutActivity::class.java)
        about.clVersion.performClick()
        // The answer arrives on another thread, so the test waits for the dialog.
        waitUntil { latestDialogText() != null }
        assertEquals("当前已是最新版本", latestDialogText())
        assertEquals(View.GONE, about.mRedPoint.visibility)
        // Nothing is started, so the version screen does not open.
        assertEquals(null, shadowOf(about).nextStartedActivity)
    }

    @Test
    fun feedbackCountsItsTextAndIsSentThenCloses() {
        val about = fromMine(AboutActivity::class.java) { it.clAbout }
        about.clFeedback.performClick()
        val feedback = follow(about, FeedbackActivity::class.java)
        feedback.etFeedback.setText("Works well")
        // The counter shows the typed length, 10 for this text, in grey.
        assertEquals("10", feedback.tvCount1.text.toString())
        assertEquals(ContextCompat.getColor(feedback, R.color.color_999999), feedback.tvCount1.currentTextColor)
        feedback.etFeedback.setText("x".repeat(250))
        // 250 typed characters leave the counter at 200, now in red.
        assertEquals("200", feedback.tvCount1.text.toString())
        assertEquals(ContextCompat.getColor(feedback, R.color.text_red), feedback.tvCount1.currentTextColor)

        // Valid text again before submitting.
        feedback.etFeedback.setText("Works well")
        feedback.btnSubmit.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "提交成功" }
        // The server recorded exactly this text as its latest feedback.
        assertEquals(listOf("Works well"), server.feedbacks().takeLast(1))
        // The screen finishes some time after the toast, so the check is repeated until it has.
        waitUntil { later(200); feedback.isFinishing }
    }

    @Test
    fun privacyPageShowsTheAgreementFromTheServer() {
        val about = fromMine(AboutActivity::class.java) { it.clAbout }
        about.clPrivacy.performClick()
        val privacy = follow(about, PrivacyActivity::class.java)
        val page = shadowOf(privacy.findViewById<WebView>(R.id.webView))
        // The agreement arrives after a request and is loaded as data with a base URL, not by
        // address.
        waitUntil { page.lastLoadDataWithBaseURL != null }
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("<h2>Privacy Policy and Service Agreement</h2>"))
        // the page comes over plain HTTP: no script runs in it
        assertFalse(privacy.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
    }

    @Test
    fun settingsClearTheCacheAndLogOut() {
        // A 3 KB file in the app's cache directory gives a known size before the settings screen
        // measures it.
        File(MainApplication.INSTANCE.cacheDir, "cached").writeBytes(ByteArray(3 * 1024))
        val settings = fromMine(SettingActivity::class.java) { it.ivSetting }
        assertEquals("3KB", settings.tvCacheSize.text.toString())
        settings.clCache.performClick()
        idle()
        // Before clearing the label reads "3KB"; after clearing it reads "0K", which is a
        // different format.
        assertEquals("0K", settings.tvCacheSize.text.toString())
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast())

        assertEquals(View.VISIBLE, settings.btnLogout.visibility)
        settings.btnLogout.performClick()
        idle()
        // Confirms the logout dialog with its positive button.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(sp.getBoolean("login.is.login"))
        // Logout resets both the stored login flag and the bind status.
        assertEquals(0, MainApplication.bindStatus())
        assertTrue(settings.isFinishing)
        val login = shadowOf(settings).peekNextStartedActivity()
        // The login screen starts in a new task that clears the old one, so back cannot return to
        // signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
        follow(settings, LoginActivity::class.java)
    }

    @Test
    fun screensNothingOpensOpen() {
        // Each screen is launched directly, without any intent from a caller, and must stay open.
        for (screen in listOf(LoginSelectActivity::class.java, SetVinActivity::class.java, PasswordActivity::class.java,
                LightDescActivity::class.java, ResetPasswordActivity::class.java)) {
            assertFalse(screen.simpleName, launch(screen).isFinishing)
        }
    }

    @Test
    fun refusedInputsAndFailures() {
        // One signed-in account is used for three independent failure cases.
        signIn(newMobile())
        // empty feedback
        val feedback = launch(FeedbackActivity::class.java)
        feedback.btnSubmit.performClick()
        idle()
        // Nothing is sent, and the screen stays open for input.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)

        // a download that fails
        spApp.put("LINK", server.baseUrl() + "missing.apk")
        val version = launch(VersionActivity::class.java)
        version.tvUpdate.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败！" }
        // The download dialog is closed after the failure.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<DownloadCircleDialog>().single().isShowing)

        // the agreement page when the server cannot be reached
        val url = System.getProperty("icar.api.url")
        // The loopback address on port 1, which is expected to refuse the connection, so the page
        // fails to load.
        System.setProperty("icar.api.url", "http://127.0.0.1:1/")
        try {
            launch(PrivacyActivity::class.java)
            waitUntil { ShadowToast.getTextOfLatestToast() == "加载失败" }
        } finally {
            // Restored in finally, so later tests in the class reach the server again even when
            // this wait times out.
            System.setProperty("icar.api.url", url)
        }
    }
}
