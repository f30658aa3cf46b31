/*
 * Shows the bound car's current position on an AMap map, with place and address text, and hides
 * all of it while the "login.privacy" preference is set. Position requests come from lazy loading,
 * the refresh button and EventBus events, and each one first checks the privacy flag. Every result
 * arrives through mViewModel.currentPositionResult, where initObserver converts the GPS point,
 * centres the camera and redraws one car marker, or clears the map when the point is unusable. The
 * map view is driven by the fragment's lifecycle calls, and isFromClick is shared between the
 * refresh click and the observer.
 */
package com.evvilio.icar.ui.location

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.evrivik.baselibrary.baselib.base.fragment.BaseLazyLoadFragment
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.event.PrivacyEvent
import com.evvilio.icar.event.RefreshCurrentLocation
import com.evvilio.icar.event.UnbindEvent
import com.evvilio.icar.ui.location.history.LocationHistoryRecordActivity
import com.evvilio.icar.utils.BitmapMapUtil
import com.evvilio.icar.utils.checkBeforeClick
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.fragment_current_location.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 *
 * @desc 位置首页
 *
 */
class CurrentLocationFragment : BaseLazyLoadFragment() {

    private val mViewModel: CurrentLocationViewModel by instance()

    /**
     * Built lazily, so the parent container and this screen's module are combined on first lookup,
     * which the mViewModel delegate triggers.
     */
    override val kodein: Kodein =
        Kodein.lazy { extend(parentKodein); import(currentLocationKodeinModule) }

    override val layoutId: Int
        get() = R.layout.fragment_current_location

    /**
     * Held so the marker can be destroyed before the map is cleared; it stays null until the first
     * valid position is drawn.
     */
    private var carMarker: Marker? = null

    /**
     * Set by the refresh button and reset after every emitted result, so the "刷新成功" toast only
     * follows a manual refresh.
     */
    var isFromClick = false

