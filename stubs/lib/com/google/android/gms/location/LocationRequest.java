/*
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): how often
 * fixes are wanted. The stand-in asks Android's GPS and network providers alike, so only the
 * interval is used.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /**
     * Defaults to one minute; Play services defaults to one hour.
     */
    private long interval = 60000;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
