/*
 * Stand-in for Facebook's AppEventsLogger (the app events server is out of reach): logs what it
 * would send under the tag "AppEventsLogger".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {}

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp " + context.getPackageName());
    }
}
