/*
 * init must run first: it initializes the Facebook SDK and registers one callback with
 * callbackManager, which gets LoginManager's result only when onActivityResult is forwarded. login
 * records the caller's ThirdLoginCallback in a shared field, so success, cancel and error reach
 * whichever caller logged in last; a still valid token skips the Facebook screen. deliver turns
 * the token into the OAuth JSON.
 */
package com.nd.third.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.third.login.ThirdLoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Facebook sign-in. A valid token of an earlier sign-in is used again; otherwise Facebook's login
 * runs with the config's read permissions (fbLoginWithPermissions, comma-separated; public_profile
 * when empty). The account server gets the sign-in as OAuthParams: {"userId","accessToken","name"}.
 */
public class FacebookLoginImpl {

    /** The sign-in failed at Facebook. */
    static final int ERROR_LOGIN = -1;

    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Null until login is called; every result path checks it, so results arriving earlier are
     * dropped.
     */
    private ThirdLoginCallback callback;

    public void init(Context context) {
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // A fresh login result goes through the same deliver path as a reused token.
                deliver(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onError(ERROR_LOGIN, error.getMessage(), null);
                }
            }
        });
    }

    public void login(Activity activity, ThirdLoginCallback callback) {
        this.callback = callback;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing or expired token falls through to Facebook's login screen with the configured
        // permissions.
        if (token != null && !token.isExpired()) {
            deliver(token);
            return;
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions());
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Without this call the callback registered in init never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Facebook's login follows the activity by itself: the lifecycle calls have nothing to do.
     */
    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    private void deliver(AccessToken token) {
        if (callback == null) {
            return;
        }
        try {
            // JSON errors are reported with the same ERROR_LOGIN code as a Facebook failure; a
            // missing profile only blanks the name.
            Profile profile = Profile.getCurrentProfile();
            callback.onSuccess(new JSONObject().put("userId", token.getUserId()).put("accessToken", token.getToken())
                    .put("name", profile != null ? profile.getName() : "").toString());
        } catch (JSONException e) {
            callback.onError(ERROR_LOGIN, e.getMessage(), null);
        }
    }

    private static List<String> permissions() {
        // Config text such as "email,public_profile" becomes the list [email, public_profile]; no
        // config or empty text gives just public_profile.
        String configured = SdkContext.getInstance().getConfig() != null ? SdkContext.getInstance().getConfig().getFbLoginWithPermissions() : null;
        if (TextUtils.isEmpty(configured)) {
            return Collections.singletonList("public_profile");
        }
        return Arrays.asList(configured.split(","));
    }
}
