// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// the coordinate converter. This stand-in has no datum shift: convert() returns the coordinate
// it was given, unchanged.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        // The source type is ignored here, whereas the real converter uses it to choose the
        // coordinate shift.
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    /** The last coordinate given to coord(), unchanged (no conversion is made). */
    public LatLng convert() {
        return coord;
    }
}
