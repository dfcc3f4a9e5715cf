/*
 * Routes Google Play events from script code: it reports whether Play services are present,
 * registers for GCM messaging, and forwards GoogleAnalystics_ and GoogleIABv3_ events to the
 * analytics and in-app billing helpers. The Iab helper is created in init, replaced by a new one
 * on each GoogleIABv3_StartSetUp, and handed activity results through onActivityResult. The GCM
 * and analytics helpers are created on the first event that needs them and then reused. The
 * create, resume, pause and stop callbacks all clear the app's posted notifications.
 */
package com.zalnero.copra.features;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalnero.copra.Feature;
import com.zalnero.copra.googleplay.GoogleMobileAnalystics;
import com.zalnero.copra.googleplay.gcm.GCM;
import com.zalnero.copra.googleplay.iab.Iab;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlay extends Feature {
	
	/**
	 * Replaced on every StartSetUp, so activity results go to whichever instance was set up last.
	 */
	private Iab iab = null;
	private GCM gcm = null;
	private GoogleMobileAnalystics analytics = null;
	
	@Override
	protected void init() {
		iab = new Iab(activity);
	}
	
	@Override
	public boolean isAvailable()
	{
		return true;
	}
	
	/**
	 * With no Iab the result is reported as not handled; otherwise Iab decides whether the request
	 * code was its own.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return iab == null ? false : iab.handleActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onCreate() {
		// Clearing on create, resume, pause and stop removes the app's notifications both when it
		// comes into view and when it goes to the background.
		cancelNotifications();
	}
	
	@Override
	public void onResume() {
		cancelNotifications();
	}
	
	@Override
	public void onPause() {
		cancelNotifications();
	}
	
	@Override
	public void onStop() {
		cancelNotifications();
	}
	
	@Override
	public String dispatch(String event, String param) throws Exception {
        String ret = null;
        // Answers "1" or "0" as a string; events this class does not recognise return null.
        if("GPS_Available".equals(event)) {
			ret = isPlayServicesAvailable() ? "1" : "0";
		} else if ("GCM_Register".equals(event)) {
			// The GCM helper is built once, so repeated GCM_Register calls call register on the
			// same instance with the new param.
			if(gcm == null) {
                gcm = new GCM(activity);
			}
			if(gcm != null) {
                gcm.register(param);
				ret = "1";
			} else {
				ret = "0";
			}
			
		} else if(event.startsWith("GoogleAnalystics")) {
			ret = dispatchAnalytics(event, param);
			
		} else if(event.startsWith("GoogleIABv3")) {
			ret = dispatchIab(event, param);
		}
        return ret;
	}
	
	private String dispatchAnalytics(String event, String param) throws JSONException {
		String ret = null;
        
        // Only the underscore form reaches the handlers; a name that starts with GoogleAnalystics
        // but lacks the underscore returns null.
        if(!event.startsWith("GoogleAnalystics_")) {
			ret = null;
        } else {
            // Because the tracker is built here, any GoogleAnalystics_ event sets it up, not only
            // Init.
            if(analytics == null) {
                analytics = new GoogleMobileAnalystics(activity);
            }

            if(analytics == null) {
                ret = "";
            } else {
                // Handled events return null, the same as unknown ones, because ret is only set
                // when analytics is missing.
                if("GoogleAnalystics_Init".equals(event)) {
                    // the tracker is created above, nothing else to do
                } else if ("GoogleAnalystics_SetUID".equals(event)) {
                    analytics.setUserId(param);
                } else if("GoogleAnalystics_NewSession".equals(event)) {
                    analytics.newSession();
                } else if ("GoogleAnalystics_SendTimer".equals(event)) {
                    // Missing fields fall back to defaults: optString gives an empty string and
                    // optLong gives 0, so {"catalog":"load","time":1500} sends a 1500 timer with
                    // empty name and label.
                    JSONObject json = new JSONObject(param);
                    analytics.sendTimer(json.optString("catalog"), json.optLong("time"), json.optString("name"), json.optString("label"));
                }
            }
        }

        return ret;
	}
	
	private String dispatchIab(String event, String param) throws JSONException {
		String ret = null;
		if(!event.startsWith("GoogleIABv3_")) {
			// nothing to do
		} else {
			// param is parsed for every GoogleIABv3_ event, so even IsReady needs a JSON object
			// string such as "{}", and a parse failure throws out of dispatch.
			JSONObject json = new JSONObject(param);
			
			if("GoogleIABv3_StartSetUp".equals(event)) {
                // Disposing the previous helper first means a second StartSetUp restarts setup
                // with the new public key rather than keeping the old instance.
                if(iab != null) {
                    iab.dispose();
                    iab = null;
                }

                if(iab == null) {
                    iab = new Iab(activity);
                    if(iab != null) {
                        iab.startSetup(json.getString("public_key"));
                    }
                }

                ret = iab != null ?  "1" : "0";
			} else if("GoogleIABv3_IsReady".equals(event)) {
                ret = (iab != null && iab.isReady()) ? "1" : "0";
			} else if("GoogleIABv3_QueryInventory".equals(event)) {
				
				List<String> skus = new ArrayList<String>();
				// skus must be a JSON array of strings, e.g. {"skus":["gem_10","gem_50"]} queries
				// two products; no inventory comes back here, so ret is empty.
				JSONArray jsonSkus = json.getJSONArray("skus");
                for(int i = 0; i < jsonSkus.length(); ++i) {
                    skus.add(jsonSkus.getString(i));
                }
				
				iab.queryInventory(skus);
                ret = "";
			} else if("GoogleIABv3_Purchase".equals(event)) {
                // Both sku and payload are required; the purchase outcome is not part of this
                // return value, which is always empty.
                iab.purchase(json.getString("sku"), json.getString("payload"));
                ret = "";
			} else if("GoogleIABv3_Consume".equals(event)) {
                // purchase is a JSON object taken from param; "1" means the helper reported it
                // consumed, and a missing helper gives "0".
                boolean consumed = iab != null && iab.consume(json.getJSONObject("purchase"));
                ret = consumed ? "1" : "0";
			}
		}
        return ret;
	}
	
	@Override
	public String getName() { return "GooglePlay"; }
	
	/**
	 * 
	 * @return 是否google play是否支持
	 */
	private boolean isPlayServicesAvailable() {
		// Any status other than SUCCESS counts as unavailable and is logged.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		
		boolean bRet = true;
		if (ConnectionResult.SUCCESS != result) {
			Log.i("cocos2d-x copra java Feature", "google play service not supported.");
			bRet = false;
		}
		return bRet;
	}
	
	private void cancelNotifications() {
		// cancelAll clears every notification this app has posted, not only ones from GCM.
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm != null)
			nm.cancelAll();
	}
	
}
