package com.zalnero.copra.features;

import android.os.AsyncTask;

/**
 * Fetches the auth token off the UI thread; getAuthToken reports the outcome.
 */
class AuthTokenTask extends AsyncTask<Void, Void, Void> {

    private final GooglePlayService service;
    private final String accountName;
    private final boolean showDialog;

    AuthTokenTask(GooglePlayService service, String accountName, boolean showDialog) {
        this.service = service;
        this.accountName = accountName;
        this.showDialog = showDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        service.getAuthToken(accountName, showDialog);
        return null;
    }
}
