/*
 * Implements IGameSDK by passing every call, arguments unchanged, to one GameSDKDelegate built in
 * the constructor, and returning whatever that delegate returns. Application hooks, Activity
 * lifecycle callbacks, login, payment, event tracking and messaging all take this same path, so
 * any state, ordering between calls or callback timing lives in the delegate, not here. Results
 * reach callers either as a direct return value or through the UnionCallback passed in.
 */
package com.nd.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionConfig;
import com.nd.union.impl.internal.GameSDKDelegate;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

public class GameSDKImpl implements IGameSDK {

    /**
     * Set once in the constructor and not reassigned anywhere in this class, so every method of
     * one instance reaches the same delegate.
     */
    private GameSDKDelegate implementation;

    /**
     * Each GameSDKImpl creates its own GameSDKDelegate rather than sharing one.
     */
    public GameSDKImpl(){
        implementation = new GameSDKDelegate();
    }

    @Override
    public void charge(final Context context, final UnionPayInfo payInfo, UnionCallback<String> unionCallback) {
        implementation.charge(context, payInfo, unionCallback);
    }

    @Override
    public void checkLoginAccess(Context context, UnionUserInfo curLoginUser, int code, boolean verifyToken, UnionCallback<UnionUserInfo> unionCallback) {
        implementation.checkLoginAccess(context, curLoginUser, code, verifyToken, unionCallback);
    }

    @Override
    public void executeUnionCallbackListener(int statusCode, String payload) {
        implementation.executeUnionCallbackListener(statusCode, payload);
    }

    @Override
    public void exitGame(Context context, UnionCallback<Boolean> callback) {
        implementation.exitGame(context, callback);
    }

    @Override
    public <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        return implementation.extraAction(context, intent, callback);
    }

    @Override
    public String getAppId() {
        return implementation.getAppId();
    }

    @Override
    public Context getContext() {
        return implementation.getContext();
    }

    @Override
    public UnionCallback<UnionUserInfo> getLoginSuccessListener(final Context context, final UnionCallback<UnionUserInfo> origin) {
        return implementation.getLoginSuccessListener(context, origin);
    }

    @Override
    public String getLoginTransId() {
        return implementation.getLoginTransId();
    }

    @Override
    public String getPlatformId() {
        return implementation.getPlatformId();
    }

    @Override
    public String getSdkVersion() {
        return implementation.getSdkVersion();
    }

    @Override
    public String getSubChannel() {
        return implementation.getSubChannel();
    }

    @Override
    public String getUniAppId() {
        return implementation.getUniAppId();
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return implementation.getUserInfo();
    }

    @Override
    public void init(Context context, UnionCallback<Void> unionCallback) {
        implementation.init(context,unionCallback);
    }

    @Override
    public boolean isDebug() {
        return implementation.isDebug();
    }

    @Override
    public void login(Context context, UnionCallback<UnionUserInfo> unionCallback) {

        implementation.login(context, unionCallback);
    }

    @Override
    public void logout(Context context) {
        implementation.logout(context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        implementation.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onAppAttachBaseContext(Context context) {
        implementation.onAppAttachBaseContext(context);
    }

    @Override
    public void onAppCreate(Context context) {
        implementation.onAppCreate(context);
    }

    @Override
    public void onAppTerminate(Context context) {
        implementation.onAppTerminate(context);
    }

    @Override
    public void onBackPressed(Activity activity) {
        implementation.onBackPressed(activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        implementation.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        implementation.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy(Activity activity) {
        implementation.onDestroy(activity);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return implementation.onKeyDown(activity, keyCode, event);
    }

    @Override
    public void onLowMemory() {
        implementation.onLowMemory();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        implementation.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        implementation.onPause(activity);
    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        implementation.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        implementation.onRestart(activity);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        implementation.onRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onResume(Activity activity) {
        implementation.onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        implementation.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onStart(Activity activity) {
        implementation.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        implementation.onStop(activity);
    }

    @Override
    public void onTrimMemory(int level) {
        implementation.onTrimMemory(level);
    }

    @Override
    public <T> void sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
        implementation.sendMessage(context, action, bundle, callback);
    }

    @Override
    public void setDebug(boolean debug) {
        implementation.setDebug(debug);
    }

    @Override
    public void switchAccount(Context context, UnionCallback<UnionUserInfo> unionCallback) {
        implementation.switchAccount(context, unionCallback);
    }

    @Override
    public void trackEvent(Context context, String eventType, Bundle bundle) {
        implementation.trackEvent(context, eventType, bundle);
    }

    @Override
    public void trackEventWithNd(Context context, String eventType, Bundle bundle) {
        implementation.trackEventWithNd(context, eventType, bundle);
    }

    @Override
    public void login(Context context, Bundle bundle, UnionCallback<UnionUserInfo> unionCallback) {
        implementation.login(context, bundle, unionCallback);
    }

    @Override
    public void logout(Context context, UnionCallback<String> unionCallback) {
        implementation.logout(context, unionCallback);
    }

    @Override
    public void onAppCreate(final Context context, UnionConfig config) {
        implementation.onAppCreate(context, config);
    }
}
