/*
 * Drives the mine tab's car screens for a user whose car is already bound: the unbind flow and the
 * car papers screen, with its date picker, save tip and expiry warning. Each test starts from
 * startBound, reaches its screen by tapping the mine tab and an entry, and then follows the
 * activity that home started. Results are checked in three places: the views, the login.*
 * preferences, and the server as read back through api. The helpers search the view trees of shown
 * dialogs for pickers and buttons, and they find home's fragments by type, so each lookup must
 * match exactly one.
 */
package com.evvilio.icar

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.ui.control.RemoteControlFragment
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.home.HomeFragment
import com.evvilio.icar.ui.mine.MineFragment
import com.evvilio.icar.ui.mine.info.CarInfoActivity
import com.evvilio.icar.ui.mine.unbind.UnbindActivity
import kotlinx.android.synthetic.main.activity_car_info.*
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

class MineCarTest : BoundCarTest() {

    @Test
    fun unbindTheCar() {
        val home = startBound()
        val unbind = openUnbind(home)
        assertEquals(vin, unbind.findViewById<TextView>(R.id.tvVin).text)
        // The phone label hides characters 3 to 6, so a mobile of 13900000001 is shown as
        // 139****0001.
        assertEquals(mobile.replaceRange(3, 7, "****"), unbind.findViewById<TextView>(R.id.tvPhone).text)
        val send = unbind.findViewById<TextView>(R.id.btnSend)
        send.performClick()
        waitUntil { send.text.endsWith("秒") } // a countdown from 60 s, one a second on another thread
        // Any value from 1 to 60 passes, because the count may tick again between the wait and
        // this read.
        assertTrue(send.text.toString().removeSuffix("秒").toInt() in 1..60)
        assertFalse(send.isEnabled)
        // The code is read from the test server's last code for this phone, so the unbind is
        // confirmed with the code that was actually sent.
        unbind.findViewById<TextView>(R.id.etCode).text = server.lastCode(mobile)
        unbind.findViewById<View>(R.id.btnUnbind).performClick()
        waitUntil { unbind.isFinishing }

        // After the unbind, the car is cleared in the preferences, the application's bind status
        // and the server's user record, and each tab falls back to its unbound text.
        assertEquals("", sp.getString("login.vin"))
        assertEquals("0", sp.getString("login.bind"))
        assertEquals(0, MainApplication.bindStatus())
        val user = runBlocking { (api.getUserInfo() as Result.Success).data!! }
        assertEquals("" to "0", user.vin to user.bind_status)
        assertEquals("绑定车辆", home.fragment<MineFragment>().text(R.id.tvMineBindStatus))
        assertEquals("-", home.fragment<RemoteControlFragment>().text(R.id.tvControlCarNum))
        assertEquals("-", home.fragment<HomeFragment>().text(R.id.TvCarHomeNum))
    }

    @Test
    fun carPapersAreLoadedPickedAndSaved() {
        val home = startBound()
        // The dates are written through the api before the screen opens, so the values the screen
        // shows must come from its own load.
        runBlocking { api.updateCarInfo(vin, PLATE, "2030/01/02", "2031/03/04") }
        val papers = openPapers(home)
        // Waiting on the insurance date means the load is done, so the other fields can be read
        // directly.
        waitUntil { papers.etInsuranceDate.text.toString() == "2030/01/02" }
        assertEquals(vin, papers.tvVin.text)
        assertEquals(PLATE, papers.etCarNum.text.toString())
        assertEquals("2031/03/04", papers.etCheckDate.text.toString())

        papers.etInsuranceDate.performClick()
        pickYear(2032) // the picker opens on the date shown
        // Only the year wheel moved, so the month and day stay 01/02 and the result is 2032/01/02.
        assertEquals("2032/01/02", papers.etInsuranceDate.text.toString())
        papers.etCarNum.setText("沪B54321")
        papers.btnSave.performClick()
        waitUntil { shownTips().isNotEmpty() } // the tip closes itself after a second
        assertEquals(listOf("保存成功"), shownTips())

        // single() also asserts that the account has exactly one car.
        val car = runBlocking { (api.getCarInfo() as Result.Success).data!!.single() }
        assertEquals(listOf("沪B54321", "2032/01/02", "2031/03/04"), listOf(car.plateNumber, car.insuranceDate, car.examineDate))
        assertEquals("2032/01/02", sp.getString("login.insurancedate"))
        // The check date was never touched, yet it is saved again with its loaded value under its
        // own key.
        assertEquals("2031/03/04", sp.getString("login.checkdatae"))
        assertEquals("沪B54321", sp.getString("login.carnumber"))
        // The new plate reaches the other tabs without reopening them.
        assertEquals("沪B54321", home.fragment<RemoteControlFragment>().text(R.id.tvControlCarNum))
        assertEquals("沪B54321", home.fragment<HomeFragment>().text(R.id.TvCarHomeNum))
        waitUntil { papers.isFinishing }
    }

