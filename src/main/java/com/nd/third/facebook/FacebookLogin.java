/*
 * Implements IThirdLogin by forwarding init, login, logout, activity results and the start, stop,
 * pause and resume lifecycle calls to its own FacebookLoginImpl. It adds no logic or state, so any
 * required call order and login state live in the implementation.
 */
package com.nd.third.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.third.facebook.internal.FacebookLoginImpl;

public class FacebookLogin implements IThirdLogin {
    /**
     * Created with the wrapper, so init and login reach the same implementation instance.
     */
    private FacebookLoginImpl mInternalLogin = new FacebookLoginImpl();

    @Override
    public void init(Context context) {
        mInternalLogin.init(context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mInternalLogin.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void login(Activity activity, ThirdLoginCallback callback) {
        // The callback is passed through as is; login results reach the caller only through the
        // implementation.
        mInternalLogin.login(activity, callback);
    }

    @Override
    public void logout() {
        mInternalLogin.logout();
    }

    @Override
    public void onStart(Activity activity) {
        mInternalLogin.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mInternalLogin.onStop(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mInternalLogin.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mInternalLogin.onResume(activity);
    }
}
