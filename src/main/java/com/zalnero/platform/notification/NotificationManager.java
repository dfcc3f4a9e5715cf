/*
 * Gets the Firebase instance-ID token at startup and publishes it as the notification ID. onCreate
 * first restores FDPlatform.sessionKey from the saved state's extras, then initialises Firebase
 * and requests the token asynchronously. On success the token goes to
 * FDPlatform.notificationInterface.scheduleNotification. scheduleNotification stores it in
 * channelName, which getNotificationId returns, and dispatches it as cp.FCM_UpdateRegistrationId.
 */
package com.zalnero.platform.notification;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zalnero.platform.FDPlatform;
import com.zalnero.platform.NotificationInterface;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class NotificationManager extends NotificationInterface{
	String senderId = "Your-Sender-ID";
    private boolean enabled = true;
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		if(savedInstanceState != null){
			if(savedInstanceState.get("extras") != null){
				FDPlatform.sessionKey = (String)savedInstanceState.get("extras");
			}
		}
		FirebaseApp.initializeApp(activity.getApplication());
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(@NonNull Task<InstanceIdResult> task) {
				// A failed token request is only logged, leaving channelName unchanged.
				if (!task.isSuccessful()) {
					Log.w("cocos2d-x hap", "getInstanceId failed", task.getException());
					return;
				}
				channelName = task.getResult().getToken();
				FDPlatform.notificationInterface.scheduleNotification(channelName);
				FDPlatform.log("Refreshed token: " + channelName);
			}
		});
	}
    @Override
    public String getNotificationId() {
	return channelName;
    }
    @Override
    public void scheduleNotification(String token) {
	// Nothing is scheduled here: the token is stored and forwarded as an event.
	channelName = token;
	FDPlatform.dispatchEvent("cp.FCM_UpdateRegistrationId", token);
    }
}
