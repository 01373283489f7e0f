/*
 * Every operation works on the whole archive. Each add loads the stored JSON text, appends one
 * object and writes the full array back. Each read parses all of it and filters by target. All
 * state lives in the database row, not in the instance, so separate managers, such as the one the
 * push service creates per message, see the same archive.
 */
package ir.calvitix.pezikato.utils;

import android.content.Context;

import ir.calvitix.myutils.utils.DbHandler;
import ir.calvitix.pezikato.models.NotificationMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local archive of received notifications: one DbHandler row "notifications" whose value is a
 * JSON array of {title, msg, link, target}, oldest first. target is "doctors", "insuCenters",
 * "agents" or "all".
 */
public class NotificationManager {
    /**
     * The single database key shared by reads, appends and deleteAll.
     */
    private static final String KEY = "notifications";
    private DbHandler db;

    public NotificationManager(Context context) {
        db = new DbHandler(context);
    }

    /**
     * "all" returns every notification, any other target only those sent to it.
     */
    public ArrayList<NotificationMessage> getNotifications(String target) {
        ArrayList<NotificationMessage> list = new ArrayList<>();
        try {
            // A missing row or unparseable text throws JSONException here, and the method returns
            // whatever the list holds.
            JSONArray arr = new JSONArray(db.getString(KEY, "value"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                // target must not be null, because equals is called on it. Entries stored without
                // a target read back as "" through optString, so they appear under "all" but never
                // under a named target.
                if (target.equals("all") || target.equals(item.optString("target"))) {
                    list.add(new NotificationMessage(item.optString("title"), item.optString("msg"),
                            item.optString("link"), item.optString("target")));
                }
            }
        } catch (JSONException e) {
            // Nothing stored yet ("null") reads as an empty archive.
        }
        return list;
    }

    /**
     * Appends one notification; a missing link or target is left out of its entry.
     */
    public void addNotification(String title, String msg, String link, String target) {
        String stored = db.getString(KEY, "value");
        try {
            // The text "null" is taken as no archive yet and starts an empty array; any other
            // unparseable text throws and lands in the catch.
            JSONArray arr = new JSONArray(stored.equals("null") ? "[]" : stored);
            arr.put(new JSONObject().put("title", title).put("msg", msg).put("link", link).put("target", target));
            // The full array replaces the stored value, so the archive grows by one entry per push
            // and nothing here trims it.
            db.insertAndUpdate(KEY, arr.toString(), "");
        } catch (JSONException e) {
            // Only an unreadable archive gets here; the notification is not kept.
        }
    }

    /**
     * Removes the row, so later reads start from nothing and return an empty list.
     */
    public void deleteAll() {
        db.delete(KEY);
    }
}