    override fun initView() {
        mBaseViewModel = mViewModel
        // The guard is needed because initView runs again for each new view, and EventBus throws
        // when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (sp.getBoolean("login.privacy")) {
            tvLocation.text = "当前位置"
            tvLocationDetail.text = "您已开启隐私，无法查询定位及历史数据"
        } else {
            tvLocation.text = "地点-"
            tvLocationDetail.text = "详细地理位置-"
        }

    }


    override fun onResume() {
        super.onResume()
        mapHome.onResume()
    }


    override fun isHandleErrorMessage(): Boolean {
        return false
    }


    override fun initData(savedInstanceState: Bundle?) {
        // The map view must receive onCreate before its map is configured in setUpMap.
        mapHome.onCreate(savedInstanceState)
        setUpMap(mapHome.map)
    }


    override fun initDataLazy(mSavedInstanceState: Bundle?) {


        // The position is requested only when bindStatus() returns 2 and privacy mode is off. In
        // every other case the placeholder text from initView stays.
        if (MainApplication.bindStatus() == 2) {
            if (!sp.getBoolean("login.privacy")) {
                val vinCode: String = sp.getString("login.vin")
                mViewModel.getCurrentPosition(vinCode)
            }
        }
    }


    override fun initObserver() {
        // The observer is bound to this fragment's lifecycle, and null emissions skip everything
        // except resetting isFromClick.
        mViewModel.currentPositionResult.observe(this, Observer {
            it?.apply {
                try {
                    if (isFromClick){
                        toast("刷新成功")
                    }

                    if (!lat.isNullOrEmpty() && !lng.isNullOrEmpty() && lat.toString() != "null" && lng.toString() != "null"
                        && lat.toString() != "0" && lng.toString() != "0" && lat.toString() != "0.00" && lng.toString() != "0.00"
                    ) {
                        // Skipped when the fragment is detached, so no camera move or marker
                        // happens without a context.
                        context?.apply {
                            val coordinateConverter = CoordinateConverter(this)
                            // CoordType.GPS 待转换坐标类型
                            coordinateConverter.from(CoordinateConverter.CoordType.GPS)
                            // sourceLatLng待转换坐标点 LatLng类型
                            coordinateConverter.coord(LatLng(lat!!.toDouble(), lng!!.toDouble()))
                            // 执行转换操作
                            val desLatLng = coordinateConverter.convert()
                            // Zooms to 15, one step closer than the default view of 14 set in
                            // setMapCustomLoc.
                            mapHome.map.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    desLatLng,
                                    15f
                                )
                            )

                            val carMarkerBitmap =
                                BitmapMapUtil.convertViewToBitmap(
                                    View.inflate(
                                        this,
                                        R.layout.item_car_icon,
                                        null
                                    )
                                )


                            coordinateConverter.coord(
                                LatLng(
                                    lat!!.toDouble(), lng!!.toDouble()
                                )
                            )

                            // Clearing removes every overlay, including the previous marker, so
                            // only one car marker is ever shown.
                            mapHome.map.clear()
                            carMarker = BitmapMapUtil.drawMarkerOnMapUnTrans(
                                this, mapHome.map, coordinateConverter
                                    .convert(), carMarkerBitmap, null, null
                            )


                        }
                    } else {
                        carMarker?.destroy()
                        mapHome.map.clear()
                    }
                } catch (e: Exception) {
                    // A parse or conversion failure leaves the map empty rather than showing a
                    // stale marker.
                    carMarker?.destroy()
                    mapHome.map.clear()
                }

                // The text fields are updated even when the coordinates were rejected, falling
                // back to the placeholder text.
                if (!location.isNullOrEmpty() && location != "null") {
                    tvLocation.text = location
                } else {
                    tvLocation.text = "地点-"
                }

                if (!address.isNullOrEmpty() && address != "null") {
                    tvLocationDetail.text = address
                } else {
                    tvLocationDetail.text = "详细地理位置-"
                }

            }
            isFromClick = false
        })
    }

    override fun initClicks() {
        // Clicks are throttled and disposed through scopeProvider, so they stop with this
        // fragment's lifecycle.
        tvHistory.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            checkBeforeClick {
                if (sp.getBoolean("login.privacy")) {
                    toast("您已开启隐私，无法查询定位及历史数据")
                } else {
                    requireActivity().startActivity<LocationHistoryRecordActivity>()
                }
            }

        }
        // Unlike the other request paths, this one checks only the privacy flag and not
        // bindStatus().
        ivRefresh.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            isFromClick = true
            checkBeforeClick {
                if (sp.getBoolean("login.privacy")) {
                    toast("您已开启隐私，无法查询定位及历史数据")
                } else {
                    mViewModel.getCurrentPosition(sp.getString("login.vin"))
                }
            }
        }
    }


    /**
     * @desc 设置地图
     */
    private fun setUpMap(aMap: AMap) {
        //定位地图中心
        setMapCustomLoc(
            aMap,
            LatLng(30.273392, 120.135426)
        )
        //定位蓝点样式
        val myLocationStyle = MyLocationStyle()
        //不允许倾斜手势
        aMap.uiSettings.isTiltGesturesEnabled = false
        //地图中心区域放大手势
        aMap.uiSettings.isGestureScaleByMapCenter = true
        //禁止旋转手势
        aMap.uiSettings.isRotateGesturesEnabled = false
        //禁用缩放小部件
        aMap.uiSettings.isZoomControlsEnabled = false
        //禁用我的位置按钮
        aMap.uiSettings.isMyLocationButtonEnabled = false
        // The location style is applied after the gesture and control settings above.
        aMap.myLocationStyle = myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)

    }

    /**
     * Logs an error instead of throwing when the map or the point is missing.
     */
    private fun setMapCustomLoc(aMap: AMap?, location: LatLng?) {
        if (aMap != null && location != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14f))
        } else {
            Log.e("aMapLocate", "地图未初始化或当前位置为空")
        }
    }




    override fun onPause() {
        super.onPause()
        mapHome.onPause()
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // The map view belongs to the view hierarchy, so it is destroyed here rather than in
        // onDestroy.
        mapHome.onDestroy()
        // The subscribers write to this view: initView registers again for the next one.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * The marker is not stored, so it is only removed by a later map.clear().
     */
    private fun addMarker(latLng: LatLng, src: Int, map: AMap) {
        //绘制marker
        val options = MarkerOptions()
        options.position(latLng)
        options.draggable(true)
        options.icon(BitmapDescriptorFactory.fromResource(src))
        map.addMarker(options)
    }


    /**
     * Runs on the main thread because it touches views and the map. Turning privacy off
     * re-requests the position only when bindStatus() returns 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPrivacyOn(event: PrivacyEvent) {

        // Turning privacy on wipes the map and shows the privacy notice, whatever the bind state.
        if (event.on) {
            carMarker?.destroy()
            mapHome.map.clear()
            tvLocation.text = "当前位置"
            tvLocationDetail.text = "您已开启隐私，无法查询定位及历史数据"
        } else {
            // With privacy off and the car bound, the observer redraws the map; otherwise the map
            // is cleared and the placeholders return.
            if (MainApplication.bindStatus() == 2) {
            mViewModel.getCurrentPosition(sp.getString("login.vin"))
            } else {
                carMarker?.destroy()
                mapHome.map.clear()
                tvLocation.text = "地点-"
                tvLocationDetail.text = "详细地理位置-"
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCurrentLocation(event: RefreshCurrentLocation) {
        // Uses the same bind-and-privacy gate as initDataLazy.
        if (MainApplication.bindStatus() == 2) {
            if (!sp.getBoolean("login.privacy")) {
                val vinCode: String = sp.getString("login.vin")
                mViewModel.getCurrentPosition(vinCode)
            }
        }

    }

    /**
     * On unbind, the text is reset according to the privacy flag, and the map is cleared in either
     * case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindChange(event: UnbindEvent) {
        if (sp.getBoolean("login.privacy")) {
            tvLocation.text = "当前位置"
            tvLocationDetail.text = "您已开启隐私，无法查询定位及历史数据"
        } else {
            tvLocation.text = "地点-"
            tvLocationDetail.text = "详细地理位置-"
        }
        carMarker?.destroy()
        mapHome.map.clear()

    }


    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered guard makes this a no-op when onDestroyView has already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    companion object {
        /**
         * Returns a new fragment with no arguments on each call.
         */
        fun getInstance() = CurrentLocationFragment()
    }
}
