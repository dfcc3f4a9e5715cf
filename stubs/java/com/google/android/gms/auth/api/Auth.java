/* Stand-in for Google Play services' Auth entry point (sign-in is a service these machines lack). */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    private Auth() {}

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
