/*
 * Stand-in for Facebook's AccessToken (Facebook login is a service these machines lack): the
 * current token is kept in the application's preferences, valid for 60 days.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private final String token;
    private final String userId;
    private final long expires;

    /**
     * This stub's constructor takes only a token, a user id and an expiry in epoch milliseconds,
     * unlike Facebook's, which also takes an application id, permissions, a token source and
     * dates.
     */
    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    static SharedPreferences storage() {
        return ActivityThread.currentApplication().getSharedPreferences("stub.facebook", 0);
    }

    public static AccessToken getCurrentAccessToken() {
        try {
            String json = storage().getString("token", null);
            if (json == null) {
                return null;
            }
            JSONObject o = new JSONObject(json);
            return new AccessToken(o.getString("token"), o.getString("userId"), o.getLong("expires"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        String json = null;
        if (accessToken != null) {
            try {
                json = new JSONObject().put("token", accessToken.token).put("userId", accessToken.userId)
                        .put("expires", accessToken.expires).toString();
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        storage().edit().putString("token", json).commit();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
