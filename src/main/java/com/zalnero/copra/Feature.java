package com.zalnero.copra;

import android.content.Intent;
import android.util.Log;

/**
 * A part of the game's platform layer that NativeWrapper registers, hands the lifecycle to and
 * asks, in order, to answer the engine's calls. Defaults: not available, enabled only when
 * available, every hook a no-op.
 */
public abstract class Feature {

    protected CopraActivity activity;

    public void attachActivity(CopraActivity activity) {
        this.activity = activity;
        init();
    }

    protected void init() {}

    public abstract String getName();

    public boolean isAvailable() {
        return false;
    }

    public boolean isEnabled() {
        return isAvailable();
    }

    /**
     * Answers an engine call; null means the call is not this feature's.
     */
    public String dispatch(String event, String param) throws Exception {
        return null;
    }

    /**
     * False means the request code is not this feature's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onRestart() {}

    public void onNewIntent(Intent intent) {}

    protected void callJavascript(String func, String param) {
        NativeWrapper.javaCallCpp(func, param);
    }

    protected void log(String msg) {
        Log.d("cocos2d-x copra " + getName(), msg);
    }

    protected void logError(String msg, Exception e) {
        Log.e("cocos2d-x copra " + getName(), msg, e);
    }
}
