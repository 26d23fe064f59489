/*
 * Static entry point that a game calls for login, payment, exit, identifiers, event tracking and
 * component messages, and from its Application and Activity lifecycle callbacks. Each method
 * except the deprecated postRoleInfo passes its arguments to the SdkManager singleton. Lifecycle
 * events that components also need are then passed to the ComponentManager singleton, after
 * SdkManager, so SdkManager always sees them first. Application creation reverses this order:
 * ComponentManager is set up before SdkManager. The class holds no state of its own; all of it
 * lives in the two singletons.
 */
package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.EventType;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;

public class UnionGameSDK {
    /**
     * Initialisation is done entirely by SdkManager; this class adds no ordering checks, so
     * calling other methods before init completes is handled, or not, by SdkManager alone.
     */
    public static void init(Context context, UnionCallback<Void> callback) {
        SdkManager.getInstance().init(context, callback);
    }

    public static void setDebug(boolean isDebug) {
        SdkManager.getInstance().setDebug(isDebug);
    }

    public static boolean isDebug() {
        return SdkManager.getInstance().isDebug();
    }

    public static void login(Context context, UnionCallback<UnionUserInfo> callback) {
        SdkManager.getInstance().login(context, callback);
    }

    /**
     * Variant that carries extra login data in a Bundle; the two-argument form calls a separate
     * SdkManager overload instead of passing a null Bundle.
     */
    public static void login(Context context, Bundle data, UnionCallback<UnionUserInfo> callback) {
        SdkManager.getInstance().login(context, data, callback);
    }

    public static UnionUserInfo getUserInfo() {
        return SdkManager.getInstance().getUserInfo();
    }

    public static void logout(Context context) {
        SdkManager.getInstance().logout(context);
    }

    /**
     * Same as the single-argument logout, but a callback receives the result as a String.
     */
    public static void logout(Context context, UnionCallback<String> callback) {
        SdkManager.getInstance().logout(context, callback);
    }

    public static void switchAccount(Context context, UnionCallback<UnionUserInfo> callback) {
        SdkManager.getInstance().switchAccount(context, callback);
    }

    public static void charge(Context context, UnionPayInfo payInfo, UnionCallback<String> callback) {
        SdkManager.getInstance().charge(context, payInfo, callback);
    }

    public static void exitGame(Context context, UnionCallback<Boolean> callback) {
        SdkManager.getInstance().exitGame(context, callback);
    }

    /**
     * Returns whatever Context SdkManager currently holds, which may be null if nothing has set
     * one.
     */
    public static Context getContext() {
        return SdkManager.getInstance().getContext();
    }

    // 生命周期相关
    public static void onAppAttachBaseContext(Context context) {
        // Reaches only SdkManager; components are not yet loaded at this point and get no message.
        SdkManager.getInstance().onAppAttachBaseContext(context);
    }
    /**
     * The components are loaded first, so they receive the messages the channel sends as it
     * starts.
     */
    public static void onAppCreate(Context context) {
        ComponentManager.getInstance().init(context);
        SdkManager.getInstance().onAppCreate(context);
    }

    /**
     * Same ordering as the one-argument form; the config is given only to SdkManager, and
     * ComponentManager is initialised from the context alone.
     */
    public static void onAppCreate(Context context, UnionConfig config) {
        ComponentManager.getInstance().init(context);
        SdkManager.getInstance().onAppCreate(context, config);
    }

    /**
     * Only SdkManager is told; components receive no terminate message.
     */
    public static void onAppTerminate(Context context) {
        SdkManager.getInstance().onAppTerminate(context);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // ComponentManager packs the codes and the intent into a Bundle and sends it to the
        // components as an onActivityResult message.
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        ComponentManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Configuration changes, saved and restored state, back presses, key events and memory
     * callbacks reach only SdkManager; components never see them.
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SdkManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        SdkManager.getInstance().onCreate(activity, savedInstanceState);
        // Components get onCreate as a plain command; savedInstanceState is not passed to them.
        ComponentManager.getInstance().onCreate(activity, savedInstanceState);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        SdkManager.getInstance().onSaveInstanceState(activity, outState);
    }

