/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): a marker icon.
 * Here only a type: the stand-in map draws no icons.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
