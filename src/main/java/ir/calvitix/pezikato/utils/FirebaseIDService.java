/*
 * Reads the current Firebase instance token in onTokenRefresh, logs that one arrived, and hands
 * the token to sendRegistrationToServer.
 */
package ir.calvitix.pezikato.utils;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseIDService {

    private static final String TAG = "FCM";

    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The log line says only that a token arrived. The token value is not written to the log.
        Log.d("aaaaaaaaaaaaaaaaa", "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String token) {
        // Nothing is sent to the server.
    }
}
