/*
 * Stand-in for Facebook's LoginManager (Facebook login is a service these machines lack).
 * logInWithReadPermissions starts the login screen under LOGIN_REQUEST_CODE; the screen answers
 * RESULT_OK with {"token", "userId", "name", "picture"} (the profile is kept for the Graph
 * stand-in), RESULT_OK with {"error": message} for an authorization error, or RESULT_CANCELED.
 * logOut clears the current access token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final long VALIDITY = 60L * 24 * 3600 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra("token");
                String error = data == null ? null : data.getStringExtra("error");
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (error != null || token == null) {
                    callback.onError(new FacebookAuthorizationException(error != null ? error : "no access token"));
                } else {
                    try {
                        String userId = data.getStringExtra("userId");
                        GraphRequest.storeProfile(token, new JSONObject().put("id", userId).put("name", data.getStringExtra("name"))
                                .put("picture", new JSONObject().put("data", new JSONObject().put("url", data.getStringExtra("picture")))));
                        // Unlike the Facebook SDK, which also makes the new token current, this
                        // stub only hands it to the callback.
                        callback.onSuccess(new LoginResult(new AccessToken(token, userId, System.currentTimeMillis() + VALIDITY)));
                    } catch (JSONException e) {
                        callback.onError(new FacebookException(e.getMessage()));
                    }
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), LOGIN_REQUEST_CODE);
    }

    /**
     * Clears only the access token; the Facebook SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
