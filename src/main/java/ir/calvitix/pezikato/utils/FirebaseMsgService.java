/*
 * Receives each Firebase push and stores its data fields through a NotificationManager created
 * fresh for that message, so nothing is kept in memory between pushes.
 */
package ir.calvitix.pezikato.utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMsgService extends FirebaseMessagingService {

    /**
     * Keeps each push in the notification archive. Its data holds title, msg, link and target
     * ("doctors", "insuCenters", "agents" or "all").
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Keys missing from the payload come back from the map as null, and JSONObject.put with a
        // null value leaves that key out of the stored entry.
        new NotificationManager(this).addNotification(data.get("title"), data.get("msg"), data.get("link"), data.get("target"));
    }
}
