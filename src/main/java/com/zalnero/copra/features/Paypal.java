/*
 * Runs PayPal payments for script code: Paypal_Init builds a PayPalConfiguration from the client
 * id and environment and starts PayPalService, and Paypal_Purchase opens PaymentActivity for one
 * sale. Only one payment may be in progress: paymentInProgress and pendingPayload are set when the
 * activity starts, and onActivityResult clears the flag when the result arrives. Every outcome
 * goes to script code through Paypal_Purchased as a JSON object with a numeric result, the
 * original payload and, on success, the confirmation details. Paypal_Init must come before a
 * purchase, because startPayment passes config to the activity as it stands.
 */
package com.zalnero.copra.features;

import android.app.Activity;
import android.content.Intent;

import com.zalnero.copra.Feature;
import com.zalnero.copra.Util;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Paypal extends Feature {

    /**
     * onActivityResult matches this code to pick out PayPal results and returns false for any
     * other code.
     */
    private static final int REQUEST_CODE_PAYMENT = 20001;

    private PayPalConfiguration config = null;

    /**
     * True from startPayment until onActivityResult sees the payment request code; while set,
     * Paypal_Purchase answers result 5 and starts nothing.
     */
    private boolean paymentInProgress = false;
    private String pendingPayload = null;

    @Override
    public boolean isAvailable() {
        return true;
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PAYMENT) {
            return false;
        }

        // Payload of the purchase that launched the activity; pendingPayload is not cleared here
        // and is replaced by the next startPayment.
        String payload = pendingPayload;

        log("onActivityResult:" + resultCode + ", " + pendingPayload + ", " + paymentInProgress);
        paymentInProgress = false;

        // Result codes: 0 success with receipt, 2 OK but no confirmation, 3 cancelled, 4 invalid
        // extras, 1 for any other code.
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                // The three JSON parts sit under confirmation, payment and proofOfPayment, which
                // notifyPurchaseResult copies into the top level of the reply.
                JSONObject jsonConfirmation = confirm.toJSONObject();
                JSONObject jsonPayment = confirm.getPayment().toJSONObject();
                JSONObject proofJson = confirm.getProofOfPayment().toJSONObject();

                JSONObject pData = new JSONObject();
                try {
                    pData.put("confirmation", jsonConfirmation);
                    pData.put("payment", jsonPayment);
                    pData.put("proofOfPayment", proofJson);
                } catch (JSONException e) {

                }

                notifyPurchaseResult(0, payload, pData);
            } else {
                notifyPurchaseResult(2, payload, null);
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchaseResult(3, payload, null);
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            notifyPurchaseResult(4, payload, null);
        } else {
            notifyPurchaseResult(1, payload, null);
        }

        return true;
    }

    @Override
    public String dispatch(String event, String param) throws Exception {
        if(!event.startsWith("Paypal_")) {
            return null;
        }

        JSONObject json = new JSONObject(param);

        JSONObject result = null;

        // Each name is checked on its own; an unknown Paypal_ event leaves result null, so
        // dispatch returns null.
        if (event.equals("Paypal_Init")) {
            result = initPayPal(json);
        }

        if (event.equals("Paypal_Purchase")) {
            result = handlePurchase(json);
        }

        return result != null ? Util.toJsonString(result) : null;
    }

    private JSONObject initPayPal(JSONObject json) throws JSONException {
        // Init takes effect once: a later call returns 0 without changing clientId or environment.
        if (config != null) {
            return Util.resultJson(0);
        }

        // clientId and env are required strings; getString throws when either is missing.
        String clientId = json.getString("clientId");
        String env = json.getString("env");

        config = new PayPalConfiguration()
                .environment(toEnvironment(env))
                .clientId(clientId);

        // Start PayPal service
        Intent i = new Intent(activity, PayPalService.class);
        i.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        activity.startService(i);

        return Util.resultJson(0);
    }

    private JSONObject handlePurchase(JSONObject json) throws JSONException {
        log("handlePurchase:" + paymentInProgress);

        if (paymentInProgress) {
            return Util.resultJson(5);
        }

        startPayment(json.getString("price"), json.getString("currency"), json.getString("name"), json.getString("payload"));

        return Util.resultJson(0);
    }

    @Override
    public void onDestroy(){
        // Stops the PayPal service that initPayPal started.
        activity.stopService(new Intent(activity, PayPalService.class));
    }

    private static String toEnvironment(String env) {
        // Any env other than sandbox or mock selects production, e.g. "live" gives
        // ENVIRONMENT_PRODUCTION.
        if (env.equals("sandbox")) {
            return PayPalConfiguration.ENVIRONMENT_SANDBOX;
        }
        if (env.equals("mock")) {
            return PayPalConfiguration.ENVIRONMENT_NO_NETWORK;
        }

        return PayPalConfiguration.ENVIRONMENT_PRODUCTION;
    }

    private void startPayment(String price, String currency, String name, String payload) {
        // BigDecimal keeps the decimal price exact, and the payload goes along as the payment's
        // custom field; a non-numeric price such as "1,99" throws NumberFormatException before any
        // state changes.
        PayPalPayment payment = new PayPalPayment(
                new BigDecimal(price),
                currency,
                name,
                PayPalPayment.PAYMENT_INTENT_SALE)
                .custom(payload);
        final Intent intent = new Intent(activity, PaymentActivity.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        // State is set just before launch so a second purchase is refused until this result
        // returns.
        paymentInProgress = true;
        pendingPayload = payload;
        log("pay:" + payload);

        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    private void notifyPurchaseResult(int result, String payload, JSONObject receipt) {
        JSONObject pData = new JSONObject();
        try {
            pData.put("payload", payload);
        } catch (JSONException e) {
            logError("notifyForPurchaseResult1", e);
        }

        if (receipt != null) {
            // Receipt keys are copied beside payload, so a success reply holds payload,
            // confirmation, payment, proofOfPayment and result.
            Iterator<String> it = receipt.keys();
            while (it.hasNext()) {
                String k = it.next();
                try {
                    pData.put(k, receipt.get(k));
                } catch (JSONException e) {
                    logError("notifyForPurchaseResult2", e);
                }
            }
        }

        callJavascriptWithResult("Paypal_Purchased", result, pData);
    }

    private void callJavascriptWithResult(String func, int result, JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }

        try {
            // If result cannot be added, nothing is sent to script code.
            json.put("result", result);
        } catch (JSONException e1) {
            logError("callJavascriptWithResult failed", e1);
            return;
        }

        callJavascript(func, Util.toJsonString(json));
    }

    @Override
    public String getName() { return "Paypal"; }

}
