/*
 * Stand-in for the Sinch calling SDK's Call (com.sinch.android.rtc.calling): an outgoing call of
 * the in-process client, with no audio. Placed, it becomes PROGRESSING after PROGRESS_DELAY_MS
 * (as if the callee's phone rang) and ESTABLISHED after ESTABLISH_DELAY_MS (as if answered), both
 * counted from callUser and run on the main Looper; hangup() ends it. Listeners hear only the
 * changes made after they were added.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Call {

    private static final long PROGRESS_DELAY_MS = 500;
    private static final long ESTABLISH_DELAY_MS = 1500;

    private final String callId = UUID.randomUUID().toString();
    private final CallDetails details = new CallDetails();
    private final List<CallListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile CallState state = CallState.INITIATING;

    void place() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == CallState.INITIATING) {
                    state = CallState.PROGRESSING;
                    for (CallListener listener : new ArrayList<>(listeners)) {
                        listener.onCallProgressing(Call.this);
                    }
                }
            }
        }, PROGRESS_DELAY_MS);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == CallState.PROGRESSING) {
                    details.established();
                    state = CallState.ESTABLISHED;
                    for (CallListener listener : new ArrayList<>(listeners)) {
                        listener.onCallEstablished(Call.this);
                    }
                }
            }
        }, ESTABLISH_DELAY_MS);
    }

    public String getCallId() {
        return callId;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void hangup() {
        if (state == CallState.ENDED) {
            return;
        }
        details.ended(state == CallState.ESTABLISHED ? CallEndCause.HUNG_UP : CallEndCause.CANCELED);
        state = CallState.ENDED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : new ArrayList<>(listeners)) {
                    listener.onCallEnded(Call.this);
                }
            }
        });
    }
}
