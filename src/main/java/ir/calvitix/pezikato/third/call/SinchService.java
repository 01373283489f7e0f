/*
 * Runs a bound service that owns at most one SinchClient and exposes it through the
 * SinchServiceInterface binder. A bound activity calls startClient with a user id. start then
 * checks the microphone permission, builds and starts the client, and reports the outcome to the
 * StartFailedListener. When the permission is missing, start asks the activity through the
 * messenger taken from the binding intent, and the activity calls retryStartAfterPermissionGranted
 * once it is granted. The binder methods that reach into the client need one to exist.
 */
package ir.calvitix.pezikato.third.call;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;

import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;

import java.util.Map;

/**
 * Holds the signed-in user's Sinch client and hands it to the activities that bind to this
 * service. Calls need the microphone: without RECORD_AUDIO the binding activity's messenger
 * (intent extra "MESSENGER") gets message 1 with the permission under "REQUIRED_PESMISSION", and
 * retryStartAfterPermissionGranted starts again with the same user id.
 */
public class SinchService extends Service {

    /**
     * Every binding gets this same binder object.
     */
    private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    private SinchClient mSinchClient;
    private String mUserId;
    /**
     * Results go only to the listener set when they arrive, so it must be set before startClient
     * to hear onStarted.
     */
    private StartFailedListener mListener;
    /**
     * Replaced whenever onBind runs, so permission requests go to the latest binding that supplied
     * one.
     */
    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        // This is null when the intent has no MESSENGER extra, and requestPermission then sends
        // nothing.
        messenger = intent.getParcelableExtra("MESSENGER");
        return mSinchServiceInterface;
    }

    private void start(String userId) {
        // The id is stored before any check, so a retry can reuse it even when start stops early
        // below.
        mUserId = userId;
        // A client that is starting or started is kept.
        if (mSinchClient != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.RECORD_AUDIO);
            return;
        }
        mSinchClient = new SinchClient(getApplicationContext(), userId);
        mSinchClient.addSinchClientListener(new SinchClientListener() {
            @Override
            public void onClientStarted(SinchClient client) {
                if (mListener != null) {
                    mListener.onStarted();
                }
            }

            @Override
            public void onClientFailed(SinchClient client, SinchError error) {
                // Clearing the client lets the next start build a new one instead of returning at
                // the null check.
                mSinchClient = null;
                if (mListener != null) {
                    mListener.onStartFailed(error);
                }
            }
        });
        mSinchClient.start();
    }

    private void requestPermission(String permission) {
        if (messenger == null) {
            return;
        }
        Message message = Message.obtain();
        // Code 1 marks a permission request, and the receiving handler has to check for it.
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("REQUIRED_PESMISSION", permission);
        message.setData(bundle);
        try {
            // If the receiving side is gone, this throws RemoteException; the request is then only
            // logged.
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public class SinchServiceInterface extends Binder {

        public Call callUser(String userId, Map<String, String> headers) {
            // This needs a created client, but mSinchClient is null before a successful start and
            // after a failure.
            return mSinchClient.getCallClient().callUser(userId, headers);
        }

        public AudioController getAudioController() {
            return mSinchClient.getAudioController();
        }

        public Call getCall(String callId) {
            return mSinchClient.getCallClient().getCall(callId);
        }

        public SinchClient getClient() {
            return mSinchClient;
        }

        public boolean isStarted() {
            // True only when a client exists and reports itself started.
            return mSinchClient != null && mSinchClient.isStarted();
        }

        public void retryStartAfterPermissionGranted() {
            // Does nothing if startClient was never called.
            if (mUserId != null) {
                start(mUserId);
            }
        }

        public void setStartListener(StartFailedListener listener) {
            mListener = listener;
        }

        public void startClient(String userName) {
            // While a client exists, a call with another name changes mUserId but keeps the old
            // client.
            start(userName);
        }
    }

    public interface StartFailedListener {

        void onStartFailed(SinchError error);

        void onStarted();
    }
}
