/*
 * Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps): the stand-in map needs
 * nothing loaded, so initialize does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
