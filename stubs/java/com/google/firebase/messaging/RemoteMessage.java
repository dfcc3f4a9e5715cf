/*
 * Stand-in for Firebase's RemoteMessage (not served here), read from the MESSAGING_EVENT intent's
 * extras: "from", the notification part under "gcm.notification.title", ".body", ".tag" and
 * ".sound", and every other key that starts neither with "google." nor with "gcm." as data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        for (String key : extras.keySet()) {
            if (key.startsWith(NOTIFICATION)) {
                return new Notification();
            }
        }
        return null;
    }

    public class Notification {
        Notification() {}

        public String getTitle() { return extras.getString(NOTIFICATION + "title"); }

        public String getBody() { return extras.getString(NOTIFICATION + "body"); }

        public String getTag() { return extras.getString(NOTIFICATION + "tag"); }

        public String getSound() { return extras.getString(NOTIFICATION + "sound"); }
    }
}
