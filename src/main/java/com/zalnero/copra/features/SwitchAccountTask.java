package com.zalnero.copra.features;

/**
 * Signs out of Play Games and starts the sign-in screen again, so another account can be chosen.
 */
class SwitchAccountTask implements Runnable {

    private final GooglePlayService service;

    SwitchAccountTask(GooglePlayService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.getHelper().signOut();
        service.getHelper().beginUserInitiatedSignIn();
    }
}
