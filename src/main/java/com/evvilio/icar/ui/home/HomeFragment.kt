/*
 * Shows a vehicle's status on a home screen and draws its last trip on an embedded AMap view,
 * loading data either straight from the car status or through bind info and user info first, all
 * requested from MainViewModel. The LiveData observers react to each result and either ask for the
 * next request or render through setCarData. setCarData also runs for CarInfoEvents from other
 * senders, while the copy this fragment posts itself (from 0) is ignored. EventBus registration
 * starts in initView and ends in onDestroyView, so the subscribers only write to views that exist.
 * The sp flag "login.privacy" hides location text and the route map wherever it is checked;
 * turning privacy off can defer a reload to onResume through isNeedRefreshCarInfo.
 */
package com.evvilio.icar.ui.home

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.evrivik.baselibrary.baselib.base.fragment.BaseFragment
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.domain.entity.CarStatusResult
import com.evvilio.icar.domain.entity.saveUserInfo
import com.evvilio.icar.event.CarInfoEvent
import com.evvilio.icar.event.HomeNavEvent
import com.evvilio.icar.event.PrivacyEvent
import com.evvilio.icar.event.RefreshCarNumEvent
import com.evvilio.icar.event.RefreshCurrentLocation
import com.evvilio.icar.event.UnbindEvent
import com.evvilio.icar.ui.home.list.MessageActivity
import com.evvilio.icar.ui.home.list.WarningListActivity
import com.evvilio.icar.ui.location.history.LocationHistoryRecordActivity
import com.evvilio.icar.utils.checkBeforeClick
import com.evvilio.icar.utils.ext.getOneNumber
import com.evvilio.icar.utils.ext.toHourMinute
import com.evvilio.icar.view.dialog.LightingDialog
import com.uber.autodispose.autoDisposable
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class HomeFragment : BaseFragment() {

    /**
     * The container is built lazily on first access, inheriting the parent's bindings and adding
     * mainKodeinModule; mViewModel is resolved from it by type through instance().
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(mainKodeinModule)
    }

    override val layoutId = R.layout.fragment_home

    internal val mViewModel by instance<MainViewModel>()

    private var mCurrentLine: Polyline? = null


    /**
     * 刷新按钮是否点击产生的刷新
     */
    internal var isFromClick = false

    //是否需要刷新车辆信息
    private var isNeedRefreshCarInfo = false

    companion object {
        /**
         * Each call creates a new fragment with no arguments bundled.
         */
        fun getInstance() = HomeFragment()
    }


    override fun initView() {
        // Gives the base class the same view model instance through mBaseViewModel.
        mBaseViewModel = mViewModel
        mapRoute.setInterceptViewGroup(scrollView)
        // EventBus throws if one subscriber registers twice, and initView can run again for a new
        // view, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Sets placeholder location text before any data arrives; setCarData, unbind and
        // onPrivacyOn write the same two labels under the same privacy rule.
        if (sp.getBoolean("login.privacy")) {
            tvHomeLocation.text = "您已开启隐私，无法查询定位及历史数据。"
            tvLocationTip.text = "您已开启隐私，无法查询定位及历史数据。"
        } else {
            tvHomeLocation.text = "-"
            tvLocationTip.text = "未查询到历史行程记录"
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // When bindStatus() is 2, the stored vin is used straight away. In every other case, the
        // bind info is queried first and its observer decides whether to load the car status.
        if (MainApplication.bindStatus() == 2) {
            mViewModel.getCarStatus(sp.getString("login.vin"))
        } else {
            mViewModel.getBindInfo()
        }
        // The MapView must receive onCreate before mapRoute.map is used in setUpMap; onResume,
        // onPause and onDestroyView forward the rest of its lifecycle.
        mapRoute.onCreate(savedInstanceState)
        setUpMap(mapRoute.map)
    }

    override fun initObserver() {
        // A null result changes no view but still clears isFromClick, so a later automatic load
        // does not show the refresh toast.
        mViewModel.carStatusResult.observe(this, Observer { carStatusResult ->
            if (carStatusResult != null) {
                if (isFromClick) {
                    toast("刷新成功")
                }
                // Tagged from 0 so this fragment's own carInfoEvent skips it; setCarData is called
                // directly on the next line instead.
                EventBus.getDefault().post(CarInfoEvent(0, carStatusResult))
                setCarData(carStatusResult)
            }
            isFromClick = false
        })

        mViewModel.bindInfoResult.observe(this, Observer { bindStatusResult ->
            if (bindStatusResult != null) {
                // bind_status is stored as a string before MainApplication reloads it, and here it
                // is compared as the string "2", while bindStatus() elsewhere is compared as an
                // int.
                sp.put("login.bind", bindStatusResult.bind_status)
                MainApplication.INSTANCE.loadBindStatus()
                if (bindStatusResult.bind_status == "2") {
                    val vin = sp.getString("login.vin")
                    // With no stored vin, the user info is fetched; its observer saves it and asks
                    // for the car status only when that info carries a vin.
                    if (vin.isNullOrEmpty()) {
                        //本地vin为空时去拿用户信息
                        mViewModel.getUserInfo()
                    } else {
                        mViewModel.getCarStatus(vin)
                    }
                }
                // The remarks are copied whatever the bind status is, including when they are
                // null.
                HomeActivity.bindFailReason = bindStatusResult.remarks
                if (isFromClick) {
                    checkBeforeClick {
                    }

                }
            }
            isFromClick = false
        })
        // Only a true result opens LightingDialog under the tag "light"; when the fragment is
        // detached, activity is null and nothing is shown.
        mViewModel.findResult.observe(this, Observer {
            if (it) {
                activity?.let { a ->
                    LightingDialog().show(
                        a.supportFragmentManager,
                        "light"
                    )
                }
            }
        })
        mViewModel.getUserInfoResult.observe(this, Observer {
            if (it != null) {
                // The user info is saved before the car status is requested, and an empty vin
                // stops the chain here.
                saveUserInfo(it)
                if (!it.vin.isNullOrEmpty()) {
                    mViewModel.getCarStatus(it.vin)
                }
            }
        })
    }

    /**
     * Renders one status result into every home view; steps run in order because the charging
     * branch overwrites battery icons set earlier and the map is cleared before the route is
     * redrawn.
     */
    private fun setCarData(result: CarStatusResult) {

        result.run {

            // status is a nullable Boolean, so the else branch covers null.
            when (status) {
                true -> {
                    tvCarStatus.text = "车辆在线"
                }
                false -> {
                    tvCarStatus.text = "车辆离线"
                }
                else -> {
                    tvCarStatus.text = "-"
                }

            }
            if (plateNumber.isNullOrEmpty()) {
                TvCarHomeNum.text = "-"
            } else {
                TvCarHomeNum.text = plateNumber
            }
            // Icon bands use the fraction directly, and the first matching check wins: 0.2 gives
            // ic_20, 0.5 gives ic_51, 0.99 gives ic_51, 0.995 gives ic_100, and 254.0, any
            // negative value or null give ic_20.
            if (residualEle != null) {
                if (residualEle!! >= 0.0 && residualEle!! <= 0.2) {
                    iv13.setImageResource(R.drawable.ic_20)
                    ivBlueCell.setImageResource(R.drawable.ic_blue_20)
                } else if (residualEle!! >= 0.2 && residualEle!! < 0.5) {
                    iv13.setImageResource(R.drawable.ic_49)
                    ivBlueCell.setImageResource(R.drawable.ic_blue_49)
                } else if (residualEle!! >= 0.5 && residualEle!! <= 0.99) {
                    iv13.setImageResource(R.drawable.ic_51)
                    ivBlueCell.setImageResource(R.drawable.ic_blue_51)
                } else if (residualEle!! >= 0.99 && residualEle!! <= 1.0) {
                    iv13.setImageResource(R.drawable.ic_100)
                    ivBlueCell.setImageResource(R.drawable.ic_blue_100)
                } else {
                    iv13.setImageResource(R.drawable.ic_20)
                    ivBlueCell.setImageResource(R.drawable.ic_blue_20)
                }
            } else {
                iv13.setImageResource(R.drawable.ic_20)
                ivBlueCell.setImageResource(R.drawable.ic_blue_20)
            }

            //剩余电量的百分比
            val cellStr =
                if (residualEle == null) {
                    "- %"
                } else
                    when {
                        // A fraction becomes a truncated percent: 0.456 * 10000 / 100 = 45.6, and
                        // toInt gives "45 %"; 1.0 gives "100 %". Only 254.0 and 255.0 have their
                        // own labels, and every other out-of-range value falls through to the last
                        // one.
                        residualEle!! in 0.0..1.0 -> {
                            "${(residualEle!! * 10000 / 100).toInt()} %"
                        }
                        residualEle == 254.0 -> {

                            "异常"
                        }
                        residualEle == 255.0 -> {
                            "无效"
                        }
                        else -> {
                            "无效值"
                        }
                    }
            tvCellHome.text = cellStr
            //充电状态
            val chargeStatusStr = when (chargeStatus) {
                1 -> {
                    iv13.setImageResource(R.drawable.ic_charging)
                    ivBlueCell.setImageResource(R.drawable.ic_blue_charging)
                    "充电中 $cellStr"
                }
                2 -> {
                    "行驶充电"
                }
                3 -> {
                    "未充电"
                }
                4 -> {
                    "充电完成"
                }
                254 -> {
                    "异常"
                }
                255 -> {
                    "无效"
                }
                else -> {
                    "-"
                }
            }

            tvCarStatus2.text = chargeStatusStr


            // A null speed or mileage shows a dash with the unit instead of a number.
            speed?.let {
                tvSpeedHome.text = "${it.getOneNumber()} km/h"
            } ?: run {
                tvSpeedHome.text = "- km/h"
            }
            residualMileage?.let {
                tvMileHome.text = "${it.getOneNumber()} km"
            } ?: run {
                tvMileHome.text = "- km"
            }
            // Null and empty alarm lists both give the white icon; one or more alarms give the red
            // one.
            if (alarms.isNullOrEmpty()) {
                ivRing.setImageResource(R.drawable.ic_white_warning)
            } else {
                ivRing.setImageResource(R.drawable.ic_red_warning)
            }
            // The ring uses the same truncation as the label, but anything outside 0..1 gives 0,
            // so 254.0 shows an empty ring beside its own text.
            val ele = if (residualEle != null && residualEle!! >= 0.0 && residualEle!! <= 1.0) {
                (residualEle!! * 10000 / 100).toInt()
            } else 0
            cpEle.setProgress(ele)

            // Removes the previous polyline and markers so repeated results do not stack; under
            // privacy the map stays cleared and hidden.
            mapRoute.map.clear()
            if (sp.getBoolean("login.privacy")) {
                tvHomeLocation.text = "您已开启隐私，无法查询定位及历史数据。"
                tvLocationTip.text = "您已开启隐私，无法查询定位及历史数据。"
                clHomeMap.visibility = View.GONE
            } else {
                if (location.isNullOrEmpty()) {
                    tvHomeLocation.text = "-"
                } else {
                    tvHomeLocation.text = location
                }
                tvLocationTip.text = "未查询到历史行程记录"
                // The route and trip labels change only when lastPoint has tracks; otherwise
                // clHomeMap keeps whatever visibility it had.
                lastPoint?.let { lastPoint ->
                    if (!lastPoint.tracks.isNullOrEmpty()) {
                        tvStart.text = lastPoint.startLocation
                        tvStartTime.text = lastPoint.start_timestamp.toHourMinute()
                        tvEnd.text = lastPoint.endLocation
                        tvEndTime.text = lastPoint.end_timestamp.toHourMinute()

                        lastPoint.mileage?.let { mileage ->
                            tvDistance.text = "(${mileage.getOneNumber()}km)"
                        } ?: run {
                            tvDistance.text = "(- km)"
                        }

                        val track = lastPoint.tracks
                        val newLatLngs = mutableListOf<LatLng>()
                        // Without a context the route is not drawn, yet clHomeMap is still made
                        // visible below.
                        context?.let { ctx ->
                            val converter = CoordinateConverter(ctx)
                            // Track points are converted from GPS coordinates to the map's system;
                            // a null lat or lng becomes 0.0 before conversion.
                            converter.from(CoordinateConverter.CoordType.GPS)
                            // Every converted point is added to the bounds, so the camera fits the
                            // whole route, and tracks is non-empty here, so build() has at least
                            // one point.
                            val latLngBound = LatLngBounds.Builder()
                            for (tra in track) {
                                converter.coord(LatLng(tra.lat ?: 0.0, tra.lng ?: 0.0))
                                newLatLngs.add(converter.convert())
                                latLngBound.include(converter.convert())
                            }

                            mapRoute.map.addPolyline(
                                PolylineOptions().addAll(newLatLngs).width(10f)
                                    .color(ContextCompat.getColor(ctx, R.color.color_ff4688f1))
                            )

                            // Fits the route with padding of 80 px left, 80 right, 120 top and 50
                            // bottom.
                            mapRoute.map.moveCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(
                                    latLngBound.build(),
                                    80,
                                    80,
                                    120,
                                    50
                                )
                            )
                            if (track.isNotEmpty()) {
                                // The start marker uses the first track point and the end marker
                                // the last; a one-point track puts both markers on the same spot.
                                converter.coord(
                                    LatLng(
                                        track[0].lat ?: 0.0,
                                        track[0].lng ?: 0.0
                                    )
                                )
                                val start = converter.convert()
                                addMarker(start, R.drawable.ic_start, mapRoute.map)
                                converter.coord(
                                    LatLng(
                                        track[track.size - 1].lat ?: 0.0,
                                        track[track.size - 1].lng ?: 0.0
                                    )
                                )
                                val end = converter.convert()
                                addMarker(end, R.drawable.ic_end, mapRoute.map)
                            }
                        }
                        clHomeMap.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
    添加标记
     */
    private fun addMarker(latLng: LatLng, src: Int, map: AMap) {
        // Each marker is draggable and uses the drawable resource passed in as src.
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.draggable(true)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(src))
        map.addMarker(markerOptions)
    }

    override fun initClicks() {
        //点击刷新
        ivUpdateHome.clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            // Set before the request so the next observer callback shows the refresh toast; if no
            // request is sent because the vin is empty, it stays true until an observer fires
            // again.
            isFromClick = true
            // bindStatus() == 1 re-queries the bind status. Any other value reloads the car status,
            // but only when a vin is stored.
            if (MainApplication.bindStatus() == 1) {
                //未绑定去查询绑定状态
                mViewModel.getBindInfo()
            } else {
                checkBeforeClick {
                    val vin = sp.getString("login.vin")
                    if (!vin.isNullOrEmpty()) {
                        mViewModel.getCarStatus(vin)
                    }
                }
            }

        }
        //点击消息
        ivMsg.clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            startActivity<MessageActivity>()
            // The red dot is hidden as soon as the message list opens.
            msgRedPoint.visibility = View.GONE
        }
        //点击预警
        ivRing.clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            checkBeforeClick {
                startActivity<WarningListActivity>()
            }
        }
        // 车辆定位
        tvToLocation.clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            checkBeforeClick {
                // The navigation event is posted before the location refresh, and both are handled
                // by other subscribers.
                EventBus.getDefault().post(HomeNavEvent(2))
                //刷新当前车辆动态地址
                EventBus.getDefault().post(RefreshCurrentLocation())
            }
        }
        //历史轨迹
        tvToHistory.clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            checkBeforeClick {
                // The privacy flag is read at click time, so a change made after the view was
                // built still applies.
                if (sp.getBoolean("login.privacy")) {
                    toast("您已开启隐私，无法查询定位及历史数据")
                } else {
                    startActivity<LocationHistoryRecordActivity>()
                }
            }
        }
        //车辆信息
        toToCarInfo.clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            checkBeforeClick {
                // Only posts HomeNavEvent(1); the switch of screens is left to whoever subscribes
                // to it.
                EventBus.getDefault().post(HomeNavEvent(1))
            }
        }

        //寻车
        viewFindCar.clicksThrottleFirst().autoDisposable(scopeProvider).subscribe {
            checkBeforeClick {
                // The find result returns through findResult, whose observer opens the dialog.
                mViewModel.findCar()
            }

        }

    }

    override fun onResume() {
        super.onResume()
        mapRoute.onResume()
        // Runs the reload deferred by onPrivacyOn at most once, with the flag cleared before the
        // request, and only when a vin is stored.
        if (isNeedRefreshCarInfo) {
            isNeedRefreshCarInfo = false
            val vin = sp.getString("login.vin")
            if (!vin.isNullOrEmpty()) {
                mViewModel.getCarStatus(vin)
            }
        }
    }


    /**
     *设置一些amap的属性
     */
    private fun setUpMap(aMap: AMap) {
        //设置地图中心
        val defaultLatLng = LatLng(
            30.273392, 120.135426
        )
        // The camera starts on this fixed point at zoom 14 until setCarData moves it to fit a
        // route.
        setMapCustomLoc(aMap, defaultLatLng)
        val myLocationStyle = MyLocationStyle()
        // Tilt, rotation, zoom buttons and the my-location button are turned off, and pinch zoom
        // scales around the map center.
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.setGestureScaleByMapCenter(true)//以地图中心缩放
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isMyLocationButtonEnabled = false
        // The location style is set to the locate-once type.
        aMap.myLocationStyle = myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
    }


    private fun setMapCustomLoc(aMap: AMap?, latLng: LatLng?) {
        // If either argument is null, only an error is logged and the camera stays where it is.
        if (aMap != null && latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
        } else {
            Log.e("aMapLocate", "地图未初始化或当前位置为空")
        }
    }


    override fun onPause() {
        super.onPause()
        // Forwarded so the MapView pauses together with the fragment.
        mapRoute.onPause()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The MapView is destroyed together with the fragment's view, matching onCreate in
        // initData.
        mapRoute.onDestroy()
        // The subscribers write to this view: initView registers again for the next one.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unbind(unbindEvent: UnbindEvent) {
        // Resets every status view to the same placeholders and default icons used before data
        // arrives, and hides the route map.
        ivRing.setImageResource(R.drawable.ic_white_warning)
        TvCarHomeNum.text = "-"
        tvCarStatus.text = "-"
        tvCarStatus2.text = "-"
        iv13.setImageResource(R.drawable.ic_20)
        if (sp.getBoolean("login.privacy")) {
            tvHomeLocation.text = "您已开启隐私，无法查询定位及历史数据。"
            tvLocationTip.text = "您已开启隐私，无法查询定位及历史数据。"
        } else {
            tvHomeLocation.text = "-"
            tvLocationTip.text = "未查询到历史行程记录"
        }
        ivBlueCell.setImageResource(R.drawable.ic_blue_20)
        cpEle.setProgress(0)
        tvSpeedHome.text = "- km/h"
        tvCellHome.text = "- %"
        tvMileHome.text = "- km"
        clHomeMap.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun carInfoEvent(carInfoEvent: CarInfoEvent) {
        // A from of 0 comes from this fragment's own observer, which has already rendered the
        // result.
        if (carInfoEvent.from != 0) {
            setCarData(carInfoEvent.data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun carNumEvent(refreshCarNumEvent: RefreshCarNumEvent) {
        // An empty number shows a dash.
        if (refreshCarNumEvent.num.isEmpty()) {
            TvCarHomeNum.text = "-"
        } else {
            TvCarHomeNum.text = refreshCarNumEvent.num
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPrivacyOn(privacyEvent: PrivacyEvent) {
        // Turning privacy on hides the location at once. When it is turned off and bindStatus() is
        // 2, the views are left as they are and onResume reloads the status so setCarData redraws
        // location and route; otherwise only the placeholders are restored.
        if (privacyEvent.on) {
            tvHomeLocation.text = "您已开启隐私，无法查询定位及历史数据。"
            tvLocationTip.text = "您已开启隐私，无法查询定位及历史数据。"
            clHomeMap.visibility = View.GONE
        } else {
            if (MainApplication.bindStatus() == 2) {
                isNeedRefreshCarInfo = true
            } else {
                tvHomeLocation.text = "-"
                tvLocationTip.text = "未查询到历史行程记录"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Normally already unregistered in onDestroyView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
