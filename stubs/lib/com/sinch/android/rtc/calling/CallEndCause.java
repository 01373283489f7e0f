/*
 * Stand-in for the Sinch calling SDK's CallEndCause (com.sinch.android.rtc.calling): why a call
 * ended. NONE while it runs, CANCELED when hung up before it was established, HUNG_UP after.
 */
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE, CANCELED, HUNG_UP
}
