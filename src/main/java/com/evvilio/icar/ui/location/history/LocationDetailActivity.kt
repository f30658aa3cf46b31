/*
 * Shows one trip's details and its route on an AMap view. With type 0 it loads the trip through
 * the view model using the start and end times from the intent and the stored VIN; with any other
 * type it shows the PositionDetailResult passed in as "data". Either way, showData fills the text
 * fields, formats the time range and, when there are at least two track points, converts them from
 * GPS to AMap coordinates, draws the polyline, fits the camera and adds start and end markers. The
 * activity forwards its lifecycle calls to the map view.
 */
package com.evvilio.icar.ui.location.history

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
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
import com.amap.api.maps.model.PolylineOptions
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.domain.entity.PositionDetailResult
import com.evvilio.icar.utils.ext.getOneNumber
import com.evvilio.icar.utils.ext.hourMinSeconds
import com.uber.autodispose.AutoDispose
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_location_detail.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class LocationDetailActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_location_detail
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)

        import(locationDetailKodeinModule)
    }

    private val mViewModel by instance<LocationDetailViewModel>()
    private var mStartTime = 0L
    private var mEndTime = 0L
    /**
     * True while clBottom is shown; starts false and flips after each click so that the next click
     * reverses the change.
     */
    private var isBottomVisible = false
    private var detail: PositionDetailResult?=null
    /**
     * 0 means fetch by time window; any other value uses the parcelled result.
     */
    private var type = 0
    override fun initViews() {
        mBaseViewModel = mViewModel
        initToolBar("轨迹详情")
         // initData branches on the value read here, and the matching fields are filled only for
         // that branch.
         type = intent.getIntExtra("type", 0)
        if (type==0){
            mStartTime = intent.getLongExtra("start", 0)
            mEndTime = intent.getLongExtra("end", 0)
        } else {
            detail =  intent.getParcelableExtra("data")
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The map view needs this call before its map is used by setUpMap or showData.
        mapDetail.onCreate(savedInstanceState)
        setUpMap(mapDetail.map)
        if (type==0){
            val vin = sp.getString("login.vin")
            // The !! throws if no "login.vin" is stored.
            mViewModel.getDetailPosition(vin!!,mStartTime,mEndTime)
        } else {
            detail?.let { showData(it) }
        }


    }

    override fun initClicks() {
            // Clicks are throttled and the subscription is disposed through the activity's scope
            // provider.
            viewClick.clicksThrottleFirst().`as` (AutoDispose.autoDisposable(scopeProvider)).subscribe{
              if (isBottomVisible){
                  clBottom.visibility=View.GONE
                  iv11.setImageResource(R.drawable.ic_up)
                  clLocationInfo.background = ContextCompat.getDrawable(this,R.drawable.ic_bg01)
              } else {
                  clBottom.visibility=View.VISIBLE
                  iv11.setImageResource(R.drawable.ic_down)
                  clLocationInfo.background = ContextCompat.getDrawable(this,R.drawable.ic_bg02)
              }
                isBottomVisible =! isBottomVisible
            }

    }

    override fun initObserver() {
        mViewModel.detailPositionResult.observe(this, Observer {
            it?.let { detail->
                showData(detail)
                // Elvis binds tighter than the comparison, so null tracks count as 0; the dialog
                // appears for 0 or 1 points, the same cases in which showData draws nothing.
                if (detail.tracks?.size?:0<2){
                    AlertDialog.Builder(this)
                        .setMessage("此行程无有效定位地址，无法绘制轨迹")
                        .setPositiveButton("确认") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setCancelable(false)
                        .create()
                        .show()
                }
            }
        })
    }

    private fun showData(it: PositionDetailResult) {
        it.power?.let {
            // Power is a fraction scaled to a percent and truncated, e.g. 0.876 gives "87 %".
            tvEleDetail.text = "${(it.toDouble()*100).toInt()} %"
        }?:run {
            tvEleDetail.text = "- %"
        }
        // A missing duration is shown as zero.
        tvTimeDetail1.text = (it.duration?:0).hourMinSeconds().toString()
        it.speed?.let {
            tvSpeedDetail.text = "${it.toDouble().getOneNumber()} km/h"
        }?:run {
            tvSpeedDetail.text = "- km/h"
        }
        it.mileage?.let {
            tvMileDetail.text = "${it.toDouble().getOneNumber()} km"
        }?:run {
            tvMileDetail.text = "- km"
        }
        tvLocationEnd.text = it.endLocation?:"-"
        tvStartLocation.text = it.startLocation?:"-"

        val start = it.start_timestamp
        val end = it.end_timestamp
        // The time range is set only when both timestamps are present; otherwise the text keeps
        // its previous value.
        start?.let {s->
            end?.let {e->
                tvEndTime11.text = formatTime(s,e)
            }
        }
        // Track points are GPS coordinates and must be converted before they are drawn on AMap.
        val converter = CoordinateConverter(this)
        converter.from(CoordinateConverter.CoordType.GPS)
        val builder = LatLngBounds.Builder()
        it.tracks?.let { tracks ->
            if (tracks.isNotEmpty()&&tracks.size>1){
                mapDetail.visibility = View.VISIBLE
                val latLons = mutableListOf<LatLng>()
                for (track in tracks){
                    // Missing latitude or longitude becomes 0.0. Each point feeds both the
                    // polyline list and the camera bounds.
                    converter.coord(LatLng(track.lat?:.0,track.lng?:.0))
                    latLons.add(converter.convert())
                    builder.include(converter.convert())
                }

                mapDetail.map.addPolyline(PolylineOptions().addAll(latLons).width(10f).color(ContextCompat.getColor(this, R.color.color_ff4688f1)))
                // The camera fits all converted points with pixel padding on each side.
                mapDetail.map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),80,80,120,50))

                // The first and last points are converted again for the start and end markers.
                if (tracks.isNotEmpty()){
                    //起点
                    converter.coord(LatLng(tracks[0].lat?:0.0,tracks[0].lng?:0.0))
                    val convert1 = converter.convert()
                    addMarker(convert1,R.drawable.ic_start,mapDetail.map)
                    converter.coord(LatLng(tracks[tracks.size-1].lat?:0.0,tracks[tracks.size-1].lng?:0.0))
                    val convert2 = converter.convert()
                    addMarker(convert2,R.drawable.ic_end,mapDetail.map)
                }
            }
        }


    }

    private fun addMarker(latLng: LatLng, src: Int, map: AMap) {
        val options = MarkerOptions()
        options.position(latLng)
        // Markers are created draggable.
        options.draggable(true)
        options.icon(BitmapDescriptorFactory.fromResource(src))
        map.addMarker(options)
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // The change-colour flag is dropped and replaced with null before the transparent status
        // bar is applied.
        super.isStatusBar(null, barColor)
        isTransparent()
    }
    override fun onResume() {
        super.onResume()
        mapDetail.onResume()
    }
    private fun setUpMap(aMap: AMap) {
        // This fixed point at zoom 14 is the view shown until a track moves the camera.
        val defaultPoint = LatLng(30.273392, 120.135426)
        setMapCustomLoc(aMap, defaultPoint)
        val myLocationStyle = MyLocationStyle()
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.isGestureScaleByMapCenter = true
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.myLocationStyle =  myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
    }


    /**
     * On a null map or point it logs and returns without moving the camera.
     */
    private fun setMapCustomLoc(aMap: AMap?, aMapLocationLatLng: LatLng?) {
        if (aMap == null || aMapLocationLatLng == null) {
            Log.e("aMapLocate", "地图未初始化或当前位置为空")
            return
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMapLocationLatLng, 14f))
    }

    /**
     * Timestamps are in seconds, so they are multiplied by 1000. The first 11 characters of the
     * pattern (year, month and day with their suffixes) are compared: on the same day the end is
     * shown only as " HH:mm", e.g. "… 08:10 -  09:30", with a double space that comes from the
     * substring. On different days both full values are shown. Any exception yields null.
     */
    private fun formatTime(start: Long, end: Long): String? {
        return try {
            val fmt = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)
            val starTime = fmt.format(start * 1000)
            val endTime = fmt.format(end * 1000)
            val time =
                if (starTime.substring(0, 11) == endTime.substring(0, 11)) {
                    val substring = endTime.substring(11, endTime.length)
                    "$starTime - $substring"
                } else {
                    "$starTime - $endTime"
                }
            time
        } catch (e: java.lang.Exception) {
            null
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwarded so that the map view pauses with the activity.
        mapDetail.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwarded so that the map view releases its resources with the activity.
        mapDetail.onDestroy()
    }
}
