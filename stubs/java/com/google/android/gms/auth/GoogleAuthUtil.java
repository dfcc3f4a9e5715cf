/*
 * Stand-in for Google Play services' GoogleAuthUtil (Google's token server is out of reach): the
 * token is a hash of the account and the scope. An account that the sign-in screen marked
 * {"consent":"required"} first needs the consent screen: the first call throws, and once the
 * app has shown the screen and asks again, consent counts as given.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    public static String getToken(Context context, String account, String scope) throws IOException, GoogleAuthException {
        if (account == null || !account.contains("@")) {
            throw new GoogleAuthException("BadUsername");
        }
        SharedPreferences consents = context.getSharedPreferences("stub.gms.auth", 0);
        String consent = consents.getString(account, "");
        if (consent.equals("required")) {
            consents.edit().putString(account, "asked").commit();
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent("com.google.android.gms.auth.CONSENT").putExtra("authAccount", account));
        }
        consents.edit().remove(account).commit();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((account + "|" + scope).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder("ya29.");
            for (int i = 0; i < 16; i++) {
                token.append(String.format("%02x", hash[i]));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
