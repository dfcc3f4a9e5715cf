/*
 * Stand-in for Google Play services' GoogleApiAvailability (the Play services host program is
 * not on these machines). The device's status is SUCCESS until setDeviceStatus changes it; it is
 * kept in the application's preferences, so each fresh install starts with SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    static SharedPreferences device() {
        return ActivityThread.currentApplication().getSharedPreferences("stub.gms.device", 0);
    }

    /** Installs, disables or removes Play services on this device (a ConnectionResult code). */
    public static void setDeviceStatus(int status) {
        device().edit().putInt("status", status).commit();
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return device().getInt("status", ConnectionResult.SUCCESS);
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(new ConnectionResult(errorCode).getErrorMessage())
                .setPositiveButton("OK", null)
                .create();
    }
}
