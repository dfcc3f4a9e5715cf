/*
 * Stand-in for Google Play services' GoogleSignIn (sign-in is a service these machines lack):
 * the last signed-in account is kept in the application's preferences.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

public final class GoogleSignIn {
    private GoogleSignIn() {}

    static SharedPreferences storage() {
        return ActivityThread.currentApplication().getSharedPreferences("stub.gms.signin", 0);
    }

    static void store(GoogleSignInAccount account) {
        try {
            storage().edit().putString("account", account == null ? null : account.toJson()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ignores the context and reads the application's preferences; stored JSON that fails to parse
     * gives null.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String json = storage().getString("account", null);
        try {
            return json == null ? null : GoogleSignInAccount.fromJson(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
