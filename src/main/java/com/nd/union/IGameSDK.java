/*
 * Declares what a game SDK implementation provides. The host forwards its Application and Activity
 * lifecycle, key, permission and activity-result events through the on* methods. It asks for init,
 * login, charge, logout, tracking, account switching and exit, and each of these reports its
 * outcome through a UnionCallback. The getters read back identity and session values such as app,
 * platform and login ids. The interface holds no state of its own.
 */
package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

public interface IGameSDK {

    void setDebug(boolean debug);

    void onAppAttachBaseContext(Context context);

    /**
     * There are two onAppCreate overloads; this one also takes a UnionConfig, the other takes only
     * the Context.
     */
    void onAppCreate(Context context, UnionConfig config);

    void onAppCreate(Context context);

    void onAppTerminate(Context context);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onNewIntent(Activity activity, Intent intent);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    /**
     * Mirrors Activity.onKeyDown, whose boolean result tells the framework whether the event was
     * handled.
     */
    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void onConfigurationChanged(Activity activity, Configuration config);

    void onLowMemory();

    void onTrimMemory(int level);

    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void init(Context context, UnionCallback<Void> callback);

    void login(Context context, UnionCallback<UnionUserInfo> callback);

    /**
     * A login overload that also passes an extras Bundle to the implementation.
     */
    void login(Context context, Bundle loginExtrasBundle, UnionCallback<UnionUserInfo> callback);

    void charge(Context context, UnionPayInfo payInfo, UnionCallback<String> callback);

    void logout(Context context, UnionCallback<String> callback);

    void logout(Context context);

    void trackEvent(Context context, String eventName, Bundle extrasBundle);

    @Deprecated
    void trackEventWithNd(Context context, String eventName, Bundle extrasBundle);

    void exitGame(Context context, UnionCallback<Boolean> callback);

    void switchAccount(Context context, UnionCallback<UnionUserInfo> callback);

    <T> void sendMessage(Context context, String functionName, Bundle extrasInfo, UnionCallback<T> callback);

    <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback);

    String getSdkVersion();

    String getAppId();

    String getUniAppId();

    String getPlatformId();

    String getSubChannel();

    Context getContext();

    String getLoginTransId();

    UnionUserInfo getUserInfo();

    boolean isDebug();

    void checkLoginAccess(Context context, UnionUserInfo userInfo, int code, boolean verifyToken, UnionCallback<UnionUserInfo> callback);

    /**
     * Takes a caller's listener and returns a UnionCallback of the same user-info type.
     */
    UnionCallback<UnionUserInfo> getLoginSuccessListener(Context context, UnionCallback<UnionUserInfo> successListener);

    /**
     * Takes the same result-code and message pair that UnionCallback stores through setResultCode
     * and setMessage.
     */
    void executeUnionCallbackListener(int resultCode, String message);
}
