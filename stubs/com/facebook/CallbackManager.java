/*
 * Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk): hands an activity result to
 * the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** What a request code's owner does with its result. */
    interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, Handler> handlers = new HashMap<>();

        public void registerCallback(int requestCode, Handler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Handler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
