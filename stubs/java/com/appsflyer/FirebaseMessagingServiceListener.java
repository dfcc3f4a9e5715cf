/*
 * Stand-in for AppsFlyer's FirebaseMessagingServiceListener (AppsFlyer is an ad-attribution
 * service these machines lack): it takes AppsFlyer's own uninstall-tracking messages and the push
 * token, and logs them under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingServiceListener extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getData().containsKey("af-uinstall-tracking")) {
            Log.i("AppsFlyer", "uninstall tracking message");
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.i("AppsFlyer", "uninstall token " + token);
    }
}
