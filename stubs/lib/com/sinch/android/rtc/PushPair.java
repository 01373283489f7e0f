/*
 * Stand-in for the Sinch calling SDK's PushPair (com.sinch.android.rtc): the push data of a call.
 * Here only a type: the in-process stand-in sends no push notifications.
 */
package com.sinch.android.rtc;

public interface PushPair {
}
