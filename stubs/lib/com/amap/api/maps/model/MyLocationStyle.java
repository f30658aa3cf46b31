// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// how the user's own location would be shown (kept; this stand-in shows no location).
package com.amap.api.maps.model;

public final class MyLocationStyle {

    /** Locate once and centre the map there. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private int myLocationType = LOCATION_TYPE_LOCATE;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