    @Test
    fun theSavedTipOutlivedByItsScreenClosesQuietly() {
        val papers = openPapers(startBound())
        waitUntil { papers.etCarNum.text.toString() == PLATE }
        val errors = mutableListOf<Throwable>()
        // Errors raised after the screen is gone reach this handler and are collected in a list.
        RxJavaPlugins.setErrorHandler { errors += it } // else the thread's handler: on a device, a crash
        try {
            papers.btnSave.performClick()
            waitUntil { shownTips().isNotEmpty() }
            lifecycle(papers).pause().stop().destroy() // within the tip's second
            waitUntil { advance(100); papers.isFinishing } // its timer fires the listener all the same
        } finally {
            // The reset sits in finally, so later tests get the default handler even if a wait
            // above fails.
            RxJavaPlugins.reset()
        }
        // Comparing against an empty list prints any caught errors in the failure message.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun aPickedDateAlreadyPastIsWarnedAfterSaving() {
        val papers = openPapers(startBound())
        papers.etCheckDate.performClick()
        // The year is taken from the current clock, so the picked check date is in the past on any
        // day the test runs.
        pickYear(Calendar.getInstance().get(Calendar.YEAR) - 1)
        papers.btnSave.performClick()
        waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
        assertEquals("温馨提示：年检已过期，请及时安排年检", latestAlert().message())
        // Confirming the warning closes the screen, and idle runs that close before the check.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(papers.isFinishing)
    }

    @Test
    fun refusedUnbindCodes() {
        val unbind = openUnbind(startBound())
        val button = unbind.findViewById<View>(R.id.btnUnbind)
        button.performClick()
        // An empty code is refused on the screen with a toast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        unbind.findViewById<TextView>(R.id.etCode).text = "000000"
        // A wrong code is refused by the server, and the tap is repeated until the server's error
        // text becomes the latest toast.
        tapUntil(button) { ShadowToast.getTextOfLatestToast() == "Verification code error" }
        assertFalse(unbind.isFinishing)
        // The refused unbind leaves the stored vin and bind status 2 unchanged.
        assertEquals(vin, sp.getString("login.vin"))
        assertEquals(2, MainApplication.bindStatus())
    }

    private fun openMine(home: HomeActivity): MineFragment {
        home.findViewById<View>(R.id.view5).performClick()
        idle()
        return home.fragment()
    }

    private fun openUnbind(home: HomeActivity): UnbindActivity {
        val mine = openMine(home)
        val entry = mine.requireView().findViewById<View>(R.id.clUnbind)
        waitUntil { entry.isEnabled } // once the user's info is back
        // The entry's label must show the bound state before it is tapped.
        assertEquals("解除绑定", mine.text(R.id.tvMineBindStatus))
        entry.performClick()
        idle()
        return follow(home, UnbindActivity::class.java)
    }

    private fun openPapers(home: HomeActivity): CarInfoActivity {
        openMine(home).requireView().findViewById<View>(R.id.clCarInfo).performClick()
        idle()
        return follow(home, CarInfoActivity::class.java)
    }

    /** Turns the open time picker's year wheel and confirms. */
    private fun pickYear(year: Int) {
        idle()
        // Of the dialogs still showing, the last one that holds a NumberPicker is taken, so an
        // earlier picker dialog in the shown list is skipped.
        val views = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.views() }.last { v -> v.any { it is NumberPicker } }
        // The first NumberPicker in tree order is treated as the year wheel.
        views.filterIsInstance<NumberPicker>().first().value = year
        // single() requires exactly one confirm button in that dialog.
        views.filterIsInstance<TextView>().single { it.text == "确定" }.performClick()
        idle()
    }

    private fun Dialog.views(): List<View> {
        // Collects the view and then, depth first, every descendant, so a non-group yields only
        // itself.
        fun all(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())
        return all(window!!.decorView)
    }

    /**
     * single() throws if no fragment of type T, or more than one, is attached.
     */
    private inline fun <reified T> HomeActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun androidx.fragment.app.Fragment.text(id: Int) =
        requireView().findViewById<TextView>(id).text.toString()
}
