/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): why a
 * GoogleApiClient could not connect. Here only a type: the stand-in client always connects.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
