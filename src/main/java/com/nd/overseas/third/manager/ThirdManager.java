/*
 * Static entry point the app calls to initialise third-party login, sharing and extra actions, and
 * to forward Activity callbacks to them. init loads the configuration once and passes each section
 * to its manager. Every other method just delegates to the matching singleton, so calls made
 * before init find no handlers and end in error callbacks or no-ops. Lifecycle callbacks reach
 * only the login and share managers, while activity results also go to ExtraManager.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.overseas.third.extra.ExtraCallback;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.mode.ConfigLoader;
import com.nd.overseas.third.mode.ManagerConfig;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;

import java.util.Set;

/**
 * 第三方sdk处理对外接口
 */
public class ThirdManager {

    public static void init(Context applicationContext) {

        // A null config leaves all three managers uninitialised; once a manager holds handlers, it
        // ignores repeated init calls.
        ManagerConfig managerConfig = ConfigLoader.load(applicationContext);
        if (managerConfig == null) {
            return;
        }
        
        // Login and share handlers receive the application context for their own init.
        ThirdLoginManager.getInstance().init(applicationContext, managerConfig.getLoginSettings());
        ThirdShareManager.getInstance().init(applicationContext, managerConfig.getShareSettings());
        ExtraManager.getInstance().init(managerConfig.getExtraConfigs());
    }
    
    public static Set<LoginConfig> getLoginConfigs(){
        // Returns the live key set of the login handler map, or null before init; pass one of
        // these instances to login.
        return ThirdLoginManager.getInstance().getLoginConfigs();
    }

    /**
     * 生命周期回调，在activity的 onStart方法中调用
     */
    public static void onStart(Activity activity) {
        ThirdLoginManager.getInstance().notifyStart(activity);
        ThirdShareManager.getInstance().notifyStart(activity);
    }

    /**
     * 生命周期回调，在activity的 onStop方法中调用
     */
    public static void onStop(Activity activity) {
        ThirdLoginManager.getInstance().notifyStop(activity);
        ThirdShareManager.getInstance().notifyStop(activity);
    }

    /**
     * 生命周期回调，在activity的onResume方法中调用
     */
    public static void onResume(Activity activity) {
        ThirdLoginManager.getInstance().notifyResume(activity);
        ThirdShareManager.getInstance().notifyResume(activity);
    }

    /**
     * 第三方登录
     * @param loginConfig   登录平台具体配置
     * @param loginCallback 登录回调
     */
    public static void login(Activity activity, LoginConfig loginConfig, ThirdLoginCallback loginCallback) {
        // Reports error -10001 through the callback if loginConfig is not one of the stored
        // instances.
        ThirdLoginManager.getInstance().login(activity, loginConfig, loginCallback);
    }
    
    public static LoginConfig getLoginConfig(Platform platform){
        // Null when no handler for that platform loaded.
        return ThirdLoginManager.getInstance().findConfig(platform);
    }

    /**
     * 注销
     */
    public static void logout() {
        // Calls logout on every loaded login handler, whichever one was used to sign in.
        ThirdLoginManager.getInstance().logoutAll();
    }

    /**
     * 分享文本
     */
    public static void shareText(Activity activity, Share share, String text, ThirdShareCallback shareCallback){
        // Unconfigured share targets report -10003 through the callback.
        ThirdShareManager.getInstance().shareText(activity, share, text, shareCallback);
    }

    /**
     * 分享链接
     * @param share         目标平台
     * @param title         标题
     * @param description   分享的文本信息
     * @param imageURI      分享缩略图uri
     * @param URL           web链接
     * @param shareCallback 回调
     */
    public static void shareUrl(Activity activity, Share share, String title, String description, Uri imageURI, String URL, ThirdShareCallback shareCallback) {
        ThirdShareManager.getInstance().shareUrl(activity, share, title, description, imageURI, URL, shareCallback);
    }

    /**
     * 分享图片
     * @param share         目标平台
     * @param imageURI      图片uri
     * @param shareCallback 回调
     */
    public static void shareImage(Activity activity, Share share, Uri imageURI, ThirdShareCallback shareCallback) {
        ThirdShareManager.getInstance().shareImage(activity, share, imageURI, shareCallback);
    }


    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Forwarded to all three managers in turn; none stops the others.
        ThirdLoginManager.getInstance().notifyActivityResult(activity, requestCode, resultCode, data);
        ThirdShareManager.getInstance().notifyActivityResult(activity, requestCode, resultCode, data);
        ExtraManager.getInstance().dispatchActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * 生命周期回调，在activity的 onPause方法中调用
     */
    public static void onPause(Activity activity) {
        ThirdLoginManager.getInstance().notifyPause(activity);
        ThirdShareManager.getInstance().notifyPause(activity);
    }

    public static void handleExtra(final Activity activity, final Intent intent, ExtraCallback callback){
        // callback must be non-null; it gets -1 when no extra action handles the intent.
        ExtraManager.getInstance().handleExtra(activity, intent, callback);
    }
}
