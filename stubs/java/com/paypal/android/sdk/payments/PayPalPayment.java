/* Stand-in for PayPal's PayPalPayment (PayPal is a payment service these machines lack). */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chained builder whose toJSONObject writes the amount in plain notation (1E+1 gives "10") and
 * leaves custom out while it is null.
 */
public class PayPalPayment implements Serializable {
    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currency;
    private final String shortDescription;
    private final String intent;
    private String custom;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }

    public PayPalPayment custom(String custom) {
        this.custom = custom;
        return this;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("amount", amount.toPlainString()).put("currency_code", currency)
                    .put("short_description", shortDescription).put("intent", intent).put("custom", custom);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
