// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// a line on a map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;

    /** Made by AMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
