package com.zalnero.copra.googleplay;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalnero.copra.CopraActivity;
import com.loe.empire_gp.R;

/**
 * The GooglePlay feature's analytics tracker, for the tracking id in R.string.ga_tracking_id.
 */
public class GoogleMobileAnalystics {

    private final Tracker tracker;

    public GoogleMobileAnalystics(CopraActivity activity) {
        tracker = GoogleAnalytics.getInstance(activity).newTracker(activity.getString(R.string.ga_tracking_id));
    }

    public void setUserId(String userId) {
        tracker.set("&uid", userId);
    }

    public void newSession() {
        tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
    }

    public void sendTimer(String category, long time, String name, String label) {
        tracker.send(new HitBuilders.TimingBuilder(category, name, time).setLabel(label).build());
    }
}
