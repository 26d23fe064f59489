/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-*, a sign-in service that is not
 * rebuilt here): only the members the Facebook module calls. Its LoginManager signs in one local
 * user at once, its ShareDialog posts as that user; nothing leaves the device.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
