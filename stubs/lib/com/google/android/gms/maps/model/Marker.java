/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker on the stand-in
 * GoogleMap with its position, title, snippet and tag.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private String snippet;
    private Object tag;

    /**
     * Public here; real Markers come only from GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options, GoogleMap map) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Opens (or redraws) the info window, the same way a tap on the marker does. */
    public void showInfoWindow() {
        map.performMarkerClick(this);
    }
}
