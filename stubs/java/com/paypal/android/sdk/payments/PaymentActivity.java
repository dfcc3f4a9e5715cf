/*
 * Stand-in for PayPal's payment screen (PayPal is a payment service these machines lack): its
 * result comes back as the activity result; it confirms no payment of its own.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = Activity.RESULT_FIRST_USER + 1;
}
