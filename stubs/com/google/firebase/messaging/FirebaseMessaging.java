// Stand-in for Firebase Messaging: the push token, one per installation, as a completed Task.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(TAG, 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            // A random UUID rather than a token issued by FCM's servers.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        Log.i(TAG, "getToken " + token);
        return Tasks.forResult(token);
    }
}
