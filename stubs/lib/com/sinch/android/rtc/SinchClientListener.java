/*
 * Stand-in for the Sinch calling SDK's SinchClientListener (com.sinch.android.rtc): tells whether
 * SinchClient.start() succeeded, on the main thread.
 */
package com.sinch.android.rtc;

public interface SinchClientListener {

    void onClientStarted(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);
}
