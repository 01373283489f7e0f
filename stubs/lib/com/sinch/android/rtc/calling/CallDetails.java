/*
 * Stand-in for the Sinch calling SDK's CallDetails (com.sinch.android.rtc.calling): a call's
 * duration in whole seconds, counted from when it was established until it ended (or now), and
 * why it ended.
 */
package com.sinch.android.rtc.calling;

import android.os.SystemClock;

public class CallDetails {

    private volatile long establishedTime = 0;
    private volatile long endedTime = 0;
    private volatile CallEndCause endCause = CallEndCause.NONE;

    void established() {
        establishedTime = SystemClock.elapsedRealtime();
    }

    void ended(CallEndCause cause) {
        endedTime = SystemClock.elapsedRealtime();
        endCause = cause;
    }

    public int getDuration() {
        if (establishedTime == 0) {
            return 0;
        }
        long end = endedTime != 0 ? endedTime : SystemClock.elapsedRealtime();
        return (int) ((end - establishedTime) / 1000);
    }

    public CallEndCause getEndCause() {
        return endCause;
    }

    @Override
    public String toString() {
        return "CallDetails{duration=" + getDuration() + ", endCause=" + endCause + "}";
    }
}
