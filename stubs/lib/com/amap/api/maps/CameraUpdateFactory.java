// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// makes camera moves. A move to fit bounds targets their centre and keeps the zoom (there is no
// screen size to fit them to).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        // The four paddings are ignored here, whereas the real factory fits the bounds inside
        // them.
        return new CameraUpdate(bounds.getCenter(), null);
    }
}
