/*
 * Stand-in for Google Play services' GoogleApiClient (sign-in is a service these machines lack):
 * it keeps the account chosen on the sign-in screen and whether it is connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public final Context context;
    /** The account chosen last; it stays after a disconnect, so a later connect can reuse it. */
    public String accountName;
    public String displayName;
    private boolean connected;

    public GoogleApiClient(Context context) {
        this.context = context;
    }

    /** Connects when an account was chosen before; returns whether it is connected. */
    public boolean connect() {
        connected = accountName != null;
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
