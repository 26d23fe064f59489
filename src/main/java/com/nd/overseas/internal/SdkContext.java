package com.nd.overseas.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.request.act.LogoutAct;
import com.nd.overseas.request.act.TokenRefreshAct;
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
    private static final String SESSION_PREFS = "nd_overseas_session";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";

    private Context appContext;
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
        this.appContext = context.getApplicationContext();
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
     * The user's session becomes the one requests carry; null logs the user out of this device,
     * and forgets the user kept for a free login.
     */
    public void setUserInfo(NdUserInfo userInfo) {
        this.userInfo = userInfo;
        this.sessionId = userInfo != null ? userInfo.getSessionId() : null;
        this.bindInfo = null;
        if (userInfo == null && appContext != null) {
            appContext.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * Keeps the logged-in user and the token that refreshes its session, for the free login of a
     * later start.
     */
    public void saveLogin(String token) {
        appContext.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, new Gson().toJson(userInfo)).putString(KEY_TOKEN, token).apply();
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
     * Ends the session on the server and on this device; isSwitch when it begins a switch of
     * account. The caller knows of the logout, so the game hears no onLogout: that tells of a
     * logout the player made in the SDK's screens (LoginReporter). In token-login mode the
     * server's new session is kept for the next login.
     */
    public void logout(Activity activity, final boolean isSwitch, final NdCallbackListener<Void> callback) {
        new LogoutAct(activity, new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String newSessionId) {
                ThirdManager.logout();
                String keptSession = appInfo != null && appInfo.isSupportTokenLogin() ? sessionId : null;
                setUserInfo(null);
                sessionId = keptSession;
                if (callback != null) {
                    callback.setResult(getResult());
                    callback.callback(code, null);
                }
            }
        }).start();
    }

    /**
     * Opens the login screens.
     */
    public void login(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        LoginDialogHelper.showLogin(activity, false, callback);
    }

    /**
     * Logs in without a screen as the user kept from the last login (isCacheLogin), and has the
     * server refresh its session, which the game hears through onSessionIdRefresh. With no user
     * kept the login screens open.
     */
    public void freeLogin(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        SharedPreferences prefs = activity.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        NdUserInfo cached = new Gson().fromJson(prefs.getString(KEY_USER, "null"), NdUserInfo.class);
        if (cached == null || TextUtils.isEmpty(token)) {
            login(activity, callback);
            return;
        }
        AnalyticsHelper.customEvent(activity, "ndsdk_call_cache_login", "调用缓存登录", "", "登录");
        cached.setCacheLogin(true);
        setUserInfo(cached);
        callback.callback(0, cached);
        new TokenRefreshAct(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                if (sdkCallbackListener != null) {
                    sdkCallbackListener.onSessionIdRefresh(code == 0);
                }
            }
        }).request(cached.getSessionId(), token);
    }

    /**
     * Logs the user out and opens the login screens. The caller hears how the switch ends, so the
     * game hears no onSwitch or onLogout: those tell of a switch the player makes in the user
     * center (UserCenterPresenter).
     */
    public void switchAccount(final Activity activity, final NdCallbackListener<NdUserInfo> callback) {
        logout(activity, true, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                login(activity, callback);
            }
        });
    }
}
