/*
 * Stand-in for PayPal's PayPalService (PayPal is a payment service these machines lack): it logs
 * the configuration it is started with, under the tag "PayPal".
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PayPal", "service started with " + (intent == null ? null : intent.getSerializableExtra(EXTRA_PAYPAL_CONFIGURATION)));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("PayPal", "service stopped");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
