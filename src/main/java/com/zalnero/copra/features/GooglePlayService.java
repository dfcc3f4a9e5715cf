/*
 * Connects script code to Google Play Games sign-in, player data and achievements through
 * GameHelper, and turns a signed-in account into a server auth token. onCreate creates the helper
 * and calls setup on it, and the GPS_ events and onStart that use helper directly depend on that
 * having run. A successful sign-in callback reads the current account name and requests an ID
 * token for the web client id scope. Sign-in outcomes, success or numbered error, go to native
 * code as cp.GPS_SignInFinished. When the token needs user consent, the consent screen starts with
 * request code 1701 and onActivityResult retries the fetch without a dialog.
 */
package com.zalnero.copra.features;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zalnero.copra.Feature;
import com.zalnero.copra.NativeWrapper;
import com.zalnero.copra.Util;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.example.games.basegameutils.GameHelper;
import com.loe.empire_gp.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayService extends Feature implements GameHelper.GameHelperListener {

    /**
     * Created by getHelper on first use; dispatch and onStart read the field directly, so they
     * rely on onCreate having built it.
     */
    GameHelper helper = null;

    /**
     * Read only when getHelper first builds the helper, so changing these later does not affect an
     * existing helper.
     */
    protected int clientType = GameHelper.CLIENT_GAMES;
    protected boolean debugLogEnabled = true;

    /**
     * Stored by getAuthToken before the token request so the 1701 retry and the GPS_GetEmail reply
     * can reuse it.
     */
    private String accountName = null;
    private String authToken = null;

    @Override
    public String getName() {
        return "gps";
    }

    @Override
    public boolean isAvailable() {
        // SERVICE_DISABLED still counts as available while isEnabled requires SUCCESS, so disabled
        // Play services give available but not enabled.
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)) {
            case ConnectionResult.SUCCESS:
            case ConnectionResult.SERVICE_DISABLED:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isEnabled() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    @Override
    public void onCreate() {
        if(helper == null) {
            getHelper();
        }
        // The attempt limit is set before setup, which registers this object for onSignInSucceeded
        // and onSignInFailed.
        helper.setMaxAutoSignInAttempts(0);
        helper.setup(this);
    }
    
    @Override
    public void onStart() {
        helper.onStart(activity);
    }

    @Override
    public void onStop() {
        getHelper().onStop();
    }

    public GameHelper getHelper() {
        if (helper == null) {
            helper = new GameHelper(activity, clientType);
            helper.enableDebugLog(debugLogEnabled);
        }
        return helper;
    }

    @Override
    public String dispatch(String event, String param) throws Exception {

        if (!event.startsWith("GPS_")) {
            return null;
        }

        // param is parsed for every GPS_ event, so even events without arguments need a JSON
        // object string such as "{}"; a parse failure throws out of dispatch.
        JSONObject json = new JSONObject(param);
        JSONObject result = null;

        if("GPS_SwitchAccount".equals(event)) {
            // Switching account and signing out run on the UI thread through their task classes;
            // result 0 only means the task was queued.
            activity.runOnUiThread(new SwitchAccountTask(this));
            result = Util.resultJson(0);
        } else if("GPS_SignIn".equals(event)) {
            helper.beginUserInitiatedSignIn();
            result = Util.resultJson(0);
        } else if("GPS_Connect".equals(event)) {
            helper.connect();
            result = Util.resultJson(0);
        } else if("GPS_Reconnect".equals(event)) {
            helper.reconnectClient();
            result = Util.resultJson(0);
        } else if("GPS_SignOut".equals(event)) {
            activity.runOnUiThread(new SignOutTask(this));
            result = Util.resultJson(0);
        } else if("GPS_IsSignedIn".equals(event)) {
            // The code reads inverted from a boolean: 0 means signed in and 1 means not.
            result = Util.resultJson(helper.isSignedIn() ? 0 : 1);
        } else if("GPS_GetEmail".equals(event)) {
            result = Util.resultJson(helper.isSignedIn() ? 0 : 1);
            if(helper.isSignedIn()) {
                // The email is the accountName stored by the last getAuthToken call, not a fresh
                // lookup.
                result.put("email", accountName);
            }
        } else if("GPS_GetPlayer".equals(event)) {
            Player p = Games.Players.getCurrentPlayer(getHelper().getApiClient());
            if(p == null) {
                result = Util.resultJson(1);
            } else {
                result = Util.resultJson(0);
                result.put("player", playerToJson(p));
            }
        } else if("GPS_Achievement_Load".equals(event)) {
            // forceReload is optional; a missing or non-boolean value leaves it false, so "{}"
            // loads without forcing.
            boolean forceReload = false;
            try {
                forceReload = json.getBoolean("forceReload");
            } catch(JSONException e) {}
            loadAchievements(forceReload);
            result = Util.resultJson(0);
        } else if("GPS_Achievement_Show".equals(event)) {
            Intent intent = Games.Achievements.getAchievementsIntent(helper.getApiClient());
            // 1702 differs from the 1701 consent code, so onActivityResult passes this screen's
            // result on to the helper.
            activity.startActivityForResult(intent, 1702);
            result = Util.resultJson(0);
        } else if("GPS_Achievement_Reveal".equals(event)) {
            // These calls are issued without waiting for their outcome, so result 0 only means the
            // request was sent; id and numSteps are required and a missing one throws.
            Games.Achievements.reveal(helper.getApiClient(), json.getString("id"));
            result = Util.resultJson(0);
        } else if("GPS_Achievement_Increment".equals(event)) {
            Games.Achievements.increment(helper.getApiClient(), json.getString("id"), json.getInt("numSteps"));
            result = Util.resultJson(0);
        } else if("GPS_Achievement_SetSteps".equals(event)) {
            Games.Achievements.setSteps(helper.getApiClient(), json.getString("id"), json.getInt("numSteps"));
            result = Util.resultJson(0);
        } else if("GPS_Achievement_Unlock".equals(event)) {
            Games.Achievements.unlock(helper.getApiClient(), json.getString("id"));
            result = Util.resultJson(0);
        }

        // Only recognised events produce a JSON string; an unknown GPS_ event returns null.
        return result != null ? Util.toJsonString(result) : null;
    }

    // 获取gps的achievement
    void loadAchievements(boolean forceReload) {
        // AchievementLoader is started rather than run inline, so dispatch returns result 0 before
        // loading finishes.
        new AchievementLoader(this, forceReload).start();
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 1701 is the consent screen started from getAuthToken; after approval the token is
        // fetched again without a dialog, and the code counts as handled even when the user
        // declines.
        if (requestCode == 1701) {
            if(resultCode == Activity.RESULT_OK) {
                fetchAuthToken(accountName, false);
            }
            return true;
        } else {
            // Other request codes go to the helper first and then to the base class, whose return
            // value decides whether the result counts as handled.
            getHelper().onActivityResult(requestCode, resultCode, intent);
            return super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    void fetchAuthToken(String aName, boolean showDialog) {
        // AuthTokenTask's execute hands the work off because GoogleAuthUtil.getToken blocks and
        // cannot run on the main thread.
        new AuthTokenTask(this, aName, showDialog).execute();
    }

    void getAuthToken(String aName, boolean showDialog) {
        Log.d("cocos2d-x copra GooglePlayService", "getAuthToken: " + aName + "," + showDialog);

        // A null or empty name reports error 6 and leaves the stored accountName unchanged.
        if(aName == null || aName.length() == 0) {
            notifyError(6);
            return;
        }

        accountName = aName;
        // Catch order matters: UserRecoverableAuthException extends GoogleAuthException and must
        // be caught first; after it, IOException maps to 1, other auth failures to 5 and anything
        // else to 8.
        try {
            // The audience:server:client_id: scope asks for an ID token for the server named by
            // the web client id resource.
            String scope = "audience:server:client_id:" + activity.getString(R.string.gps_web_client_id);
            String token = GoogleAuthUtil.getToken(activity, aName, scope);
            notifySignInFinished(token);
        } catch (UserRecoverableAuthException uare) {
            // With showDialog the consent screen opens and the outcome waits for onActivityResult
            // with 1701; without it, as on that retry, error 4 is reported, so consent is asked
            // for at most once per attempt.
            if(showDialog)
                activity.startActivityForResult(uare.getIntent(), 1701);
            else
                notifyError(4);
        } catch (IOException e1) {
            Log.e("cocos2d-x copra GooglePlayService", "error get auth token", e1);
            notifyError(1);
        } catch (GoogleAuthException e1) {
            Log.e("cocos2d-x copra GooglePlayService", "error get auth token", e1);
            notifyError(5);
        } catch (Exception e1) {
            Log.e("cocos2d-x copra GooglePlayService", "error get auth token", e1);
            notifyError(8);
        }
    }

    void notifySignInFinished(String aToken) {
        // The token is kept in authToken and sent with accountName and result 0 to native code.
        authToken = aToken;
        try {
            JSONObject json = Util.resultJson(0);
            json.put("accountName", accountName);
            json.put("authToken", authToken);
            NativeWrapper.javaCallCpp("cp.GPS_SignInFinished", json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds a JSON snapshot of the player, nesting level info through levelInfoToJson and
     * levelToJson.
     */
    static JSONObject playerToJson(Player p) throws JSONException {
        JSONObject json = Util.jsonOf("name", p.getDisplayName());
        json.put("hiResImageUrl", p.getHiResImageUrl());
        json.put("iconImageUrl", p.getIconImageUrl());
        json.put("lastPlayedWithTimestamp", p.getLastPlayedWithTimestamp());
        json.put("playerId", p.getPlayerId());
        json.put("levelInfo", levelInfoToJson(p.getLevelInfo()));
        json.put("retrievedTimestamp", p.getRetrievedTimestamp());
        json.put("title", p.getTitle());
        return json;
    }

    static JSONObject levelInfoToJson(PlayerLevelInfo li) throws JSONException {
        JSONObject json = Util.jsonOf("xpTotal", li.getCurrentXpTotal());
        json.put("currentLevel", levelToJson(li.getCurrentLevel()));
        json.put("lastLevelUpTimestamp", li.getLastLevelUpTimestamp());
        json.put("nextLevel", levelToJson(li.getNextLevel()));
        json.put("versionCode", li.getVersionCode());
        return json;
    }

    static JSONObject levelToJson(PlayerLevel l) throws JSONException {
        JSONObject json = Util.jsonOf("levelNumber", l.getLevelNumber());
        json.put("maxXp", l.getMaxXp());
        json.put("minXp", l.getMinXp());
        json.put("versionCode", l.getVersionCode());
        return json;
    }

    static JSONObject achievementToJson(Achievement achievement) throws JSONException {
        JSONObject json = Util.jsonOf("id", achievement.getAchievementId());
        json.put("currentSteps", achievement.getCurrentSteps());
        json.put("totalSteps", achievement.getTotalSteps());
        json.put("description", achievement.getDescription());
        json.put("name", achievement.getName());
        json.put("lastUpdatedTimestamp", achievement.getLastUpdatedTimestamp());
        json.put("state", convertState(achievement.getState()));
        json.put("type", achievement.getType());
        json.put("xpValue", achievement.getXpValue());
        return json;
    }

    /**
     * Maps Play Games states to this module's own codes: revealed to 4, hidden to 1, and any other
     * state, unlocked included, to 7.
     */
    static int convertState(int gpsState) {
        switch(gpsState) {
            case Achievement.STATE_REVEALED: return 4;
            case Achievement.STATE_HIDDEN: return 1;
        }
        return 7;
    }

    @Override
    public void onSignInFailed() {
        // A failed sign-in is reported as error 3 through the same cp.GPS_SignInFinished callback
        // used for success.
        notifyError(3);
    }

    void notifyError(int error) {
        try {
            // Error reports carry only the result code, with no account or token.
            NativeWrapper.javaCallCpp("cp.GPS_SignInFinished", Util.resultJson(error));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onSignInSucceeded() {
        try {
            // A SecurityException from reading the account name becomes error 7 and any other
            // failure error 8; on success the token is fetched with the consent dialog allowed.
            String account = Games.getCurrentAccountName(getHelper().getApiClient());
            fetchAuthToken(account, true);
        } catch (SecurityException e) {
            notifyError(7);
        } catch (Exception e) {
            notifyError(8);
        }
    }
}
