/*
 * Base for notification helpers with no-op defaults: scheduling does nothing and getNotificationId
 * returns an empty string.
 */
package com.zalnero.platform;

import android.app.Activity;
import android.os.Bundle;

public abstract class NotificationInterface {
	public static String channelName = "";
	public void scheduleNotification(String notificationJSON) {}
	
	public void onCreate(Activity activity, Bundle savedInstanceState){}
	
	public String getNotificationId(){return "";}
}
