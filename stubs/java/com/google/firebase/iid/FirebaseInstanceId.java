/*
 * Stand-in for Firebase's FirebaseInstanceId (the push service is out of reach): this install's
 * id is made once and kept in the application's preferences; its token is derived from it.
 */
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("stub.firebase.iid", 0);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            prefs.edit().putString("id", id).commit();
        }
        return Tasks.forResult(new InstanceIdResult(id, id + ":APA91b" + Integer.toHexString(id.hashCode())));
    }
}
