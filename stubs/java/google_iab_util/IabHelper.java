/*
 * Stand-in for the in-app billing helper IabHelper (Play Store billing is out of reach). It answers
 * unpaid: setup succeeds, a query lists the SKUs and the purchases the store holds (none unless a
 * test made it paid), and a purchase flow ends without a payment. Only a test's own call to
 * setPaidForTest makes a purchase screen that returns RESULT_OK pay; the store then holds that
 * purchase until it is consumed. The store is kept in the application's preferences.
 * a = purchase-finished listener, d = pause/resume listener (held in o), field d = set up,
 * a() = ready, b() = dispose. Setup finishes on the main looper; the other listeners are called
 * at once, on the caller's thread.
 */
package google_iab_util;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface a {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface d {
        void pause(String from);

        void resume(String from);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public d o;
    public boolean d;
    private boolean disposed;
    private final Context context;
    private int flowRequestCode = -1;
    private String flowSku;
    private String flowPayload;
    private a flowListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("stub.iab.store", 0);
    }

    /** For tests only: a purchase screen that returns RESULT_OK pays. */
    public static void setPaidForTest(boolean paid) {
        store().edit().putBoolean("paid", paid).commit();
    }

    /** Binding to the store takes a turn of the main looper; a helper disposed by then stays so. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    d = true;
                    listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
                }
            }
        });
    }

    public boolean a() {
        return d && !disposed;
    }

    public void b() {
        disposed = true;
        d = false;
        flowRequestCode = -1;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, a listener, String payload) {
        flowRequestCode = requestCode;
        flowSku = sku;
        flowPayload = payload;
        flowListener = listener;
        if (o != null) {
            o.pause("launchPurchaseFlow");
        }
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku).putExtra("developerPayload", payload), requestCode);
    }

    /** True only for the request code of this helper's open purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != flowRequestCode) {
            return false;
        }
        flowRequestCode = -1;
        if (o != null) {
            o.resume("handleActivityResult");
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            flowListener.onIabPurchaseFinished(new IabResult(-1005, "User canceled the purchase of " + flowSku + "."), null);
        } else if (resultCode != Activity.RESULT_OK || !store().getBoolean("paid", false)) {
            flowListener.onIabPurchaseFinished(new IabResult(6, "Payment declined for " + flowSku + "."), null);
        } else {
            try {
                String token = UUID.randomUUID().toString();
                JSONObject json = new JSONObject().put("orderId", "GPA." + token.substring(0, 18))
                        .put("packageName", context.getPackageName()).put("productId", flowSku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", flowPayload).put("purchaseToken", token);
                Purchase purchase = new Purchase("inapp", json.toString(), "sig-" + token);
                store().edit().putString("owned." + token, json.toString()).commit();
                flowListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            } catch (JSONException e) {
                flowListener.onIabPurchaseFinished(new IabResult(-1002, e.getMessage()), null);
            }
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        String key = "owned." + purchase.getToken();
        if (store().contains(key)) {
            store().edit().remove(key).commit();
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        List<Purchase> owned = new ArrayList<Purchase>();
        try {
            for (String key : store().getAll().keySet()) {
                if (key.startsWith("owned.")) {
                    Purchase p = new Purchase("inapp", store().getString(key, null), "sig-" + key.substring(6));
                    if (skus.contains(p.getSku())) {
                        owned.add(p);
                    }
                }
            }
        } catch (JSONException e) {
            listener.onQueryInventoryFinished(new IabResult(-1002, e.getMessage()), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(skus, owned));
    }
}
