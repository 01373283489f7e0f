/*
 * Stand-in for Google Play services' LocationListener (com.google.android.gms.location): receives
 * the fixes asked for with LocationServices.FusedLocationApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
