/*
 * Robolectric tests of the login channels behind FDPlatform: google, google_game and facebook
 * login, logout and account switch, and achievements after a Google sign-in. Each flow calls
 * FDPlatform.login and settles, reads the request code of the activity it started, and then feeds
 * a result whose extras come from a flat JSON object through Engine.result. Outcomes are read from
 * the GPS_SignInFinished and onChannelLogout payloads and from isLoggedIn. In these assertions,
 * status is 0 on success, -1 for a failing result, 2 for result code 0, and -2 when Play services
 * report SERVICE_MISSING.
 */
package com.zalnero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import engine.Engine;
import engine.ShadowNativeWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelAgentTest {
    /**
     * Callback name under which every sign-in outcome, successful or not, is reported for all
     * three account types.
     */
    static final String SIGNED = "cp.GPS_SignInFinished";
    static final String ANN = "{\"id\":\"g1\",\"email\":\"ann@example.com\",\"displayName\":\"Ann\",\"idToken\":\"tok-g1\",\"photoUrl\":\"http://example.com/a.png\"}";

    /**
     * Returns the request code of the next activity started for a result, or 0 when none is
     * queued. Each call takes one entry off the queue, so two calls in a row can differ.
     */
    static int started() {
        ShadowActivity.IntentForResult r = shadowOf(FDPlatform.activity).getNextStartedActivityForResult();
        return r == null ? 0 : r.requestCode;
    }

    /**
     * Every value is stored as a String extra, so codes such as statusCode arrive as text.
     */
    static Intent extras(String json) throws Exception {
        Intent intent = new Intent();
        JSONObject o = new JSONObject(json);
        for (java.util.Iterator<String> k = o.keys(); k.hasNext();) {
            String key = k.next();
            intent.putExtra(key, o.getString(key));
        }
        return intent;
    }

    static JSONObject last(String method) throws Exception {
        return new JSONObject(ShadowNativeWrapper.last(method));
    }

    /**
     * Counts the recorded calls whose name equals method; element 0 of each recorded pair is the
     * name.
     */
    static int count(String method) {
        int n = 0;
        for (String[] c : ShadowNativeWrapper.calls) {
            n += c[0].equals(method) ? 1 : 0;
        }
        return n;
    }

    static void login(String type) throws Exception {
        FDPlatform.login(type);
        Engine.settle();
    }

    /**
     * Asserts the sign-in screen started with 1983 and then delivers result code -1, the value of
     * Activity.RESULT_OK, with the given extras.
     */
    static void signIn(String json) throws Exception {
        login("google");
        assertEquals(1983, started());
        Engine.result(1983, -1, extras(json));
    }

    @Test
    public void googleLoginLogoutSwitchAccountAndLogKeepsTokenOut() throws Exception {
        Engine.launch();
        signIn(ANN);
        JSONObject e = last(SIGNED);
        assertEquals("0", e.getString("status"));
        assertEquals("google", e.getString("accountType"));
        assertEquals("g1", e.getString("id"));
        assertEquals("Ann", e.getString("accountName"));
        assertEquals("ann@example.com", e.getString("email"));
        assertEquals("http://example.com/a.png", e.getString("avatar"));
        assertEquals("tok-g1", e.getString("authToken"));
        assertTrue(FDPlatform.channelAgent.isLoggedIn("google"));
        assertEquals("g1", FDPlatform.channelAgent.getAccountInfo("google").accountId);
        // Keeps the last onLoginFinish line under the tag. The line must carry the account id but
        // neither the token value nor the authToken key.
        String logged = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x hap")) {
            logged = item.msg.startsWith("onLoginFinish: ") ? item.msg : logged;
        }
        assertTrue(logged, logged.contains("\"g1\"") && !logged.contains("tok-g1") && !logged.contains("authToken"));

        // Logging in again while signed in starts no activity and sends a second success callback.
        login("google");
        assertEquals(0, started());
        assertEquals(2, count(SIGNED));
        assertEquals("0", last(SIGNED).getString("status"));

        FDPlatform.logout("google");
        Engine.settle();
        assertEquals("google", last("onChannelLogout").getString("accountType"));
        assertFalse(FDPlatform.channelAgent.isLoggedIn("google"));

        // switchAccount logs out, which gives a second onChannelLogout, and immediately starts the
        // sign-in screen again under 1983.
        signIn(ANN);
        FDPlatform.switchAccount("google");
        Engine.settle();
        assertEquals(2, count("onChannelLogout"));
        assertFalse(FDPlatform.channelAgent.isLoggedIn("google"));
        assertEquals(1983, started());
    }

    @Test
    public void googleFailureStatusesAndSingleRetry() throws Exception {
        Engine.launch();
        // The first failing result triggers one retry: the screen starts again and no callback is
        // sent. The second failure reports -1 with errorCode and errorMsg and starts nothing more.
        signIn("{\"statusCode\":\"4\",\"statusMessage\":\"Sign in required\"}");
        assertEquals(1983, started());
        assertEquals(0, count(SIGNED));
        Engine.result(1983, -1, extras("{\"statusCode\":\"4\",\"statusMessage\":\"Sign in required\"}"));
        JSONObject e = last(SIGNED);
        assertEquals("-1", e.getString("status"));
        assertEquals("4", e.getString("errorCode"));
        assertEquals("Sign in required", e.getString("errorMsg"));
        assertEquals(0, started());

        signIn("{\"statusCode\":\"4\"}");
        assertEquals(1983, started());
        // Result code 0 reports status 2 with errorCode 16 and leaves the account logged out.
        Engine.result(1983, 0, extras("{\"statusCode\":\"16\"}"));
        assertEquals("2", last(SIGNED).getString("status"));
        assertEquals("16", last(SIGNED).getString("errorCode"));
        assertFalse(FDPlatform.channelAgent.isLoggedIn("google"));
    }

    @Test
    public void missingPlayServicesGivesMinusTwo() throws Exception {
        // Device status is set before launch. Login then reports -2 once for the google type and
        // starts no activity.
        GoogleApiAvailability.setDeviceStatus(ConnectionResult.SERVICE_MISSING);
        Engine.launch();
        login("google");
        assertEquals("-2", last(SIGNED).getString("status"));
        assertEquals("google", last(SIGNED).getString("accountType"));
        assertEquals(1, count(SIGNED));
        assertEquals(0, started());
    }

    @Test
    public void googleGameFallsBackToScreenThenSignsInSilently() throws Exception {
        Engine.launch();
        // google_game first falls back to the 1983 screen. A result without idToken or photoUrl
        // gives an empty authToken and avatar and an empty extra object; the next login is silent
        // and reuses id g2.
        login("google_game");
        assertEquals(1983, started());
        assertEquals(0, count(SIGNED));
        Engine.result(1983, -1, extras("{\"id\":\"g2\",\"email\":\"cy@example.com\",\"displayName\":\"Cy\"}"));
        JSONObject e = last(SIGNED);
        assertEquals("google_game", e.getString("accountType"));
        assertEquals("0", e.getString("status"));
        assertEquals("", e.getString("authToken"));
        assertEquals("", e.getString("avatar"));
        assertEquals(0, e.getJSONObject("extra").length());

        login("google_game");
        assertEquals(0, started());
        assertEquals(2, count(SIGNED));
        assertEquals("g2", last(SIGNED).getString("id"));
    }

    @Test
    public void facebookLoginCancelErrorAndLogout() throws Exception {
        Engine.launch();
        // Facebook flows use LoginManager's own request code rather than 1983.
        int code = LoginManager.LOGIN_REQUEST_CODE;
        login("facebook");
        assertEquals(code, started());
        Engine.result(code, -1, extras("{\"token\":\"fb1\",\"userId\":\"42\",\"name\":\"Bob\",\"picture\":\"http://example.com/b.png\"}"));
        JSONObject e = last(SIGNED);
        assertEquals("0", e.getString("status"));
        assertEquals("facebook", e.getString("accountType"));
        assertEquals("42", e.getString("id"));
        assertEquals("Bob", e.getString("accountName"));
        assertEquals("http://example.com/b.png", e.getString("avatar"));
        assertEquals("fb1", e.getString("authToken"));
        assertTrue(FDPlatform.channelAgent.isLoggedIn("facebook"));

        login("facebook");
        assertEquals(0, started());
        assertEquals(2, count(SIGNED));
        assertEquals("fb1", last(SIGNED).getString("authToken"));

        FDPlatform.logout("facebook");
        Engine.settle();
        assertEquals("facebook", last("onChannelLogout").getString("accountType"));
        assertFalse(FDPlatform.channelAgent.isLoggedIn("facebook"));

        login("facebook");
        assertEquals(code, started());
        // A null intent with code 0 reports 2. An error extra with -1 reports -1. Together with
        // the two successes this makes four callbacks, and the account stays logged out.
        Engine.result(code, 0, null);
        assertEquals("2", last(SIGNED).getString("status"));
        login("facebook");
        Engine.result(code, -1, extras("{\"error\":\"denied\"}"));
        assertEquals("-1", last(SIGNED).getString("status"));
        assertEquals(4, count(SIGNED));
        assertFalse(FDPlatform.channelAgent.isLoggedIn("facebook"));
    }

    @Test
    public void achievementsAfterGoogleLogin() throws Exception {
        Engine.launch();
        signIn(ANN);
        ChannelAgentInterface agent = FDPlatform.channelAgent;
        // After these calls, loadAchievements(true) reports each achievement's state and
        // currentSteps. The increment by 3 shows 3 steps and the set to 5 shows 5.
        agent.unlockAchievement("a1");
        agent.incrementAchievement("a2", 3);
        agent.setAchievementSteps("a3", 5);
        agent.revealAchievement("a4");
        agent.loadAchievements(true);
        Engine.settle();
        JSONObject e = last("cp.GPS_Achievement_LoadFinished");
        assertEquals(0, e.getInt("result"));
        JSONArray list = e.getJSONArray("achievements");
        assertEquals(4, list.length());
        // A TreeMap orders entries by id, so the comparison does not depend on the order of the
        // list.
        java.util.Map<String, String> byId = new java.util.TreeMap<String, String>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            byId.put(a.getString("id"), a.getInt("state") + "/" + a.getInt("currentSteps"));
        }
        assertEquals("{a1=7/0, a2=4/3, a3=4/5, a4=4/0}", byId.toString());
        // Showing achievements starts an activity with request code 5001.
        agent.showAchievements();
        Engine.settle();
        assertEquals(5001, started());
    }
}
