/*
 * A map view that keeps a registered parent container from taking touch gestures away from the
 * map. After setInterceptViewGroup stores a parent, each down and move event first asks that
 * parent not to intercept, and only then lets the map handle the event. Pans and drags inside a
 * scrolling layout therefore stay with the map. setMapOption passes options straight to the map's
 * internal delegate.
 */
package com.evvilio.icar.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import com.amap.api.maps.AMapOptions
import com.amap.api.maps.TextureMapView

class XTextureMapView: TextureMapView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * Stays null until setInterceptViewGroup is called; while null, touches are dispatched with no
     * extra handling.
     */
    private var mViewGroup: ViewGroup? = null

    /**
     * 设置纳入触摸管理的View ;
     *
     * @param viewGroup 要管理的View
     */
    fun setInterceptViewGroup(viewGroup: ViewGroup) {
        this.mViewGroup = viewGroup
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                // This request is repeated on move events as well as down events, so the parent
                // does not intercept later in the gesture.
                mViewGroup?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                mViewGroup?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    /**
     *  设置地图参数
     */
    fun setMapOption(option:AMapOptions) {
        mapFragmentDelegate.setOptions(option)
    }

}
