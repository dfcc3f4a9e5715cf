/*
 * Stand-in for Google Play services' GoogleSignInApi (sign-in is a service these machines lack).
 * The sign-in screen answers with the account as extras (id, email, displayName, idToken,
 * photoUrl), or with a failure (statusCode, statusMessage); a screen closed without either is
 * status 12501, cancelled. A signed-in account is kept as the last signed-in one.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (extras.containsKey("statusCode")) {
            return new GoogleSignInResult(null, new Status(Integer.parseInt(String.valueOf(extras.get("statusCode"))), extras.getString("statusMessage")));
        }
        if (!extras.containsKey("email")) {
            return new GoogleSignInResult(null, new Status(12501, "Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(extras.getString("id"), extras.getString("email"),
                extras.getString("displayName"), extras.getString("idToken"), extras.getString("photoUrl"), System.currentTimeMillis());
        GoogleSignIn.store(account);
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
