/*
 * Sets up AppsFlyer tracking and offers static helpers for the customer ID, the AppsFlyer UID and
 * event tracking. init registers a listener whose callbacks store the latest install conversion
 * and app-open attribution maps as JSON strings in static fields. It reads the dev key and sender
 * ID from string resources and then starts tracking. init, getUid and trackEvent read
 * FDPlatform.activity, so it must be set first.
 */
package com.zalnero.platform.appsflyer;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zalnero.platform.FDPlatform;
import com.zalnero.platform.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/*
* AppsFlyer
* */
public class AppsFlyerManager {
	/**
	 * Empty until the conversion callback runs, then the latest map as a JSON object string.
	 */
	public static String conversionData = "";
	/**
	 * Empty until an app-open attribution arrives, then its map as a JSON string.
	 */
	public static String attributionData = "";

	public static void init(Application application) {
		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				AppsFlyerManager.conversionData = new JSONObject(conversionData).toString();
				Log.d("cocos2d-x hap", "google getting conversion data: " + AppsFlyerManager.conversionData);
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Log.d("cocos2d-x hap", "google error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				AppsFlyerManager.attributionData = new JSONObject(conversionData).toString();
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d("cocos2d-x hap", "google error onAttributionFailure : " + errorMessage);
			}
		};
		try {
			// A failure here is printed and skipped and the calls below still run, but any
			// exception they throw reaches the caller.
			String apps_flyer_dev_key = FDPlatform.activity.getString(R.string.apps_flyer_dev_key);
			AppsFlyerLib.getInstance().init(apps_flyer_dev_key, conversionDataListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
		String apps_flyer_sender_id = FDPlatform.activity.getString(R.string.apps_flyer_sender_id);
		AppsFlyerLib.getInstance().enableUninstallTracking(apps_flyer_sender_id);
		// IMEI and Android ID collection are turned off before tracking starts.
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);
		AppsFlyerLib.getInstance().startTracking(application);
	}

	public static void setCustomerId(String uid) {
		AppsFlyerLib.getInstance().setCustomerUserId(uid);
	}

	public static String getUid() {
		return AppsFlyerLib.getInstance()
				.getAppsFlyerUID(FDPlatform.activity);
	}

	/**
	 * Expects {"name": ..., "values": {...}}, and every value is turned into a string:
	 * {"name":"level","values":{"n":3}} tracks event level with n = "3". Bad input is printed and
	 * dropped, and the return is always an empty string.
	 */
	public static String trackEvent(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			Map<String, Object> event_values = new HashMap<String, Object>();
			JSONObject values = json.getJSONObject("values");
			Iterator<String> iter = values.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				event_values.put(key, values.getString(key));
			}
			AppsFlyerLib.getInstance().trackEvent(
					FDPlatform.activity.getApplicationContext(),
					json.getString("name"),
					event_values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
