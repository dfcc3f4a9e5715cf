/*
 * Stand-in for AppsFlyer's AppsFlyerLib (AppsFlyer is an ad-attribution service these machines
 * lack). It keeps what it is given and logs what it would send under the tag "AppsFlyer". This
 * install's id and first launch time are kept in the application's preferences; when tracking
 * starts, the conversion listener (one, the last registered) gets the install conversion data
 * and the app-open attribution computed from them.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static String devKey;
    private static AppsFlyerConversionListener listener;
    private static String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    /** Debug logging on or off. */
    public static void a(boolean debug) {
        Log.i("AppsFlyer", "debug log " + debug);
    }

    public static void registerConversionListener(Context context, AppsFlyerConversionListener conversionListener) {
        listener = conversionListener;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void enableUninstallTracking(String senderId) {
        Log.i("AppsFlyer", "uninstall tracking with sender " + senderId);
    }

    public void setCollectIMEI(boolean collect) {
        Log.i("AppsFlyer", "collect IMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.i("AppsFlyer", "collect Android ID " + collect);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i("AppsFlyer", "customer user id " + id);
    }

    public void startTracking(Application application) {
        sendTracking(application);
    }

    /** Reports this launch: the listener gets the install data, then the open attribution. */
    public static void sendTracking(Context context) {
        SharedPreferences prefs = install(context);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).commit();
        Log.i("AppsFlyer", "launch " + launches + " key " + devKey + " uid " + getAppsFlyerUID(context));
        if (listener == null) {
            return;
        }
        String installTime = format(prefs.getLong("first", 0));
        Map<String, String> install = new HashMap<String, String>();
        install.put("af_status", "Organic");
        install.put("install_time", installTime);
        install.put("is_first_launch", String.valueOf(launches == 1));
        listener.onInstallConversionDataLoaded(install);
        Map<String, String> open = new HashMap<String, String>();
        open.put("install_time", installTime);
        open.put("launch_time", format(System.currentTimeMillis()));
        open.put("launch_count", String.valueOf(launches));
        listener.onAppOpenAttribution(open);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i("AppsFlyer", "event " + eventName + " value " + eventValue + " uid " + getAppsFlyerUID(context));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "event " + eventName + " values " + eventValues + " customer " + customerUserId);
    }

    /** This install's id: its first launch time and a random number, made once. */
    public static String getAppsFlyerUID(Context context) {
        return install(context).getString("uid", null);
    }

    private static SharedPreferences install(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stub.appsflyer", 0);
        if (!prefs.contains("uid")) {
            long first = System.currentTimeMillis();
            prefs.edit().putLong("first", first).putString("uid", first + "-" + Math.abs(new Random().nextLong())).commit();
        }
        return prefs;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }
}
