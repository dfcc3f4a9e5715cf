package com.zalnero.platform.notification;

import android.content.Intent;

import com.appsflyer.FirebaseMessagingServiceListener;
import com.zalnero.platform.FDPlatform;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Forwards FCM notifications and token refreshes to FDPlatform.
 */
public class ReceiveMessagingService extends FirebaseMessagingServiceListener {
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // The base listener sees every message before it is handled here.
            super.onMessageReceived(remoteMessage);
            String from = remoteMessage.getFrom();

            FDPlatform.log("fcm onMessageReceived() message , messageType="
                    + remoteMessage.getData() + ", from=" + from);

            if (remoteMessage.getData().size() > 0) {
                FDPlatform.log("Message data payload: " + remoteMessage.getData());
            }
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // The event is built only from the notification part: title, body, tag and sound; a
            // data-only message sends it empty.
            final JSONObject payload = new JSONObject();
            if (notification != null) {
                payload.put("title", notification.getTitle());
                payload.put("msg", notification.getBody());
                payload.put("tag", notification.getTag());
                payload.put("sound", notification.getSound());
            }
            // FCM calls this method off the main thread, so the event is posted to the UI thread.
            FDPlatform.activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    FDPlatform.eventTracker.onEvent("GCM_OnNotification",payload.toString());
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Called when the registration token is updated.
     */
    @Override
    public void onNewToken(String refreshedToken) {
	super.onNewToken(refreshedToken);
        FDPlatform.log("Refreshed token: " + refreshedToken);
	// This uses the same path NotificationManager takes after getInstanceId, so a refreshed token
	// reaches the game the same way.
	FDPlatform.notificationInterface.scheduleNotification(refreshedToken);
    }
}
