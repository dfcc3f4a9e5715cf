/*
 * Stand-in for PayPal's PaymentConfirmation (PayPal is a payment service these machines lack,
 * and its stand-in answers unpaid: only a test builds a confirmation).
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcels environment, payment and proof in that order, the order createFromParcel reads them back
 * in; toJSONObject writes only the environment and a fixed response type.
 */
public class PaymentConfirmation implements Parcelable {
    private final String environment;
    private final PayPalPayment payment;
    private final ProofOfPayment proofOfPayment;

    public PaymentConfirmation(String environment, PayPalPayment payment, ProofOfPayment proofOfPayment) {
        this.environment = environment;
        this.payment = payment;
        this.proofOfPayment = proofOfPayment;
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    public ProofOfPayment getProofOfPayment() {
        return proofOfPayment;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("environment", environment).put("response_type", "payment");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeSerializable(payment);
        dest.writeSerializable(proofOfPayment);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), (PayPalPayment) in.readSerializable(), (ProofOfPayment) in.readSerializable());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
