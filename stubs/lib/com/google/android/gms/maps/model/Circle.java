/*
 * Stand-in for Google Maps' Circle (com.google.android.gms.maps.model): a circle on the stand-in
 * GoogleMap, centre and radius in metres.
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;

    /**
     * Real Circles come only from GoogleMap.addCircle.
     */
    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
