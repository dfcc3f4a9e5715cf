/*
 * Stand-in for Facebook's CallbackManager (not served here): hands the activity result of each
 * registered request code to its handler.
 */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {
    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Handler> handlers = new SparseArray<Handler>();

    public void registerCallback(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
