package com.zalnero.copra.features;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loe.empire_gp.R;
import com.zalnero.copra.NativeWrapper;

import engine.Engine;
import engine.ShadowNativeWrapper;

import google_iab_util.IabHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private static final String KEY = "{\"public_key\":\"KEY\"}";
    private static final String BUY = "{\"sku\":\"gems_10\",\"payload\":\"p1\"}";

    private static JSONObject last(String event) throws Exception {
        return new JSONObject(ShadowNativeWrapper.last("cp.GoogleIABv3_" + event));
    }

    @Test
    public void playServicesCheckGcmAndAnalytics() throws Exception {
        Activity a = Engine.launch().get();
        assertEquals("1", Engine.call("GPS_Available", ""));
        GoogleApiAvailability.setDeviceStatus(ConnectionResult.SERVICE_MISSING);
        assertEquals("0", Engine.call("GPS_Available", ""));

        assertEquals("1", Engine.call("GCM_Register", "123456"));
        assertEquals(GoogleCloudMessaging.getInstance(a).register("123456"),
                ShadowNativeWrapper.last("cp.GCM_UpdateRegistrationId"));

        Engine.call("GoogleAnalystics_Init", "");
        Engine.call("GoogleAnalystics_SetUID", "u7");
        Engine.call("GoogleAnalystics_NewSession", "");
        Engine.call("GoogleAnalystics_SendTimer", "{\"catalog\":\"load\",\"time\":1200,\"name\":\"map\",\"label\":\"first\"}");
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("GAv4");
        String tid = "&tid=" + a.getString(R.string.ga_tracking_id) + ", &uid=u7";
        assertEquals(3, log.size());
        assertEquals("hit {&sc=start, &t=screenview, " + tid + "}", log.get(1).msg);
        assertEquals("hit {&t=timing, " + tid + ", &utc=load, &utl=first, &utt=1200, &utv=map}", log.get(2).msg);
    }

    @Test
    public void billingAnswersUnpaid() throws Exception {
        Activity a = Engine.launch().get();
        assertEquals("1", Engine.call("GoogleIABv3_StartSetUp", KEY));
        assertEquals(0, last("OnSetupFinished").getInt("result"));
        assertEquals("1", Engine.call("GoogleIABv3_IsReady", "{}"));

        assertEquals("", Engine.call("GoogleIABv3_QueryInventory", "{\"skus\":[\"gems_10\",\"gems_50\"]}"));
        JSONObject inv = last("OnQueryInventoryFinished").getJSONObject("inventory");
        assertEquals("gems_50", inv.getJSONArray("skus").getJSONObject(1).getString("productId"));
        assertEquals(0, inv.getJSONArray("purchases").length());

        assertEquals("", Engine.call("GoogleIABv3_Purchase", BUY));
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("gems_10", r.intent.getStringExtra("sku"));
        Engine.result(r.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(-1005, last("OnPurchased").getInt("result"));

        assertEquals("0", Engine.call("GoogleIABv3_Consume", "{\"purchase\":{\"type\":\"inapp\",\"signature\":\"s\",\"original_json\":\"{}\"}}"));
        assertEquals(8, last("OnConsumed").getInt("result"));
    }

    @Test
    public void startSetUpDisposesOldHelperAndEarlyPurchaseFails() throws Exception {
        Engine.launch();
        NativeWrapper.cppCallJava("GoogleIABv3_StartSetUp", KEY);
        NativeWrapper.cppCallJava("GoogleIABv3_StartSetUp", KEY);
        NativeWrapper.cppCallJava("GoogleIABv3_Purchase", BUY);
        assertEquals("{\"result\":-1012,\"message\":\"fd_3_6\",\"sku\":\"gems_10\",\"payload\":\"p1\"}",
                ShadowNativeWrapper.last("cp.GoogleIABv3_OnPurchased"));

        Engine.settle();
        assertEquals(1, ShadowNativeWrapper.calls.stream().filter(x -> x[0].equals("cp.GoogleIABv3_OnSetupFinished")).count());
        assertEquals("1", Engine.call("GoogleIABv3_IsReady", "{}"));
    }

    @Test
    public void otherResultsPassOnAndPaidPurchaseConsumes() throws Exception {
        Activity a = Engine.launch().get();
        IabHelper.setPaidForTest(true);
        Engine.call("GoogleIABv3_StartSetUp", KEY);
        Engine.call("GoogleIABv3_Purchase", BUY);
        int code = shadowOf(a).getNextStartedActivityForResult().requestCode;

        Engine.call("GPS_SignIn", "{}");
        Engine.result(9001, Activity.RESULT_OK, new Intent().putExtra("account", "ann@example.com"));
        assertEquals(0, new JSONObject(ShadowNativeWrapper.last("cp.GPS_SignInFinished")).getInt("result"));
        assertNull(ShadowNativeWrapper.last("cp.GoogleIABv3_OnPurchased"));

        Engine.result(code, Activity.RESULT_OK, null);
        assertEquals("1", Engine.call("GoogleIABv3_Consume", "{\"purchase\":" + last("OnPurchased").getJSONObject("purchase") + "}"));
    }

    @Test
    public void lifecycleStepsClearNotifications() throws Exception {
        ActivityController<?> c = Engine.launch();
        NotificationManager nm = c.get().getSystemService(NotificationManager.class);
        Notification n = new Notification.Builder(c.get(), "game").build();
        nm.notify(1, n);
        c.pause();
        assertEquals(0, shadowOf(nm).size());
        nm.notify(1, n);
        c.resume();
        assertEquals(0, shadowOf(nm).size());
        c.pause();
        nm.notify(1, n);
        c.stop();
        assertEquals(0, shadowOf(nm).size());
    }
}
