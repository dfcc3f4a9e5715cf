package com.zalnero.copra.features;

/**
 * Signs out of Play Games.
 */
class SignOutTask implements Runnable {

    private final GooglePlayService service;

    SignOutTask(GooglePlayService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.getHelper().signOut();
    }
}
