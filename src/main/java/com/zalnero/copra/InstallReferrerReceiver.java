package com.zalnero.copra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the Play Store's install referrer where NativeWrapper's GetInstallReferrer reads it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("copra", Context.MODE_PRIVATE).edit().putString("copra_install_referrer", referrer).apply();
        }
    }
}
