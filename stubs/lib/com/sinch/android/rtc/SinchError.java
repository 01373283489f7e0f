/*
 * Stand-in for the Sinch calling SDK's SinchError (com.sinch.android.rtc): why a client could not
 * start; its toString() is the message.
 */
package com.sinch.android.rtc;

public interface SinchError {
}
