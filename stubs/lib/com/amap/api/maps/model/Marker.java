// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// a marker on a map; destroy() takes it off.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> mapMarkers;

    /** Made by AMap.addMarker; mapMarkers is the map's list that holds it. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.options = options;
        this.mapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void destroy() {
        mapMarkers.remove(this);
    }
}
