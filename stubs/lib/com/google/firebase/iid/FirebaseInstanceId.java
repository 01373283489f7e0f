/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): getToken() hands out one
 * generated token per install, kept in the app's SharedPreferences ("firebase_instance_id").
 * The real library gets its Context from a FirebaseApp that its manifest entries set up; here the
 * Context is the process's Application, from ActivityThread.currentApplication().
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, even on the first call; Firebase's getToken returns null until a token is ready.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
