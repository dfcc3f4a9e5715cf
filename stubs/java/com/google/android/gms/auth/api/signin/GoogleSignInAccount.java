/* Stand-in for Google Play services' GoogleSignInAccount (not served here): expires an hour after sign-in. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a signed-in account and the time it signed in; toJson and fromJson carry it through JSON
 * and back, and fromJson throws a JSONException if email or signedInAt is missing.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    private final String photoUrl;
    private final long signedInAt;

    GoogleSignInAccount(String id, String email, String displayName, String idToken, String photoUrl, long signedInAt) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
        this.signedInAt = signedInAt;
    }

    public String getId() { return id; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public String getIdToken() { return idToken; }

    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }

    public boolean isExpired() {
        return System.currentTimeMillis() > signedInAt + 3600 * 1000L;
    }

    String toJson() throws JSONException {
        return new JSONObject().put("id", id).put("email", email).put("displayName", displayName)
                .put("idToken", idToken).put("photoUrl", photoUrl).put("signedInAt", signedInAt).toString();
    }

    static GoogleSignInAccount fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new GoogleSignInAccount(o.optString("id", null), o.getString("email"), o.optString("displayName", null),
                o.optString("idToken", null), o.optString("photoUrl", null), o.getLong("signedInAt"));
    }
}
