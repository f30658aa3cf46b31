/*
 * Helpers for AMap markers. One turns an inflated view that is not attached to a window into a
 * bitmap. The other places a bitmap on the map as a marker icon.
 */
package com.evvilio.icar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Map marker helpers.
 */
public class BitmapMapUtil {

    /**
     * Draws a view that is not attached to a window (e.g. an inflated marker layout) into a
     * bitmap of its measured size.
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED lets the view take whatever size its content asks for.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // At least 1 pixel in each direction, because createBitmap throws on a zero width or
        // height.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // Layout must run before draw so that child views get their positions.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Adds a marker with the bitmap as icon at latLng, used as given (no coordinate conversion).
     * title and snippet are set when not null.
     */
    public static Marker drawMarkerOnMapUnTrans(Context context, AMap aMap, LatLng latLng, Bitmap bitmap,
                                                String title, String snippet) {
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        if (title != null) {
            options.title(title);
        }
        if (snippet != null) {
            options.snippet(snippet);
        }
        return aMap.addMarker(options);
    }
}
