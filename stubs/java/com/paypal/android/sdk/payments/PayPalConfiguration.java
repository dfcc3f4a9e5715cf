/* Stand-in for PayPal's PayPalConfiguration (PayPal is a payment service these machines lack). */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

/**
 * Chained setters keep the environment (live unless set) and client id, which toString shows.
 */
public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_PRODUCTION = "live";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_NO_NETWORK = "mock";

    private String environment = ENVIRONMENT_PRODUCTION;
    private String clientId;

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    @Override
    public String toString() {
        return "PayPalConfiguration{environment=" + environment + ", clientId=" + clientId + "}";
    }
}
