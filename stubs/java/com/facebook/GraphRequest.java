/*
 * Stand-in for Facebook's GraphRequest (the Graph API server is out of reach): the "me" request
 * is answered from the profile that the login screen gave for the token, limited to the
 * requested fields; an unknown or expired token gets an error.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Keeps the profile that the login screen gave for a token (the server's side). */
    public static void storeProfile(String token, JSONObject profile) {
        AccessToken.storage().edit().putString("profile." + token, profile.toString()).commit();
    }

    public void executeAsync() {
        JSONObject me = null;
        String error = null;
        try {
            String profile = accessToken == null || accessToken.isExpired() ? null
                    : AccessToken.storage().getString("profile." + accessToken.getToken(), null);
            if (profile == null) {
                error = "Invalid OAuth access token.";
            } else {
                JSONObject all = new JSONObject(profile);
                me = new JSONObject();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (all.has(field)) {
                        me.put(field, all.get(field));
                    }
                }
            }
        } catch (JSONException e) {
            me = null;
            error = e.getMessage();
        }
        callback.onCompleted(me, new GraphResponse(me, error));
    }
}
