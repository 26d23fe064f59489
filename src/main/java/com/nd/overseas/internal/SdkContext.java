package com.nd.overseas.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.request.act.LogoutAct;
import com.nd.overseas.request.entity.AccountStatus;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SdkCallbackListener;
import com.nd.overseas.sdk.SilenceGuestLoginResult;
import com.nd.overseas.third.manager.ThirdManager;

import java.util.Locale;

/**
 * The SDK's state: the app's config, the logged-in user and its session, and the game's
 * listener.
 */
public class SdkContext {

    private static SdkContext instance;

    private NdAppInfo appInfo;
    private final ServerConfig serverConfig = new ServerConfig();
    private final OrderInfo orderInfo = new OrderInfo();
    private NdUserInfo userInfo;
    private String sessionId;
    private AccountStatus bindInfo;
    private GameParam gameParam;
    private SilenceGuestLoginResult silenceGuestLoginResult;
    private SdkCallbackListener sdkCallbackListener;

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    public void init(Context context, NdAppInfo appInfo) {
        this.appInfo = appInfo;
        this.gameParam = new GameParam(appInfo.getAppId(), null, null, null);
        ModuleInit.getInstance().init(context.getApplicationContext(), appInfo);
    }

    /**
     * The app's config; null before init. getSdkConfig, getAppInfo, getLoginConfig and
     * getGlobalSetting return the same object.
     */
    public NdAppInfo getConfig() {
        return appInfo;
    }

    public NdAppInfo getSdkConfig() {
        return appInfo;
    }

    public NdAppInfo getAppInfo() {
        return appInfo;
    }

    public NdAppInfo getLoginConfig() {
        return appInfo;
    }

    public NdAppInfo getGlobalSetting() {
        return appInfo;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public NdUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The user's session becomes the one requests carry; null logs the user out of this device.
     */
    public void setUserInfo(NdUserInfo userInfo) {
        this.userInfo = userInfo;
        this.sessionId = userInfo != null ? userInfo.getSessionId() : null;
        this.bindInfo = null;
    }

    public boolean isGuestLogin() {
        return userInfo != null && userInfo.isGuest();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        if (userInfo != null) {
            userInfo.setSessionId(sessionId);
        }
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public GameParam getGameParam() {
        return gameParam;
    }

    /**
     * The account's e-mail binding as the server last reported it; null until asked.
     */
    public AccountStatus getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(AccountStatus bindInfo) {
        this.bindInfo = bindInfo;
    }

    /**
     * The locale of a tag such as "zh-TW" or "zh_TW". With fallback, an empty or unknown tag gives
     * the device's locale.
     */
    public Locale getLocale(String tag, boolean fallback) {
        Locale locale = TextUtils.isEmpty(tag) ? Locale.ROOT : Locale.forLanguageTag(tag.replace('_', '-'));
        if (fallback && TextUtils.isEmpty(locale.getLanguage())) {
            return Locale.getDefault();
        }
        return locale;
    }

    public Locale parseLocale(String tag, boolean fallback) {
        return getLocale(tag, fallback);
    }

    public SilenceGuestLoginResult getSilenceGuestLoginResult() {
        return silenceGuestLoginResult;
    }

    public void setSilenceGuestLoginResult(SilenceGuestLoginResult result) {
        this.silenceGuestLoginResult = result;
    }

    public SdkCallbackListener getSdkCallbackListener() {
        return sdkCallbackListener;
    }

    public void setSdkCallbackListener(SdkCallbackListener listener) {
        this.sdkCallbackListener = listener;
    }

    /**
     * The server refused the session: the user is logged out here and the game is told.
     */
    public void onSessionInvalid() {
        setUserInfo(null);
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onSessionInvalid();
        }
    }

    /**
     * Ends the session on the server and on this device. The game hears onLogout, except when the
     * logout is the first step of a switch of account. In token-login mode the server's new
     * session is kept for the next login.
     */
    public void logout(Activity activity, final boolean isSwitch, final NdCallbackListener<Void> callback) {
        new LogoutAct(activity, new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String newSessionId) {
                ThirdManager.logout();
                String keptSession = appInfo != null && appInfo.isSupportTokenLogin() ? sessionId : null;
                setUserInfo(null);
                sessionId = keptSession;
                if (!isSwitch && sdkCallbackListener != null) {
                    sdkCallbackListener.onLogout();
                }
                if (callback != null) {
                    callback.setResult(getResult());
                    callback.callback(code, null);
                }
            }
        }).start();
    }
}
