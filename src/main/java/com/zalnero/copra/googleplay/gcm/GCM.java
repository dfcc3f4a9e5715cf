package com.zalnero.copra.googleplay.gcm;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalnero.copra.CopraActivity;
import com.zalnero.copra.NativeWrapper;

/**
 * Registers this install with GCM and hands the registration id to the engine as
 * "cp.GCM_UpdateRegistrationId".
 */
public class GCM {

    private final CopraActivity activity;

    public GCM(CopraActivity activity) {
        this.activity = activity;
    }

    /**
     * The registration blocks, so it runs on a thread of its own.
     */
    public void register(final String senderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regId = GoogleCloudMessaging.getInstance(activity).register(senderId);
                    NativeWrapper.javaCallCpp("cp.GCM_UpdateRegistrationId", regId);
                } catch (Exception e) {
                    Log.e("cocos2d-x copra GCM", "register " + senderId, e);
                }
            }
        }, "GCM.register").start();
    }
}
