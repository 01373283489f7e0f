/*
 * Stand-in for the Sinch calling SDK's CallState (com.sinch.android.rtc.calling): the steps an
 * outgoing call of the in-process stand-in goes through, in this order.
 */
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING, PROGRESSING, ESTABLISHED, ENDED
}
