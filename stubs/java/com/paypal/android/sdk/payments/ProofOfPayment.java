/* Stand-in for PayPal's ProofOfPayment (PayPal is a payment service these machines lack). */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a payment id and state, written out by toJSONObject.
 */
public class ProofOfPayment implements Serializable {
    private final String paymentId;
    private final String state;

    public ProofOfPayment(String paymentId, String state) {
        this.paymentId = paymentId;
        this.state = state;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("id", paymentId).put("state", state);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
