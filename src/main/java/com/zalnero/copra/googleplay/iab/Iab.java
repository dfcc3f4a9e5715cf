package com.zalnero.copra.googleplay.iab;

import android.content.Intent;

import com.zalnero.copra.CopraActivity;
import com.zalnero.platform.PurchaseManager;

import java.util.List;

import org.json.JSONObject;

/**
 * The GooglePlay feature's in-app billing: PurchaseManager's client under the names the feature
 * calls, with the same cp.GoogleIABv3_* events.
 */
public class Iab extends PurchaseManager {

    private boolean purchaseFinished;
    private boolean consumeSucceeded;

    public Iab(CopraActivity activity) {
        initialize(activity);
    }

    public void startSetup(String publicKey) {
        init(publicKey, "");
    }

    public void queryInventory(List<String> skus) {
        queryInventory(skus.toArray(new String[skus.size()]), null);
    }

    public void purchase(String sku, String payload) {
        launchPurchase(sku, 1, payload);
    }

    /**
     * Consumes a purchase given as {"type", "original_json", "signature"}; true when the store
     * reports it consumed.
     */
    public boolean consume(JSONObject purchase) {
        consumeSucceeded = false;
        restorePurchase(purchase);
        return consumeSucceeded;
    }

    /**
     * True when the result belonged to this client's purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseFinished = false;
        onActivityResult(requestCode, resultCode, data);
        return purchaseFinished;
    }

    public void dispose() {
        onPause();
    }

    @Override
    public void onPurchased(JSONObject o) {
        purchaseFinished = true;
        super.onPurchased(o);
    }

    @Override
    public void onConsumed(JSONObject o) {
        consumeSucceeded = o.optInt("result", -1) == 0;
        super.onConsumed(o);
    }
}
