package com.nd.union.firebse;

import android.content.Context;

import com.nd.union.util.LogUtils;

/**
 * Starts Firebase (for FCM) early when its library is in the app; without it nothing happens.
 */
public class FirebaseHelper {
    public static void init(Context context) {
        try {
            Class.forName("com.google.firebase.FirebaseApp").getMethod("initializeApp", Context.class).invoke(null, context);
        } catch (ClassNotFoundException e) {
            LogUtils.d("firebase not in the app");
        } catch (Exception e) {
            LogUtils.w("firebase init failed:" + e.getMessage());
        }
    }
}
