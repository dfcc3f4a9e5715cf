/*
 * Bridges the AppsFlyer tracking SDK to script code through string events. init reads the
 * AppsFlyer key and Facebook app id string resources and sets enabled when either is non-empty.
 * Only a non-empty AppsFlyer key configures the SDK and registers a ConversionListener, which is
 * handed this object. dispatch answers the AppsFlyer_ events and returns empty values while
 * disabled. Each conversion setter replaces its map and then signals script code, which reads the
 * new map back through dispatch.
 */
package com.zalnero.copra.features;

import com.appsflyer.AppsFlyerLib;
import com.zalnero.copra.Feature;
import com.zalnero.copra.Util;
import com.loe.empire_gp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyer extends Feature {

    /**
     * Set by init when either resource is non-empty, so a Facebook id alone also enables the
     * feature; dispatch gates the tracking and data events on it.
     */
    private boolean enabled = false;

    /**
     * Holds the latest conversion attributes, replaced wholesale by the setters and turned into a
     * JSON object on request; until a setter runs, the getter events serialize an empty object.
     */
    private HashMap<String,String> installConversionData = new HashMap<String,String>();
    private HashMap<String,String> openConversionData = new HashMap<String,String>();

    @Override
    public String getName() { return "AppsFlyer"; }

    @Override
    protected void init() {
        String af_key = activity.getString(R.string.appsflyer_key);
        if(af_key.length() > 0) {
            enabled = true;

            AppsFlyerLib.setAppsFlyerKey(af_key);
            AppsFlyerLib.a(true);
            AppsFlyerLib.registerConversionListener(activity, new ConversionListener(this));

        }

        String fb_id = activity.getString(R.string.facebook_app_id);
        if(fb_id.length() > 0)
            enabled = true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onCreate() {
        AppsFlyerLib.sendTracking(activity.getApplicationContext());
    }

    @Override
    public String dispatch(String event, String param) throws Exception {
        String ret = null;

        // Events without this prefix, and unknown AppsFlyer_ names, leave ret null and return
        // null.
        if(event.startsWith("AppsFlyer_")) {
            if ("AppsFlyer_SendTrackingWithEvent".equals(event)) {
                if(enabled) {
                    // param must be a JSON object with a required name; value is optional and
                    // optString turns a missing one into an empty string, so {"name":"level_up"}
                    // sends level_up with "". Malformed JSON or a missing name throws out of
                    // dispatch.
                    JSONObject json = new JSONObject(param);
                    String eventName = json.getString("name");
                    String eventValue = json.optString("value");
                    sendTrackingEvent(eventName, eventValue);
                }
                // An empty string comes back whether or not the event was sent.
                ret = "";
            } else if("AppsFlyer_GetAppsFlyerUID".equals(event)) {
                ret = enabled ? AppsFlyerLib.getAppsFlyerUID(activity) : "";
            } else if("AppsFlyer_GetInstallConversionData".equals(event)) {
                ret = enabled ? Util.toJsonString(new JSONObject(installConversionData)) : "{}";
            } else if("AppsFlyer_GetOpenConversionData".equals(event)) {
                ret = enabled ? Util.toJsonString(new JSONObject(openConversionData)) : "{}";
            }
        }

        return ret;
    }

    public void setInstallConversionData(Map<String, String> data) {
        // Clearing before putAll keeps keys from an earlier call out of the new data.
        installConversionData.clear();
        installConversionData.putAll(data);
        // Only a change signal with an empty argument is sent; script code calls
        // AppsFlyer_GetInstallConversionData to read the map.
        callJavascript("cp.AppsFlyer_InstallConversionDataChanged", "");
    }

    public void setOpenConversionData(Map<String, String> data) {
        openConversionData.clear();
        openConversionData.putAll(data);
        callJavascript("cp.AppsFlyer_OpenConversionDataChanged", "");
    }

    private void sendTrackingEvent(String id, String val) {
        AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(), id, val);
    }

}
