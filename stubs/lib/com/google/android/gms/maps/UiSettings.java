/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the stand-in map draws no
 * zoom controls or map toolbar, so turning them off changes nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
