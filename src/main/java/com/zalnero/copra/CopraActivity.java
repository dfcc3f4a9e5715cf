package com.zalnero.copra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalnero.platform.FDPlatform;
import com.zalnero.platform.PlatformEventListener;

/**
 * The activity the host starts: it hands each lifecycle step to NativeWrapper (the features) and
 * to FDPlatform (the platform managers), and every platform event to the native engine.
 */
public class CopraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FDPlatform.init(this);
        FDPlatform.eventTracker = new PlatformEventListener() {
            @Override
            public void onEvent(String id, String data) {
                NativeWrapper.javaCallCpp(id, data);
            }
        };
        // AppsFlyerManager reads FDPlatform.activity, so this follows init.
        FDPlatform.initAppsFlyer(getApplication());
        NativeWrapper.onCreate(this);
        FDPlatform.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NativeWrapper.onStart();
        FDPlatform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeWrapper.onRestart();
        FDPlatform.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeWrapper.onResume();
        FDPlatform.onResume();
    }

    @Override
    protected void onPause() {
        NativeWrapper.onPause();
        FDPlatform.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        NativeWrapper.onStop();
        FDPlatform.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NativeWrapper.onDestroy();
        FDPlatform.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NativeWrapper.onActivityResult(requestCode, resultCode, data);
        FDPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NativeWrapper.onNewIntent(intent);
        FDPlatform.onNewIntent(intent);
    }

    public boolean isFullScreen() {
        return hasWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setFullScreen(boolean fullScreen) {
        setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreen);
    }

    public boolean isKeepScreenOn() {
        return hasWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        setWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOn);
    }

    private boolean hasWindowFlag(int flag) {
        return (getWindow().getAttributes().flags & flag) != 0;
    }

    /**
     * Window flags may only change on the UI thread; from it the change is made at once.
     */
    private void setWindowFlag(final int flag, final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    getWindow().addFlags(flag);
                } else {
                    getWindow().clearFlags(flag);
                }
            }
        });
    }
}