    public static void onResume(Activity activity) {
        SdkManager.getInstance().onResume(activity);
        ComponentManager.getInstance().onResume(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // ComponentManager also calls activity.setIntent(intent), so SdkManager runs while
        // getIntent() still returns the old intent, and components then see the new one.
        SdkManager.getInstance().onNewIntent(activity, intent);
        ComponentManager.getInstance().onNewIntent(activity, intent);
    }

    public static void onPause(Activity activity) {
        SdkManager.getInstance().onPause(activity);
        ComponentManager.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        SdkManager.getInstance().onStop(activity);
        ComponentManager.getInstance().onStop(activity);
    }

    public static void onBackPressed(Activity activity) {
        SdkManager.getInstance().onBackPressed(activity);
    }

    /**
     * The result comes only from SdkManager; the caller should return it from Activity.onKeyDown,
     * where true means the key was consumed.
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return SdkManager.getInstance().onKeyDown(activity, keyCode, event);
    }

    public static void onLowMemory() {
        SdkManager.getInstance().onLowMemory();
    }

    public static void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        SdkManager.getInstance().onRestoreInstanceState(activity, savedInstanceState);
    }

    public static void onRestart(Activity activity) {
        SdkManager.getInstance().onRestart(activity);
        ComponentManager.getInstance().onRestart(activity);
    }

    public static void onStart(Activity activity) {
        SdkManager.getInstance().onStart(activity);
        ComponentManager.getInstance().onStart(activity);
    }

    public static void onTrimMemory(int level) {
        SdkManager.getInstance().onTrimMemory(level);
    }

    public static void onDestroy(Activity activity) {
        SdkManager.getInstance().onDestroy(activity);
        ComponentManager.getInstance().onDestroy(activity);
    }

    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SdkManager.getInstance().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
        // Components receive the permission names and grant results in a Bundle under the same
        // request code.
        ComponentManager.getInstance().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 获取渠道的subChannel字段
     */
    public static String getSubChannel() {
        return SdkManager.getInstance().getSubChannel();
    }

    /**
     * 获取appId
     */
    public static String getAppId() {
        return SdkManager.getInstance().getAppId();
    }

    /**
     * 获取UniAppId
     */
    public static String getUniAppId() {
        return SdkManager.getInstance().getUniAppId();
    }

    /**
     * 获取设备标识，通过回调返回
     */
    public static void getUniDeviceId(Context context, UnionCallback<String> callback) {
        // The public name differs from the delegate: this calls SdkManager.getDeviceId, and the
        // value arrives only through the callback.
        SdkManager.getInstance().getDeviceId(context, callback);
    }

    /**
     * 获取platformId
     */
    public static String getPlatformId() {
        return SdkManager.getInstance().getPlatformId();
    }

    /**
     * 统计线上事件
     *
     * @param context   上下文
     * @param eventType 事件名
     * @param params    附加参数
     */
    public static void trackEvent(Context context, String eventType, Bundle params) {
        SdkManager.getInstance().trackEvent(context, eventType, params);
    }

    /**
     * 统计线上事件
     *
     * @param context   上下文
     * @param eventType 事件名
     * @param params    附加参数
     */
    @Deprecated
    public static void trackEventWithNd(Context context, String eventType, Bundle params) {
        SdkManager.getInstance().trackEventWithNd(context, eventType, params);
    }

    /**
     * 获取sdk版本号
     */
    public static String getSdkVersion() {
        return SdkManager.getInstance().getSdkVersion();
    }

    /**
     * 获取dsid
     */
    public static String getDsid() {
        // The dsid exposed here is SdkManager's session id.
        return SdkManager.getInstance().getSessionId();
    }

    /**
     * 上传角色信息（已废弃，不执行任何操作）
     *
     * @param context  上下文
     * @param type     角色信息类型
     * @param roleInfo 角色信息
     */
    @Deprecated
    public static void postRoleInfo(Context context, EventType type, UnionRoleInfo roleInfo) {
    }

    /**
     * 组件消息发送
     */
    public static <T> void sendMessage(Context context, String messageType, Bundle data, UnionCallback<T> callback) {
        // Goes through SdkManager, not straight to ComponentManager, so SdkManager decides how the
        // message is routed.
        SdkManager.getInstance().sendMessage(context, messageType, data, callback);
    }

    public static <T> void sendMessage(Context context, String messageType, Bundle data) {
        // Passes a null callback, so receivers must accept a missing callback.
        SdkManager.getInstance().sendMessage(context, messageType, data, null);
    }

    public static <T> void sendMessage(Context context, String messageType) {
        // Both data and callback are null here; receivers must handle a null Bundle.
        SdkManager.getInstance().sendMessage(context, messageType, null, null);
    }

    /**
     * 判断是否走了v3接口
     */
    public static boolean isV3Api() {
        // Public name differs from the delegate, which is SdkManager.isV3.
        return SdkManager.getInstance().isV3();
    }

    /**
     * sdk内的回调执行入口
     *
     * @param resultCode 结果码
     * @param data       数据
     */
    public static void executeUnionCallbackListener(Integer resultCode, String data) {
        // Passes an SDK result code and data string into SdkManager, which runs the matching
        // callback listener.
        SdkManager.getInstance().executeUnionCallbackListener(resultCode, data);
    }

    /**
     * Forwards an Intent describing an extra action, with an optional typed callback, to
     * SdkManager.
     */
    public static <T> void extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        SdkManager.getInstance().extraAction(context, intent, callback);
    }
}
