/*
 * Turns incoming push-message intents into status-bar notifications. onHandleIntent runs on the
 * IntentService worker thread and hands each intent to handleMessage. handleMessage checks the
 * message type and passes the "msg", "tag" and "sound" extras to sendNotification only for
 * ordinary messages. sendNotification posts a notification that opens EmpireActivity, optionally
 * with a bundled sound, and then briefly wakes the screen if it is off.
 */
package com.zalnero.copra.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalnero.empire.EmpireActivity;
import com.loe.empire_gp.R;

public class GcmIntentService extends IntentService {
    
	/**
	 * Looked up again on every sendNotification call and used only there.
	 */
	private NotificationManager notificationManager;
	
    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    /**
     * Falls back to the default when the key is absent or maps to null. For example, a missing
     * "sound" gives "", which sendNotification reads as "no custom sound"; this matters because
     * sendNotification calls sound.length() without a null check.
     */
    public static final String getBundleString(Bundle bundle, String key, String defaultValue)
    {
		String value = bundle.getString(key);
		if (value != null) {
			return value;
		} else {
			return defaultValue;
		}
    }
    
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // When the screen is already on, the method returns at once with no delay.
        if (!powerManager.isScreenOn()) {
	    	int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
	    	PowerManager.WakeLock lock = powerManager.newWakeLock(flags, "GcmIntentService");
	    	// The timed acquire lets the lock expire by itself after 5000 ms. The sleep below
	    	// keeps the worker thread busy for that same period.
	    	lock.acquire(5000);
	    	try {
	    		Thread.sleep(5000);
	    	} catch (InterruptedException e) {
	    		lock.release();
	    	}
        }
    }

    private void sendNotification(String msg, String tag, String sound) {
    	Log.d("cocos2d-x java GcmIntentService", "sendNotification:" + msg + "," + tag + "," + sound);
    	// A null or empty message posts nothing and skips the screen wake.
    	if (msg == null || msg.length() == 0) {
    		return;
    	}    	
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = 
        		PendingIntent.getActivity(this, /*requestCode=*/0, 
        				new Intent(this, EmpireActivity.class), /*flags=*/0);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);    
        
        // "1" and "warning" both map to the warning clip and "yield" maps to its own clip. Any
        // other value leaves soundId at -1, so the notification keeps the default sound.
        if (sound.length() > 0) {
			int soundId = -1;
			if (sound.equals("1") || sound.equals("warning")) {
				soundId = R.raw.warning;
			} else if (sound.equals("yield")) {
				soundId = R.raw.yield;
			}
			if (soundId != -1) {
				// The resource URI is the package name followed by the numeric raw resource id.
				Uri soundUri = Uri.parse("android.resource://com.loe.empire_gp/" + soundId);
				Log.d("cocos2d-x java GcmIntentService", "notification sound: " + soundUri);
				mBuilder.setSound(soundUri);
			}
        }
        
        mBuilder.setContentIntent(contentIntent);
        // The id is fixed at 1, so a new message with the same tag replaces the earlier
        // notification, while messages with different tags stay side by side.
        notificationManager.notify(tag, 1, mBuilder.build());
        
        acquireWakeLock();
    }
    
    protected void handleMessage(Intent intent)
    {
        Bundle extras = intent.getExtras();
        Log.d("cocos2d-x java GcmIntentService", "extras:" + extras.toString() + "," + extras.isEmpty());
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Log.d("cocos2d-x java GcmIntentService", "messageType:" + messageType);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	// ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            	// ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Missing extras become "", so a message without "msg" ends in sendNotification's
                // early return.
                sendNotification(getBundleString(extras, "msg", ""),
                        getBundleString(extras, "tag", ""),
                        getBundleString(extras, "sound", ""));
                Log.d("cocos2d-x java GcmIntentService", "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("cocos2d-x java GcmIntentService", "GcmIntentService.handleIntent");
        // Any exception from handling is logged here instead of propagating out of the worker
        // thread.
        try {
            handleMessage(intent);
        } catch (Exception e) {
        	e.printStackTrace();
            Log.e("cocos2d-x java GcmIntentService", "GcmIntentService.handleIntent", e);
        }
    }
}
