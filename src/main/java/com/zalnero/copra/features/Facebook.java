/*
 * Reports app activation to Facebook app events: the feature counts as enabled when the
 * facebook_app_id string resource is non-empty, and each resume and pause passes activation and
 * deactivation to AppEventsLogger.
 */
package com.zalnero.copra.features;

import com.facebook.AppEventsLogger;
import com.zalnero.copra.Feature;
import com.loe.empire_gp.R;

public class Facebook extends Feature {

    private boolean enabled = false;

    @Override
    public String getName() { return "Facebook"; }

    @Override
    protected void init() {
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
    public void onResume() {
        // SDK failures are logged and swallowed so this lifecycle callback does not throw.
        try {
            AppEventsLogger.activateApp(activity);
        } catch (Exception e) {
            logError("AppEventsLogger.activateApp", e);
        }
    }

    @Override
    public void onPause() {
        try {
            AppEventsLogger.deactivateApp(activity);
        } catch (Exception e) {
            logError("AppEventsLogger.deactivateApp", e);
        }
    }
}
