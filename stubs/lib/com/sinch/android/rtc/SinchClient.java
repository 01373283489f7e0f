/*
 * Stand-in for the Sinch calling SDK's SinchClient (com.sinch.android.rtc): an in-process client
 * for one user id, with no network and no audio. start() reports on the main thread: started, or
 * failed when the user id is empty. Calls are placed through getCallClient().
 */
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;

import java.util.ArrayList;
import java.util.List;

public class SinchClient {

    private final String userId;
    private final AudioController audioController;
    private final CallClient callClient = new CallClient();
    private final List<SinchClientListener> listeners = new ArrayList<>();
    private boolean started = false;

    public SinchClient(Context context, String userId) {
        this.userId = userId;
        this.audioController = new AudioController(context);
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null || userId.length() == 0) {
                    SinchError error = new SinchError() {
                        @Override
                        public String toString() {
                            return "SinchError: no user id to register";
                        }
                    };
                    for (SinchClientListener listener : listeners) {
                        listener.onClientFailed(SinchClient.this, error);
                    }
                    return;
                }
                started = true;
                for (SinchClientListener listener : listeners) {
                    listener.onClientStarted(SinchClient.this);
                }
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public CallClient getCallClient() {
        return callClient;
    }
}
