/*
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk). Facebook's sign-in
 * is not rebuilt: the one local user signs in at once, with a new token each time, and the answer
 * comes on the main thread through the registered CallbackManager, as Facebook's activity result
 * would.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    static final int REQUEST_CODE = 0xface;
    /** The one user this stand-in signs in. */
    public static final String LOCAL_USER_ID = "100000000000001";
    static final String LOCAL_USER_NAME = "Local Player";
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        ((CallbackManager.Impl) manager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                    System.currentTimeMillis() + TOKEN_LIFETIME);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(token.getUserId(), LOCAL_USER_NAME));
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        final CallbackManager manager = callbackManager;
        final Intent data = new Intent().putExtra("user_id", LOCAL_USER_ID).putExtra("access_token", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) {
                manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
