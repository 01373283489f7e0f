/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): what a new marker
 * shows and where. The stand-in draws nothing and has no drag gesture, so icon and draggable are
 * ignored.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng latLng) {
        // Takes null, unlike Maps, which throws IllegalArgumentException for a null position.
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
