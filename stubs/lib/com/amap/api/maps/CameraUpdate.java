// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// a camera move: a target and, when set, a zoom level.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    /** The zoom level, or null to keep the current one. */
    public Float getZoom() {
        return zoom;
    }
}
