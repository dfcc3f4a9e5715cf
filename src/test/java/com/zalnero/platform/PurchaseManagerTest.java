/*
 * Robolectric tests of PurchaseManager's billing paths: setup through init, inventory queries
 * split into batches, purchases through FDPlatform.handlePurchase, consumption of purchase data,
 * and how pause and resume hold back and replay work. Results are read from the GoogleIABv3
 * callbacks that ShadowNativeWrapper records. Failures asserted with assertFailure carry result
 * -1012, a message key, the sku and the payload. After IabHelper.setPaidForTest(true), purchase
 * flows report success.
 */
package com.zalnero.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import engine.Engine;
import engine.ShadowNativeWrapper;

import google_iab_util.IabHelper;
import google_iab_util.IabResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /**
     * Collects the payloads of every recorded call for this event, in call order.
     */
    private static List<JSONObject> events(String event) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String[] call : ShadowNativeWrapper.calls) {
            if (call[0].equals("cp.GoogleIABv3_" + event)) {
                list.add(new JSONObject(call[1]));
            }
        }
        return list;
    }

    private static JSONObject last(String event) throws Exception {
        return new JSONObject(ShadowNativeWrapper.last("cp.GoogleIABv3_" + event));
    }

    private static void assertFailure(JSONObject e, String message, String sku, String payload) throws Exception {
        assertEquals(-1012, e.getInt("result"));
        assertEquals(message, e.getString("message"));
        // optString with a null default lets a missing sku key match an expected null.
        assertEquals(sku, e.optString("sku", null));
        assertEquals(payload, e.getString("payload"));
    }

    /**
     * 23 skus, so a query splits them into batches of 10, 10 and 3.
     */
    private static final String[] SKUS = "s1 s2 s3 s4 s5 s6 s7 s8 s9 s10 s11 s12 s13 s14 s15 s16 s17 s18 s19 s20 s21 s22 s23".split(" ");

    /**
     * Purchase data holds original_json with the productId and a signature; distinct signatures
     * let tests tell replayed purchases apart.
     */
    private static String data(String sku, String sig) throws Exception {
        String json = new JSONObject().put("productId", sku).toString();
        return new JSONObject().put("original_json", json).put("signature", sig).toString();
    }

    /**
     * Settling after init lets the setup callback arrive before the manager is returned.
     */
    private static PurchaseManager init() throws Exception {
        FDPlatform.purchaseManager.init("KEY", "app1");
        Engine.settle();
        return FDPlatform.purchaseManager;
    }

    @Test
    public void setupQueryInBatchesAndPause() throws Exception {
        ActivityController<?> c = Engine.launch();
        // Querying before init fails with fd_3_16 and no sku.
        FDPlatform.purchaseManager.queryInventory(SKUS, "p");
        assertFailure(last("OnQueryInventoryFinished"), "fd_3_16", null, "p");
        PurchaseManager pm = init();
        assertTrue(pm.isReady());
        // A second init reports -1011, while the first one reported 0.
        pm.init("KEY", "app1");
        Engine.settle();
        assertEquals(2, events("OnSetupFinished").size());
        assertEquals(0, events("OnSetupFinished").get(0).getInt("result"));
        assertEquals(-1011, last("OnSetupFinished").getInt("result"));

        pm.queryInventory(SKUS, "p");
        List<JSONObject> found = events("OnQueryInventoryFinished");
        // Four events: the early failure plus three batches. Batch b starts at s(b*10-9): b=1
        // gives s1, b=2 gives s11, and b=3 gives s21 with three entries.
        assertEquals(4, found.size());
        for (int b = 1; b < 4; b++) {
            JSONObject inv = found.get(b).getJSONObject("inventory");
            JSONArray batch = inv.getJSONArray("skus");
            assertEquals(b < 3 ? 10 : 3, batch.length());
            assertEquals("s" + (b * 10 - 9), batch.getJSONObject(0).getString("productId"));
            assertEquals(0, inv.getJSONArray("purchases").length());
        }
        // Pausing the activity makes isReady false.
        c.pause();
        assertFalse(pm.isReady());
    }

    @Test
    public void purchaseFlowsAndRetryBeforeSetup() throws Exception {
        Engine.launch();
        PurchaseManager pm = init();
        FDPlatform.handlePurchase("gems_10", "p1");
        // The first flow uses request code 0 and the next one uses 1, so the code advances per
        // flow. A cancel reports -1005.
        assertEquals(0, shadowOf(FDPlatform.activity).getNextStartedActivityForResult().requestCode);
        Engine.result(0, Activity.RESULT_CANCELED, null);
        assertEquals(-1005, last("OnPurchased").getInt("result"));

        IabHelper.setPaidForTest(true);
        FDPlatform.handlePurchase("gems_10", "p1");
        assertEquals(1, shadowOf(FDPlatform.activity).getNextStartedActivityForResult().requestCode);
        Engine.result(1, Activity.RESULT_OK, null);
        JSONObject e = last("OnPurchased");
        assertEquals(0, e.getInt("result"));
        assertEquals("gems_10", e.getString("sku"));
        assertEquals("p1", e.getString("developerPayload"));
        // Restoring the purchase object returned in OnPurchased reports OnConsumed with result 0.
        pm.restorePurchase(e.getJSONObject("purchase"));
        assertEquals(0, last("OnConsumed").getInt("result"));

        // With a helper whose setup never ran, the purchase fails at once with fd_3_6. After
        // settling, isReady is true again.
        pm.helper = new IabHelper(FDPlatform.activity, "KEY"); // its setup never ran
        FDPlatform.handlePurchase("gems_10", "p1");
        assertFailure(last("OnPurchased"), "fd_3_6", "gems_10", "p1");
        Engine.settle();
        assertTrue(pm.isReady());
    }

    @Test
    public void pauseHoldsBackWhatResumeReplays() throws Exception {
        Engine.launch();
        String d = data("gems_10", "s1");
        // Before init, handling purchase data fails with fd_3_13, and the whole data string is
        // reported as the payload.
        FDPlatform.purchaseManager.handlePurchaseData("gems_10", "inapp", d);
        assertFailure(last("OnConsumed"), "fd_3_13", "gems_10", d);
        PurchaseManager pm = init();
        // While this purchase flow is open, the consume, the restore and the query are all held
        // back: OnConsumed still has only the earlier failure and no query events exist.
        FDPlatform.handlePurchase("gems_10", "p1");
        pm.handlePurchaseData("gems_10", "inapp", d);
        pm.restorePurchase(new JSONObject(data("gems_50", "s2")).put("type", "inapp"));
        pm.queryInventory(SKUS, null);
        assertEquals(1, events("OnConsumed").size());
        assertEquals(0, events("OnQueryInventoryFinished").size());

        // Finishing the flow releases the query as three batches but not the two consumptions.
        // Each resume then replays one held purchase, s1 first and s2 second, with result 8; a
        // third resume emits nothing.
        Engine.result(0, Activity.RESULT_CANCELED, null);
        assertEquals(3, events("OnQueryInventoryFinished").size());
        assertEquals(1, events("OnConsumed").size());
        for (String s : new String[] {"s1", "s2"}) {
            pm.resume("test");
            assertEquals(8, last("OnConsumed").getInt("result"));
            assertEquals(s, last("OnConsumed").getJSONObject("purchase").getString("signature"));
        }
        pm.resume("test");
        assertEquals(3, events("OnConsumed").size());

        // While paused, a failing query result is held back, and resume delivers it as a single
        // event with result 6.
        pm.pause("test");
        pm.queryInventory(SKUS, null);
        pm.onQueryInventoryFinished(new IabResult(6, "Error"), null);
        pm.resume("test");
        assertEquals(4, events("OnQueryInventoryFinished").size());
        assertEquals(6, last("OnQueryInventoryFinished").getInt("result"));

        pm.pause("test");
        pm.handlePurchaseData("gems_10", "inapp", d);
        // After onPause follows pause, the held consume is not delivered on the next resume, so
        // OnConsumed stays at three.
        pm.onPause();
        pm.resume("test");
        assertEquals(3, events("OnConsumed").size());
    }
}
