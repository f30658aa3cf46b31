// Stand-in for the AMap 3D map SDK (com.amap.api.maps; a native renderer, not usable here):
// the map view, a plain FrameLayout that draws no map. Its AMap keeps what the screens draw.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

    /** Receives the options given to the view. */
    public static class MapDelegate {
        private AMapOptions options;

        public void setOptions(AMapOptions options) {
            this.options = options;
        }

        public AMapOptions getOptions() {
            return options;
        }
    }

    private final AMap map = new AMap();
    private final MapDelegate mapFragmentDelegate = new MapDelegate();

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // a plain land colour where the map would be
        setBackgroundColor(0xFFE6EDE3);
    }

    public AMap getMap() {
        return map;
    }

    public MapDelegate getMapFragmentDelegate() {
        return mapFragmentDelegate;
    }

    /**
     * These lifecycle calls do nothing in this stub, whereas the SDK's view creates, resumes,
     * pauses and frees its map renderer in them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
