/*
 * Robolectric tests that drive the payment and tracking features through Engine.call. Each test
 * checks its results in two ways: the newest log line written under a tag, and the last payload
 * that ShadowNativeWrapper recorded for an engine callback. The AppsFlyer tests compare events and
 * conversion data against the SDK's own UID, and check that an AppsFlyer built directly answers
 * with empty results. The PayPal tests follow a purchase from Paypal_Init through the started
 * PaymentActivity to the activity result that posts Paypal_Purchased, and then the service stop on
 * destroy. Each test first calls Engine.launch.
 */
package com.zalnero.copra.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.zalnero.platform.FDPlatform;
import com.zalnero.platform.appsflyer.AppsFlyerManager;

import engine.Engine;
import engine.ShadowNativeWrapper;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class PaymentsAndTrackingTest {
    /**
     * Reply that Paypal_Init and an accepted Paypal_Purchase both return; a purchase refused while
     * another is pending returns result 5 instead.
     */
    private static final String OK = "{\"result\":0}";

    /**
     * Returns the message of the newest log item for the tag. When nothing was logged under the
     * tag, size() - 1 is -1 and get throws, so call it only after the tag has logged.
     */
    private static String lastLog(String tag) {
        List<LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Sends a purchase of a fixed 0.99 USD item named gems. The payload is spliced into the JSON
     * text as is, so it must not hold quotes or backslashes.
     */
    private static String purchase(String payload) throws Exception {
        return Engine.call("Paypal_Purchase", "{\"price\":\"0.99\",\"currency\":\"USD\",\"name\":\"gems\",\"payload\":\"" + payload + "\"}");
    }

    @Test
    public void appsFlyerFeature() throws Exception {
        Activity activity = Engine.launch().get();
        // The UID is read straight from the SDK so the expected log line is built independently of
        // the feature.
        String uid = AppsFlyerLib.getAppsFlyerUID(activity);
        assertEquals("1", Engine.call("IsFeatureEnabled", "AppsFlyer"));
        // The event is logged as "event <name> value <value> uid <uid>", so level_up with value 5
        // gives "event level_up value 5 uid " followed by the UID.
        assertEquals("", Engine.call("AppsFlyer_SendTrackingWithEvent", "{\"name\":\"level_up\",\"value\":\"5\"}"));
        String event = "event level_up value 5 uid " + uid;
        assertEquals(event, lastLog("AppsFlyer"));
        // A request without a name still returns "" but logs nothing new, so the newest line is
        // still the level_up event.
        assertEquals("", Engine.call("AppsFlyer_SendTrackingWithEvent", "{\"value\":\"6\"}"));
        assertEquals(event, lastLog("AppsFlyer"));
        assertEquals(uid, Engine.call("AppsFlyer_GetAppsFlyerUID", ""));

        // Both conversion-data callbacks read back as an empty string, while the getters below
        // return the data as JSON.
        assertEquals("", ShadowNativeWrapper.last("cp.AppsFlyer_InstallConversionDataChanged"));
        assertEquals("", ShadowNativeWrapper.last("cp.AppsFlyer_OpenConversionDataChanged"));
        JSONObject install = new JSONObject(Engine.call("AppsFlyer_GetInstallConversionData", ""));
        JSONObject open = new JSONObject(Engine.call("AppsFlyer_GetOpenConversionData", ""));
        assertEquals("Organic", install.getString("af_status"));
        // Install and open conversion data share one install_time, and install data reports the
        // Organic status.
        assertEquals(install.getString("install_time"), open.getString("install_time"));

        // This instance is built here rather than by Engine.launch. It answers "" for the event
        // and UID calls and "{}" for both conversion getters, and it writes no log line.
        AppsFlyer disabled = new AppsFlyer();
        assertEquals("", disabled.dispatch("AppsFlyer_SendTrackingWithEvent", "{\"name\":\"off\"}"));
        assertEquals(event, lastLog("AppsFlyer"));
        assertEquals("", disabled.dispatch("AppsFlyer_GetAppsFlyerUID", ""));
        assertEquals("{}", disabled.dispatch("AppsFlyer_GetInstallConversionData", ""));
        assertEquals("{}", disabled.dispatch("AppsFlyer_GetOpenConversionData", ""));
    }

    @Test
    public void appsFlyerManager() throws Exception {
        Activity activity = Engine.launch().get();
        // Right after launch, the static conversionData already holds JSON with af_status Organic.
        assertEquals("Organic", new JSONObject(AppsFlyerManager.conversionData).getString("af_status"));
        AppsFlyerManager.setCustomerId("u42");
        // The values map is written into the log as key=value pairs. After setCustomerId the line
        // ends with "} customer u42".
        assertEquals("", FDPlatform.getAppsFlyerData("{\"name\":\"purchase\",\"values\":{\"price\":\"0.99\",\"sku\":\"gems_10\"}}"));
        String event = lastLog("AppsFlyer");
        assertTrue(event, event.contains("price=0.99") && event.contains("sku=gems_10") && event.endsWith("} customer u42"));
        // Malformed JSON returns "" instead of throwing, and it leaves the newest log line
        // unchanged.
        assertEquals("", FDPlatform.getAppsFlyerData("{bad"));
        assertEquals(event, lastLog("AppsFlyer"));
        assertEquals(AppsFlyerLib.getAppsFlyerUID(activity), AppsFlyerManager.getUid());
    }

    @Test
    public void facebookAppEvents() throws Exception {
        ActivityController<?> controller = Engine.launch();
        assertEquals("1", Engine.call("IsFeatureEnabled", "Facebook"));
        // Launch logs activateApp with the application package, and pausing the controller logs
        // deactivateApp.
        assertEquals("activateApp com.loe.empire_gp", lastLog("AppEventsLogger"));
        controller.pause();
        assertEquals("deactivateApp com.loe.empire_gp", lastLog("AppEventsLogger"));
    }

    @Test
    public void nameOnlyFeatures() throws Exception {
        Engine.launch();
        // Each of these four names reports "0" both as supported and as enabled; the name is
        // passed as the assertion message to show which one failed.
        for (String name : new String[] {"Xinge", "Mipush", "Qiqile", "Paojiao"}) {
            assertEquals(name, "0", Engine.call("IsFeatureSupported", name));
            assertEquals(name, "0", Engine.call("IsFeatureEnabled", name));
        }
    }

    @Test
    public void paypalPayment() throws Exception {
        ActivityController<?> controller = Engine.launch();
        // Init returns OK and logs the service start with the sandbox environment and client id c1
        // taken from the request.
        assertEquals(OK, Engine.call("Paypal_Init", "{\"clientId\":\"c1\",\"env\":\"sandbox\"}"));
        assertEquals("service started with PayPalConfiguration{environment=sandbox, clientId=c1}", lastLog("PayPal"));
        // A second Init with empty JSON still returns OK, but it starts nothing, because the
        // PayPal tag keeps exactly one log item.
        assertEquals(OK, Engine.call("Paypal_Init", "{}"));
        assertEquals(1, ShadowLog.getLogsForTag("PayPal").size());

        assertEquals(OK, purchase("p1"));
        // The purchase starts PaymentActivity for a result with request code 20001.
        IntentForResult next = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(20001, next.requestCode);
        assertEquals(PaymentActivity.class.getName(), next.intent.getComponent().getClassName());
        // While p1 is pending, a second purchase is refused with result 5 and does not replace the
        // pending payload.
        assertEquals("{\"result\":5}", purchase("p2"));
        // A cancelled result under 20001 reports result 3 together with the payload of the pending
        // purchase, p1.
        Engine.result(20001, Activity.RESULT_CANCELED, new Intent());
        assertEquals("{\"payload\":\"p1\",\"result\":3}", ShadowNativeWrapper.last("Paypal_Purchased"));

        // Destroying the activity and settling stops the service and removes it from
        // Engine.running.
        controller.destroy();
        Engine.settle();
        assertEquals("service stopped", lastLog("PayPal"));
        assertFalse(Engine.running.containsKey(PayPalService.class.getName()));
    }

    @Test
    public void paypalResultCodesAndBusy() throws Exception {
        Engine.launch();
        Engine.call("Paypal_Init", "{\"clientId\":\"c1\",\"env\":\"mock\"}");
        purchase("p1");
        // A result under 20002 does not match the purchase request code, so p1 stays pending and
        // the next purchase is still refused with 5.
        Engine.result(20002, Activity.RESULT_OK, new Intent());
        assertEquals("{\"result\":5}", purchase("x"));
        // The payment's custom field carries p1. An OK result with this confirmation reports
        // result 0 and adds confirmation, payment and proofOfPayment objects to the callback.
        Intent paid = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("mock",
                new PayPalPayment(new BigDecimal("0.99"), "USD", "gems", PayPalPayment.PAYMENT_INTENT_SALE).custom("p1"),
                new ProofOfPayment("PAY-1", "approved")));
        Engine.result(20001, Activity.RESULT_OK, paid);
        JSONObject r = new JSONObject(ShadowNativeWrapper.last("Paypal_Purchased"));
        assertEquals(0, r.getInt("result"));
        assertEquals("p1", r.getString("payload"));
        assertEquals("mock", r.getJSONObject("confirmation").getString("environment"));
        assertEquals("0.99", r.getJSONObject("payment").getString("amount"));
        assertEquals("PAY-1", r.getJSONObject("proofOfPayment").getString("id"));

        // Each row pairs a result code with the expected result: OK without a confirmation gives
        // 2, RESULT_EXTRAS_INVALID gives 4, and code 1 gives 1. The payload is named after the
        // expected result, so row {1, 1} buys p1 and expects {"payload":"p1","result":1}. Each
        // purchase is accepted because the previous result cleared the pending one.
        for (int[] c : new int[][] {{Activity.RESULT_OK, 2}, {PaymentActivity.RESULT_EXTRAS_INVALID, 4}, {1, 1}}) {
            assertEquals(OK, purchase("p" + c[1]));
            Engine.result(20001, c[0], new Intent());
            assertEquals("{\"payload\":\"p" + c[1] + "\",\"result\":" + c[1] + "}", ShadowNativeWrapper.last("Paypal_Purchased"));
        }
    }

    @Test
    public void paypalEnvironment() throws Exception {
        // Each row pairs the env sent with the environment logged. mock stays mock, but Sandbox
        // with a capital S logs live, while lowercase sandbox logs sandbox in paypalPayment.
        for (String[] env : new String[][] {{"mock", "mock"}, {"Sandbox", "live"}}) {
            Engine.launch();
            Engine.call("Paypal_Init", "{\"clientId\":\"c1\",\"env\":\"" + env[0] + "\"}");
            assertEquals("service started with PayPalConfiguration{environment=" + env[1] + ", clientId=c1}", lastLog("PayPal"));
        }
    }
}
