package com.zalnero.copra.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.achievement.Achievement;
import com.loe.empire_gp.R;
import com.zalnero.copra.NativeWrapper;

import engine.Engine;
import engine.ShadowNativeWrapper;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceTest {
    private static final String ANN = "ann@example.com";
    private static final String OK = "{\"result\":0}";
    private static final String NO = "{\"result\":1}";
    private Activity a;

    private static Intent account(String name, String consent) {
        return new Intent().putExtra("account", name).putExtra("name", "Ann").putExtra("consent", consent);
    }

    private void signIn(String name, String consent) throws Exception {
        assertEquals(OK, Engine.call("GPS_SignIn", "{}"));
        assertEquals(9001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Engine.result(9001, Activity.RESULT_OK, account(name, consent));
    }

    private static String finished() {
        return ShadowNativeWrapper.last("cp.GPS_SignInFinished");
    }

    private void assertSignedInWithToken() throws Exception {
        JSONObject f = new JSONObject(finished());
        assertEquals(0, f.getInt("result"));
        assertEquals(ANN, f.getString("accountName"));
        String scope = "audience:server:client_id:" + a.getString(R.string.gps_web_client_id);
        assertEquals(GoogleAuthUtil.getToken(a, ANN, scope), f.getString("authToken"));
    }

    @Test
    public void signInSendsAccountAndTokenOrFailure() throws Exception {
        a = Engine.launch().get();
        signIn(ANN, null);
        assertSignedInWithToken();

        Engine.result(9001, Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":3}", finished());
    }

    @Test
    public void accountAndPlayerOnlyWhenSignedIn() throws Exception {
        a = Engine.launch().get();
        assertEquals(NO, Engine.call("GPS_IsSignedIn", "{}"));
        assertEquals(NO, Engine.call("GPS_GetEmail", "{}"));
        assertEquals(NO, Engine.call("GPS_GetPlayer", "{}"));

        signIn(ANN, null);
        assertEquals(OK, Engine.call("GPS_IsSignedIn", "{}"));
        assertEquals(ANN, new JSONObject(Engine.call("GPS_GetEmail", "{}")).getString("email"));
        JSONObject p = new JSONObject(Engine.call("GPS_GetPlayer", "{}"));
        assertEquals(0, p.getInt("result"));
        p = p.getJSONObject("player");
        assertEquals("Ann", p.getString("name"));
        assertEquals(1, p.getJSONObject("levelInfo").getJSONObject("currentLevel").getInt("levelNumber"));
    }

    @Test
    public void signOutConnectReconnectAndSwitchAccount() throws Exception {
        a = Engine.launch().get();
        signIn(ANN, null);
        assertEquals(OK, Engine.call("GPS_SignOut", "{}"));
        assertEquals(NO, Engine.call("GPS_IsSignedIn", "{}"));

        for (String method : new String[] {"GPS_Connect", "GPS_Reconnect"}) {
            ShadowNativeWrapper.calls.clear();
            assertEquals(OK, Engine.call(method, "{}"));
            assertEquals(OK, Engine.call("GPS_IsSignedIn", "{}"));
            assertSignedInWithToken();
        }

        assertEquals(OK, Engine.call("GPS_SwitchAccount", "{}"));
        assertEquals(NO, Engine.call("GPS_IsSignedIn", "{}"));
        assertEquals(9001, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void achievementsUpdateLoadAndShow() throws Exception {
        a = Engine.launch().get();
        signIn(ANN, null);
        assertEquals(OK, Engine.call("GPS_Achievement_Unlock", "{\"id\":\"a1\"}"));
        assertEquals(OK, Engine.call("GPS_Achievement_Increment", "{\"id\":\"a2\",\"numSteps\":3}"));
        assertEquals(OK, Engine.call("GPS_Achievement_SetSteps", "{\"id\":\"a3\",\"numSteps\":5}"));
        assertEquals(OK, Engine.call("GPS_Achievement_Reveal", "{\"id\":\"a4\"}"));
        assertEquals("", Engine.call("GPS_Achievement_Increment", "{\"id\":\"a2\"}"));

        assertEquals(OK, Engine.call("GPS_Achievement_Load", "{\"forceReload\":true}"));
        JSONObject loaded = new JSONObject(ShadowNativeWrapper.last("cp.GPS_Achievement_LoadFinished"));
        assertEquals(0, loaded.getInt("result"));
        JSONArray list = loaded.getJSONArray("achievements");
        assertEquals(4, list.length());
        JSONObject byId = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            byId.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        assertEquals(7, byId.getJSONObject("a1").getInt("state"));
        assertEquals(3, byId.getJSONObject("a2").getInt("currentSteps"));
        assertEquals(5, byId.getJSONObject("a3").getInt("currentSteps"));
        assertEquals(10, byId.getJSONObject("a3").getInt("totalSteps"));
        assertEquals(4, byId.getJSONObject("a4").getInt("state"));

        assertEquals(OK, Engine.call("GPS_Achievement_Show", "{}"));
        IntentForResult shown = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1702, shown.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
    }

    @Test
    public void consentScreenThenTokenWithoutDialog() throws Exception {
        a = Engine.launch().get();
        signIn(ANN, "required");
        assertNull(finished());
        assertEquals(1701, shadowOf(a).getNextStartedActivityForResult().requestCode);

        Engine.result(1701, Activity.RESULT_CANCELED, null);
        assertNull(finished());
        Engine.result(1701, Activity.RESULT_OK, null);
        assertSignedInWithToken();
    }

    @Test
    public void errorCodesAndStates() throws Exception {
        a = Engine.launch().get();
        assertEquals("", Engine.call("GPS_IsSignedIn", "not json"));
        signIn("", null);
        assertEquals("{\"result\":6}", finished());

        Field f = NativeWrapper.class.getDeclaredField("features");
        f.setAccessible(true);
        GooglePlayService gps = null;
        for (Object o : (List<?>) f.get(null)) {
            if (o instanceof GooglePlayService) {
                gps = (GooglePlayService) o;
            }
        }
        // Delivered without settling, so the account still needs consent when asked below.
        shadowOf(a).callOnActivityResult(9001, Activity.RESULT_OK, account(ANN, "required"));
        gps.getAuthToken(ANN, false);
        assertEquals("{\"result\":4}", finished());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        assertEquals(7, GooglePlayService.convertState(Achievement.STATE_UNLOCKED));
        assertEquals(4, GooglePlayService.convertState(Achievement.STATE_REVEALED));
        assertEquals(1, GooglePlayService.convertState(Achievement.STATE_HIDDEN));
    }
}
