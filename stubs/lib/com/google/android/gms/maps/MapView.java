/*
 * Stand-in for Google Maps' MapView (com.google.android.gms.maps): an empty FrameLayout for
 * layouts, with no tiles. getMapAsync hands its one GoogleMap to the callback on the main Looper.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;

    /**
     * Only the layout constructor exists; the real MapView can also be built in code with
     * MapView(Context).
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing is drawn, so there is no state to restore.
    }

    public void onResume() {
    }

    public void onLowMemory() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getContext());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
