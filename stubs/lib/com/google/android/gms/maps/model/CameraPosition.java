/*
 * Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model): where the camera
 * looks. The stand-in draws nothing, so the zoom is not kept.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
