// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// options for a map view (the screens pass them through unread).
package com.amap.api.maps;

public class AMapOptions {
}
