/*
 * Stand-in for the Play Games sample helper GameHelper (Play Games sign-in is a service these
 * machines lack). beginUserInitiatedSignIn starts the sign-in screen under RC_RESOLVE; the screen
 * answers with {"account": ..., "name": ...} (and "consent": "required" for an account that has
 * not yet let the game use its token). The chosen account is kept, so connect() signs in again
 * with it after a sign-out.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;
    public static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity activity;
    private final GoogleApiClient client;
    private GameHelperListener listener;
    private boolean debugLog;
    private int maxAutoSignInAttempts;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        this.client = new GoogleApiClient(activity);
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    /** Takes the started activity (a recreated one too); connects only when automatic sign-in is allowed. */
    public void onStart(Activity activity) {
        this.activity = activity;
        if (maxAutoSignInAttempts > 0 && client.accountName != null) {
            connect();
        }
    }

    public void onStop() {
        client.disconnect();
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        activity.startActivityForResult(new Intent("com.google.android.gms.games.SIGN_IN"), RC_RESOLVE);
    }

    public void connect() {
        debugLog("connect " + client.accountName);
        if (client.connect()) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }

    public void reconnectClient() {
        client.disconnect();
        connect();
    }

    public void signOut() {
        client.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        String account = data == null ? null : data.getStringExtra("account");
        if (resultCode != Activity.RESULT_OK || account == null) {
            listener.onSignInFailed();
            return;
        }
        client.accountName = account;
        client.displayName = data.getStringExtra("name") != null ? data.getStringExtra("name") : account;
        if ("required".equals(data.getStringExtra("consent"))) {
            activity.getSharedPreferences("stub.gms.auth", 0).edit().putString(account, "required").commit();
        }
        connect();
    }

    private void debugLog(String msg) {
        if (debugLog) {
            Log.d("GameHelper", msg);
        }
    }
}
