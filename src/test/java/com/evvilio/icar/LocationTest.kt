/*
 * Robolectric tests of the car-location screens: the current-location tab, the paged trip history,
 * the search by time range and the trip detail map. Every test starts from signInWithCar, which
 * prepares a user through the api and server fixtures. openLocationTab then drives the real start
 * screen to HomeActivity and its location tab, and openHistory goes one screen further. Expected
 * values are fetched from the same api the screens call, so assertions compare each screen with
 * that data rather than with fixed numbers. Helpers that tap or scroll follow each action with
 * idle or waitUntil before anything is read back.
 */
package com.evvilio.icar

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amap.api.maps.model.LatLng
import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evrivik.baselibrary.baselib.utils.ext.spApp
import com.evvilio.icar.domain.entity.PositionDetailResult
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.event.RefreshCurrentLocation
import com.evvilio.icar.ui.home.HomeActivity
import com.evvilio.icar.ui.location.CurrentLocationFragment
import com.evvilio.icar.ui.location.history.HistoryAdapter
import com.evvilio.icar.ui.location.history.LocationDetailActivity
import com.evvilio.icar.ui.location.history.LocationHistoryRecordActivity
import com.evvilio.icar.ui.location.history.SearchRecordActivity
import com.evvilio.icar.ui.login.StartActivity
import com.evvilio.icar.utils.ext.getOneNumber
import com.evvilio.icar.utils.ext.hourMinSeconds
import com.evvilio.icar.utils.ext.toCurrentDate
import kotlinx.android.synthetic.main.activity_home.view3
import kotlinx.android.synthetic.main.activity_location_detail.*
import kotlinx.android.synthetic.main.activity_location_history_record.*
import kotlinx.android.synthetic.main.activity_search_record.*
import kotlinx.android.synthetic.main.fragment_current_location.*
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class LocationTest : AppTest() {

    /**
     * The phone every bound test signs in with; vin is also passed to api calls that fetch the
     * expected position and track.
     */
    private val mobile = "13900000010"
    private val vin = "LLOCATION00000010"

    /**
     * Casts to Result.Success, so a call that returned anything else fails the test with a
     * ClassCastException right here rather than in a later assertion.
     */
    private fun <T> ok(result: Result<T>): T = (result as Result.Success).data

    /**
     * Signs in [mobile] with a car (bound once, approved when the review is first asked, its track
     * reported), or another phone without one.
     */
    private fun signInWithCar(bind: Boolean = true) = runBlocking {
        // Without a car a second, separate phone signs in, so it carries no vin from the bound
        // one.
        signIn(if (bind) mobile else "13900000011")
        // Binding only when the server reports no vin keeps repeated sign-ins of the same phone
        // from binding twice; bindInfo is read right after binding.
        if (bind && ok(api.getUserInfo())!!.vin.isNullOrEmpty()) {
            bindByApi(vin, "A12345")
            ok(api.bindInfo())
        }
        // Tests later turn tracking off to get the screens with no position and no trips.
        if (bind) server.setTracked(mobile, true)
        // User info is saved and the bind status reloaded after binding, so the app's local state
        // matches the server before any screen opens.
        saveUserInfo(ok(api.getUserInfo())!!)
        MainApplication.INSTANCE.loadBindStatus()
    }

    /** From the app's start (not the first run, a password set) to HomeActivity, then to the location tab. */
    private fun openLocationTab(bind: Boolean = true): CurrentLocationFragment {
        signInWithCar(bind)
        // Both stored values are set before StartActivity launches, since they decide which screen
        // it starts next.
        spApp.put("isFirst", false)
        sp.put("login.password", "123456")
        val start = launch(StartActivity::class.java)
        // The next activity may be started later than launch returns, so the test waits for the
        // started intent before following it.
        waitUntil { shadowOf(start).peekNextStartedActivity() != null }
        val home = follow(start, HomeActivity::class.java)
        home.view3.performClick()
        idle()
        // idle lets the fragment transaction from the view3 click finish; single() fails if no
        // CurrentLocationFragment, or more than one, is attached.
        return home.supportFragmentManager.fragments.filterIsInstance<CurrentLocationFragment>().single()
    }

    private fun openHistory(): LocationHistoryRecordActivity {
        val page = openLocationTab()
        page.tvHistory.performClick()
        return follow(page.requireActivity(), LocationHistoryRecordActivity::class.java)
    }

    /**
     * The adapter data mixes day headers (isHead) and trip rows, so trip counts below filter the
     * headers out.
     */
    private fun LocationHistoryRecordActivity.rows() = (rvLocationHistoryRecord.adapter as HistoryAdapter).data

    /**
     * The ConnectivityManager shadow decides what the app sees: a null active network reads as
     * offline, a connected Wi-Fi NetworkInfo as online.
     */
    private fun setOnline(online: Boolean) {
        val cm = MainApplication.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(if (!online) null else ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    private fun refresh(activity: LocationHistoryRecordActivity) {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and invoked directly, as a pull-down gesture would.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(activity.srlLocationHistoryRecord) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun scrollToEnd(activity: LocationHistoryRecordActivity) {
        val rv = activity.rvLocationHistoryRecord
        // Scrolling to the last adapter item brings the load-more footer into view, which is what
        // asks for the next page; idle lets the layout and the request run.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idle()
    }

    /**
     * Flattens a view tree depth-first, the view itself first, so pick can search a dialog's decor
     * view for NumberPicker and TextView descendants.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** Sets the time picker that [field] opens to [time] (to the minute) and confirms it. */
    private fun pick(field: TextView, time: Calendar) {
        // the picker, whichever dialog (a loading one) showed last
        val picker = { ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView.all() }.lastOrNull { v -> v.any { it is NumberPicker } } }
        tapUntil(field) { picker() != null } // the fields take one tap per half second
        // The dialog is looked up again after tapping; a non-null result from the tap loop
        // guarantees it is there, so the !! cannot fail.
        val views = picker()!!
        // The wheels are taken in year, month, day, hour, minute order; Calendar months count from
        // zero, so one is added: January, 0, is set as 1.
        val wheels = views.filterIsInstance<NumberPicker>()
        listOf(time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
            time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)).forEachIndexed { i, v -> wheels[i].value = v }
        // The confirm button is found by its text; single() fails if none or several views match.
        views.filterIsInstance<TextView>().single { it.text == "确定" }.performClick()
        idle()
    }

    /** Taps "done" until [taken] holds (the button takes one tap per half second). */
    private fun tapDone(search: SearchRecordActivity, taken: () -> Boolean) = tapUntil(search.btnDone, taken)

    /**
     * Minutes become milliseconds: fromNow(-120) is 7,200,000 ms before now.
     */
    private fun fromNow(minutes: Long) = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() + minutes * 60_000 }

    /**
     * Same pattern as the start and end fields show, to the minute, so their text can be formatted
     * and parsed for comparison.
     */
    private val fieldFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")

    // ---- current location

    @Test
    fun locationTabShowsTheCarOnTheMapAndRefreshes() {
        val page = openLocationTab()
        // The expected position is fetched from the same api the fragment uses.
        val here = runBlocking { ok(api.getCurrentPosition(vin))!! }
        // The location text is the signal that the position arrived; the assertions after it rely
        // on the address and map being set by then.
        waitUntil { page.tvLocation.text == here.location }
        assertEquals(here.address, page.tvLocationDetail.text)
        val map = page.mapHome.map
        val car = LatLng(here.lat!!.toDouble(), here.lng!!.toDouble())
        assertEquals(car, map.cameraTarget)
        assertEquals(15f, map.cameraZoom)
        assertEquals(car, map.markers.single().position)
        // This marker's icon is built from a bitmap, unlike the detail screen's start and end
        // markers, which use drawable resources.
        assertNotNull(map.markers.single().options.icon.bitmap)

        page.ivRefresh.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "刷新成功" }
        // A refresh replaces the marker rather than adding another, so exactly one remains.
        assertEquals(1, map.markers.size)

        // Pending work from the refresh is let finish before the map is cleared, so the marker
        // seen next can only come from the RefreshCurrentLocation event.
        settle()
        map.clear()
        EventBus.getDefault().post(RefreshCurrentLocation())
        waitUntil { map.markers.size == 1 }
    }

    @Test
    fun noPositionRemovesTheMarkerAndShowsThePlaceholders() {
        val page = openLocationTab()
        waitUntil { page.mapHome.map.markers.size == 1 }
        settle()
        // With tracking off the next refresh finds no position, and must remove the old marker and
        // show the placeholder texts.
        server.setTracked(mobile, false)
        page.ivRefresh.performClick()
        waitUntil { page.mapHome.map.markers.isEmpty() }
        assertEquals("地点-", page.tvLocation.text)
        assertEquals("详细地理位置-", page.tvLocationDetail.text)
    }

    @Test
    fun unboundCarIsNotLocated() {
        // The unbound phone gets the placeholder text and no marker, and its history link shows a
        // toast instead of starting an activity.
        val unbound = openLocationTab(bind = false)
        assertEquals("地点-", unbound.tvLocation.text)
        assertTrue(unbound.mapHome.map.markers.isEmpty())
        unbound.tvHistory.performClick()
        assertEquals("请先绑定车辆", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(unbound.requireActivity()).nextStartedActivity)
    }

    @Test
    fun privacyOnHidesThePosition() {
        // The privacy flag is stored before the tab opens, so the very first load already sees it.
        sp.put("login.privacy", true)
        val page = openLocationTab()
        assertEquals("当前位置", page.tvLocation.text)
        assertEquals("您已开启隐私，无法查询定位及历史数据", page.tvLocationDetail.text)
        assertTrue(page.mapHome.map.markers.isEmpty())
        page.tvHistory.performClick()
        assertEquals("您已开启隐私，无法查询定位及历史数据", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page.requireActivity()).nextStartedActivity)
    }

    // ---- trip history

    @Test
    fun historyPagesByDateAndOpensATrip() {
        val history = openHistory()
        waitUntil { history.rows().isNotEmpty() }
        val rows = history.rows()
        // The first page holds ten trips; headers come on top of that count.
        assertEquals(10, rows.count { !it.isHead })
        // a header before each day's first trip, carrying that day's totals
        rows.forEachIndexed { i, row ->
            assertEquals(i == 0 || row.date != rows[i - 1].date, row.isHead)
            // Each row's date is its start time run through toCurrentDate, so a trip belongs to
            // the day it starts on.
            assertEquals(row.startTime.toCurrentDate(), row.date)
        }
        // The floating bar shows the first row's date and its totals: mileage through getOneNumber
        // plus km, then hourMinSeconds of the duration.
        assertEquals(View.VISIBLE, history.suspension_bar.visibility)
        assertEquals(rows[0].date, history.tvBarTime.text)
        assertEquals("${rows[0].totalMileage!!.getOneNumber()} km ${rows[0].totalDuration.hourMinSeconds()}",
            history.tvBarDistance.text)

        scrollToEnd(history)
        // The second page adds two trips, twelve in all, and is the last one.
        waitUntil { history.rows().count { !it.isHead } == 12 }
        scrollToEnd(history)
        // The footer sits at position rows().size, one past the last data row, and shows its end
        // view once no page is left.
        val footer = history.rvLocationHistoryRecord.layoutManager!!.findViewByPosition(history.rows().size)!!
        assertEquals(View.VISIBLE, footer.findViewById<View>(R.id.tvLoadMoreEnd).visibility)
        // the bar follows the first row in view
        val first = (history.rvLocationHistoryRecord.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertEquals(history.rows()[first].date, history.tvBarTime.text)

        // Refresh reloads from the first page, so the trips drop back to ten.
        refresh(history)
        waitUntil { history.rows().count { !it.isHead } == 10 }

        history.rvLocationHistoryRecord.scrollToPosition(0)
        idle()
        // Position 1 is the first trip, since position 0 holds the first day's header.
        history.rvLocationHistoryRecord.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(history).nextStartedActivity
        assertEquals(LocationDetailActivity::class.java.name, intent.component!!.className)
        // The row hands its start and end times to the detail screen as long extras.
        assertEquals(history.rows()[1].startTime, intent.getLongExtra("start", 0))
        assertEquals(history.rows()[1].endTime, intent.getLongExtra("end", 0))
    }

    @Test
    fun historyEmptyAndFailedStates() {
        // offline: the failed view, whose reload asks again
        setOnline(false)
        val page = openLocationTab()
        page.tvHistory.performClick()
        val history = follow(page.requireActivity(), LocationHistoryRecordActivity::class.java)
        // The empty view belongs to the adapter, so its reload button can be tapped after going
        // back online.
        val empty = (history.rvLocationHistoryRecord.adapter as HistoryAdapter).emptyView
        assertEquals("网络请求失败", empty.findViewById<TextView>(R.id.tv_default_word).text)
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast())
        setOnline(true)
        empty.findViewById<View>(R.id.btnReload).performClick()
        waitUntil { history.rows().isNotEmpty() }

        // a page that fails marks the footer failed; tapping it asks again
        setOnline(false)
        // Offline while scrolled to the end, the next page fails and the footer shows its failed
        // view instead of the end one.
        scrollToEnd(history)
        val footer = history.rvLocationHistoryRecord.layoutManager!!.findViewByPosition(history.rows().size)!!
        assertEquals(View.VISIBLE, footer.findViewById<View>(R.id.tvLoadMoreFail).visibility)
        setOnline(true)
        // Tapping the failed footer asks for that page again, which brings the count to twelve.
        footer.performClick()
        waitUntil { history.rows().count { !it.isHead } == 12 }

        // no trips: the empty view (refreshed while scrolled down, so the bar's row is gone)
        server.setTracked(mobile, false)
        refresh(history)
        waitUntil { history.rows().isEmpty() }
        // An extra idle lets the adapter put up its empty view after the list clears.
        idle()
        assertEquals("暂无数据", (history.rvLocationHistoryRecord.adapter as HistoryAdapter).emptyView
            .findViewById<TextView>(R.id.tv_default_word).text)
    }

    // ---- trips by time

    @Test
    fun searchPicksARangeAndOpensItsTrack() {
        val history = openHistory()
        // Taken before search opens, as the lower bound for the default end time.
        val opened = System.currentTimeMillis()
        history.tvSearch.performClick()
        val search = follow(history, SearchRecordActivity::class.java)
        val today = SimpleDateFormat("yyyy/MM/dd").format(Date())
        // The start field defaults to today at midnight.
        assertEquals("$today 00:00", search.tvStartTime.text)
        // The end field defaults to about now; its text drops seconds, so it may read up to a
        // minute before opened, hence the 60,000 ms margin.
        assertTrue(fieldFormat.parse(search.tvEndTime.text.toString())!!.time > opened - 60_000)

        // from two hours ago to now holds the newest trip
        val start = fromNow(-120) // once: the minute may turn while the picker is used
        pick(search.tvStartTime, start)
        assertEquals(fieldFormat.format(start.time), search.tvStartTime.text)
        // Only the end is a minute ahead, so the range still covers now if the minute turns.
        pick(search.tvEndTime, fromNow(1))
        tapDone(search) { shadowOf(search).peekNextStartedActivity() != null }
        val detail = follow(search, LocationDetailActivity::class.java)
        val data = detail.intent.getParcelableExtra<PositionDetailResult>("data")!!
        // startTime is in seconds, so the bound is divided by 1000; 121 minutes instead of 120
        // leaves room for the seconds the picker drops.
        assertTrue(data.tracks!!.size > 1 && data.startTime!! >= fromNow(-121).timeInMillis / 1000)
        // Every track point becomes a vertex of the single polyline.
        assertEquals(data.tracks!!.size, detail.mapDetail.map.polylines.single().points.size)
        assertEquals(data.startLocation, detail.tvStartLocation.text)
    }

    @Test
    fun searchRefusesBadRanges() {
        val history = openHistory()
        history.tvSearch.performClick()
        val search = follow(history, SearchRecordActivity::class.java)

        // Each pick changes one field only; here the end is still its default, about now, so a
        // start an hour ahead makes start after end.
        pick(search.tvStartTime, fromNow(60))
        tapDone(search) { ShadowToast.getTextOfLatestToast() == "起始时间不能大于结束时间" }

        // A start 25 hours back against the same end makes a range over 24 hours.
        pick(search.tvStartTime, fromNow(-25 * 60))
        tapDone(search) { ShadowToast.getTextOfLatestToast() == "查询不可超过24小时，请重新选择" }

        // Thirty days back for one hour is a range with no trips, so the last toast shows and no
        // activity starts.
        pick(search.tvStartTime, fromNow(-30 * 24 * 60))
        pick(search.tvEndTime, fromNow(-30 * 24 * 60 + 60))
        tapDone(search) { ShadowToast.getTextOfLatestToast() == "该时间段无数据" }
        assertNull(shadowOf(search).nextStartedActivity)
    }

    // ---- trip detail

    @Test
    fun tripDetailDrawsTheTrackAndFoldsThePanel() {
        val history = openHistory()
        waitUntil { history.rows().isNotEmpty() }
        val trip = history.rows()[1]
        history.rvLocationHistoryRecord.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = follow(history, LocationDetailActivity::class.java)
        val map = detail.mapDetail.map
        waitUntil { map.polylines.isNotEmpty() }
        // The expected detail is fetched with the same row's start and end times.
        val expected = runBlocking { ok(api.getDetailPosition(vin, trip.startTime, trip.endTime))!! }
        val track = expected.tracks!!.map { LatLng(it.lat!!, it.lng!!) }
        assertEquals(track, map.polylines.single().points)
        // Start and end markers sit on the first and last track points, in that order, with
        // drawable icons.
        assertEquals(listOf(track.first(), track.last()), map.markers.map { it.position })
        assertEquals(listOf(R.drawable.ic_start, R.drawable.ic_end), map.markers.map { it.options.icon.resourceId })
        // The camera targets the middle of the track's bounding box, not the mean of its points:
        // latitudes 30.0 to 30.2 give 30.1 however the points lie between them.
        assertEquals(LatLng((track.minOf { it.latitude } + track.maxOf { it.latitude }) / 2,
            (track.minOf { it.longitude } + track.maxOf { it.longitude }) / 2), map.cameraTarget)
        assertEquals(trip.startLocation, detail.tvStartLocation.text)
        assertEquals(trip.endLocation, detail.tvLocationEnd.text)
        // power is a fraction shown as a whole percent; toInt truncates, so 0.875 shows as 87 %.
        assertEquals("${(expected.power!! * 100).toInt()} %", detail.tvEleDetail.text)
        assertEquals("${expected.mileage!!.getOneNumber()} km", detail.tvMileDetail.text)
        assertEquals("${expected.speed!!.getOneNumber()} km/h", detail.tvSpeedDetail.text)
        assertEquals(expected.duration!!.hourMinSeconds(), detail.tvTimeDetail1.text)
        val fmt = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        // Trip times are in seconds, multiplied by 1000 for the formatter; only the start and the
        // separator are checked.
        assertTrue(detail.tvEndTime11.text.startsWith(fmt.format(trip.startTime * 1000) + " - "))

        // The bottom panel starts folded and one click opens it; closing goes through tapUntil.
        assertEquals(View.GONE, detail.clBottom.visibility)
        detail.viewClick.performClick()
        assertEquals(View.VISIBLE, detail.clBottom.visibility)
        tapUntil(detail.viewClick) { detail.clBottom.visibility == View.GONE } // one tap per half second
    }

    @Test
    fun tripWithTooFewPointsShowsTheDialog() {
        val history = openHistory()
        waitUntil { history.rows().isNotEmpty() }
        val start = history.rows()[1].startTime
        // one point: the range of a single instant, as a row would ask for it
        history.rvLocationHistoryRecord.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The intent the row started is taken and its end replaced by its start, then launched
        // directly so the detail screen asks for that single-instant range.
        val intent = shadowOf(history).nextStartedActivity.putExtra("end", start)
        val detail = launch(LocationDetailActivity::class.java, intent)
        waitUntil {
            ShadowDialog.getShownDialogs().any {
                // The dialog is found by its message text among showing dialogs, whichever was
                // shown last.
                it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == "此行程无有效定位地址，无法绘制轨迹"
            }
        }
        assertTrue(detail.mapDetail.map.polylines.isEmpty())
    }
}
