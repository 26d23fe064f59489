/*
 * Sits between the game and one channel implementation, which it loads by reflection the first
 * time it is needed and then delegates to. Most calls that report results run on the UI thread and
 * wrap the caller's callback, so the channel's message is copied across; many of them report a
 * missing channel as -2. The lifecycle forwarders act only after some other call has loaded the
 * channel. A static initialized flag, set by InitResultRunnable, gates login and switchAccount
 * under the V3 API.
 */
package com.nd.union.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.union.BaseSDK;
import com.nd.union.IGameSDK;
import com.nd.union.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionConfig;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.model.UnionConstant;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.request.UnionRequest;
import com.nd.union.request.UnionRequestV3;
import com.nd.union.request.UnionTokenManager;
import com.nd.union.util.LogUtils;
import com.nd.union.util.SdkPreferences;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.util.TransactionId;
import com.nd.tool.share.utils.FileUtils;

import org.json.JSONObject;

/**
 * sdk管理类，负责加载渠道实现，转发回调，管理初始化状态等
 */
public class SdkManager implements IGameSDK {
    /**
     * Package-private so InitResultRunnable can set it. It is true only after the latest init
     * finished with code 0, and login and switchAccount read it when the V3 API is in use.
     */
    static boolean initialized;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile SdkManager instance;
    /**
     * 最近一次login/switchAccount的回调
     */
    private UnionCallback<UnionUserInfo> loginCallback;

    /**
     * Kept so that init can apply it to a channel that was not yet loaded when setDebug ran.
     */
    private boolean debug;
    /**
     * Set after the first call to the channel's init, whatever its result. Later init calls skip
     * the channel and report code 0, which InitResultRunnable then records as initialized.
     */
    private boolean initCalled;

    /**
     * Returns the V3 session id, or an empty string when the V3 API is not in use.
     */
    public String getSessionId() {
        String sessionId = "";
        if (isV3()) {
            sessionId = UnionRequestV3.getUniSessionId();
        }
        return sessionId;
    }

    /**
     * Runs on the UI thread. With no channel, the caller's callback gets -2 directly; otherwise
     * the channel's code and result are passed on.
     */
    @Override
    public void charge(final Context context, final UnionPayInfo payParam, final UnionCallback<String> callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserInfo();

                IGameSDK sdk = getSdk(context);
                if (sdk == null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                    return;
                }
                // Copies the wrapper's message onto the caller's callback, since the channel sets
                // its message on the wrapper.
                UnionCallback<String> call = new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String result) {
                        if (callback !=  null) {
                            callback.setMessage(getMessage());
                            callback.callback(code ,result);
                        }
                    }
                };
                sdk.charge(context, payParam, call);
            }
        });
    }


    public boolean isV3() {
        return UnionRequest.isV3Api();
    }

    @Override
    public void executeUnionCallbackListener(int code, String result) {
        if (channelSdk != null) {
            channelSdk.executeUnionCallbackListener(code, result);
        }
    }

    /**
     * The wrapper logs the exit for analytics after every result, including the -2 reported when
     * no channel loads.
     */
    @Override
    public void exitGame(final Context context, final UnionCallback<Boolean> callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGameSDK sdk =  getSdk(context);
                UnionCallback<Boolean> call = new UnionCallback<Boolean>() {
                    @Override
                    public void callback(int code, Boolean result) {
                        if (callback !=  null) {
                            callback.setMessage(getMessage());
                            callback.callback(code ,result);
                        }
                        AnalyHelper.logOnExitGame(context, "{}");
                    }
                };
                if (sdk == null) {
                    call.setMessage("sdk channel implementation not found");
                    call.callback(-2, null);
                    return;
                }
                sdk.exitGame(context, call);
            }
        });
    }

    /**
     * Returns false at once; the result arrives later through the callback, from
     * ExtraActionRunnable on the UI thread.
     */
    @Override
    public <T> boolean extraAction(final Context context, final Intent intent, final UnionCallback<T> callback) {
        // The runnable loads the channel and wraps the callback only when it runs.
        ThreadUtils.runOnUiThread(new ExtraActionRunnable(this, intent, callback, context));
        return false;
    }

    /**
     * These getters read channelSdk without calling getSdk, so they return null (isDebug returns
     * false) until a channel is loaded.
     */
    @Override
    public String getAppId() {
        if (channelSdk != null) {
            return channelSdk.getAppId();
        }
        return null;
    }

    @Override
    public Context getContext() {
        if (channelSdk != null) {
            return channelSdk.getContext();
        }
        return null;
    }

    /**
     * The channel checks whether the account may log in (risk check), then gets or verifies its
     * union token.
     */
    @Override
    public void checkLoginAccess(Context context, UnionUserInfo userInfo, int code, boolean verifyToken, UnionCallback<UnionUserInfo> callback) {
        IGameSDK sdk = getSdk(context);
        if (sdk != null) {
            sdk.checkLoginAccess(context, userInfo, code, verifyToken, callback);
        }
    }

    /**
     * Returns the channel's wrapper around the caller's login callback, or null when no channel
     * loads.
     */
    @Override
    public UnionCallback<UnionUserInfo> getLoginSuccessListener(final Context context, final UnionCallback<UnionUserInfo> callback) {
        IGameSDK sdk = getSdk(context);
        if (sdk != null) {
            return sdk.getLoginSuccessListener(context, callback);
        }
        return null;
    }

    /**
     * Prefers the current user's login transaction id and returns it even when that field is null.
     * It falls back to the channel only when there is no user info.
     */
    @Override
    public String getLoginTransId() {
        UnionUserInfo info = getUserInfo();
        if (info != null) {
            return info.loginTransId;
        }
        if (channelSdk != null) {
            return channelSdk.getLoginTransId();
        }
        return null;
    }


    @Override
    public String getPlatformId() {
        if (channelSdk != null) {
            return channelSdk.getPlatformId();
        }
        return null;
    }

    @Override
    public String getSdkVersion() {
        if (channelSdk != null) {
            return channelSdk.getSdkVersion();
        }
        return null;
    }

    @Override
    public String getSubChannel() {
        if (channelSdk != null) {
            return channelSdk.getSubChannel();
        }
        return null;
    }

    @Override
    public String getUniAppId() {
        if (channelSdk != null) {
            return channelSdk.getUniAppId();
        }
        return null;
    }

    @Override
    public UnionUserInfo getUserInfo() {
        if (channelSdk != null) {
            return channelSdk.getUserInfo();
        }
        return null;
    }

    /**
     * The callback must be non-null. The context must be an Activity unless the channel config
     * turns the loading dialog off, because showing the dialog needs that cast.
     */
    @Override
    public void init(Context context, UnionCallback<Void> callback) {
        if (callback == null) {
            throw new RuntimeException("init callback should not be null");
        }
        boolean closeInitLoading = false;
        try {
            // Reads the channel config from assets; any read or parse error leaves
            // closeInitLoading false, so the loading dialog is shown.
            JSONObject jsonObject = new JSONObject(FileUtils.readAssets(context, UnionConstant.CHANNEL_CONFIG_FILE));
            //是否关闭初始化loading动画
            closeInitLoading = jsonObject.optBoolean("closeInitLoading", false);
        } catch (Exception e) {
        }
        // InitCallback moves the result to the UI thread, where the dialogs are hidden and
        // initialized is set.
        UnionCallback<Void> call = new InitCallback(this,  closeInitLoading, context, callback);
        if (!closeInitLoading) {
            DialogManager.showLoadingDialog((Activity) context);
        }
        IGameSDK sdk = getSdk(context);
        // Reporting through the wrapper still hides the loading dialog and sets initialized to
        // false.
        if (sdk == null) {
            call.setMessage("sdk channel implementation not found");
            call.callback(-2, null);
        } else if (initCalled) {
            call.callback(0, null);
        } else {
            // Debug is applied before the channel's own init runs.
            sdk.setDebug(debug);
            sdk.init(context, call);
            initCalled = true;
        }
        // Init is logged on every path, even when no channel loads.
        AnalyHelper.logInit(context, "{}");
    }

    @Override
    public boolean isDebug() {
        if (channelSdk != null) {
            return channelSdk.isDebug();
        }
        return false;
    }

    @Override
    public void login(final Context context, final UnionCallback<UnionUserInfo> callback) {
        // Example: before any channel is loaded, getPlatformId returns null, which never equals
        // the platform constant, so a login transaction id is generated.
        String platFormId = getPlatformId();
        //平台1090不生成登录transId
        if (!String.valueOf(BaseSDK.ND_PLATFORM).equals(platFormId)) {
            TransactionId.generateLoginTransId(context);
        }
        LogUtils.d("SDKManager login start!!!");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Under the V3 API, a login before a successful init fails with -2 and a localized
                // message, and no channel is loaded.
                if (UnionRequest.isV3Api() && !initialized) {
                    if (callback != null) {
                        callback.setMessage(context.getString(R.string.nd_union_login_error_uninited));
                        callback.callback(-2, null);
                    }
                    return;
                }
                IGameSDK sdk = getSdk(context);
                if (sdk == null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                    return;
                }
                // The mask dialog needs an Activity context.
                DialogManager.showMaskDialog((Activity) context);
                LogUtils.d("SDKManager login");
                // The channel receives its own wrapper around the caller's callback, not the
                // callback itself.
                UnionCallback<UnionUserInfo> call = getLoginSuccessListener(context, callback);
                sdk.login(context, call);
                loginCallback = callback;
                AnalyHelper.logLogin(context, "{}");
            }
        });
    }

    /**
     * Same as logout with no callback.
     */
    @Override
    public void logout(Context context) {
        logout(context, null);
    }

    /**
     * The channel gets the result first, then the dialog currently shown, if there is one.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (channelSdk != null) {
            channelSdk.onActivityResult(activity, requestCode, resultCode, data);
        }
        BaseDialog baseDialog = DialogManager.getCurrent();
        if (baseDialog != null) {
            baseDialog.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Loads the channel here so that it exists from application start and the later lifecycle
     * forwarders reach it.
     */
    @Override
    public void onAppAttachBaseContext(Context context) {
        getSdk(context);
        if (channelSdk != null) {
            channelSdk.onAppAttachBaseContext(context);
        }
    }

    /**
     * Loads the channel if needed before forwarding.
     */
    @Override
    public void onAppCreate(Context context) {
        IGameSDK sdk = getSdk(context);
        if (sdk != null) {
            sdk.onAppCreate(context);
        }
    }

    /**
     * This and the Activity and memory forwarders below read channelSdk directly, so they do
     * nothing until an earlier call has loaded the channel.
     */
    @Override
    public void onAppTerminate(Context context) {
        if (channelSdk != null) {
            channelSdk.onAppTerminate(context);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {

        if (channelSdk != null) {
            channelSdk.onBackPressed(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

        if (channelSdk != null) {
            channelSdk.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (channelSdk != null) {
            channelSdk.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (channelSdk != null) {
            channelSdk.onDestroy(activity);
        }
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (channelSdk != null) {
            return channelSdk.onKeyDown(activity, keyCode, event);
        }
        return false;
    }

    @Override
    public void onLowMemory() {

        if (channelSdk != null) {
            channelSdk.onLowMemory();
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (channelSdk != null) {
            channelSdk.onNewIntent(activity, intent);
        }

    }

    @Override
    public void onPause(Activity activity) {

        if (channelSdk != null) {
            channelSdk.onPause(activity);
        }
    }



    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (channelSdk != null) {
            channelSdk.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart(Activity activity) {

        if (channelSdk != null) {
            channelSdk.onRestart(activity);
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (channelSdk != null) {
            channelSdk.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (channelSdk != null) {
            channelSdk.onResume(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

        if (channelSdk != null) {
            channelSdk.onSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onStart(Activity activity) {

        if (channelSdk != null) {
            channelSdk.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {

        if (channelSdk != null) {
            channelSdk.onStop(activity);
        }
    }

    @Override
    public void onTrimMemory(int level) {

        if (channelSdk != null) {
            channelSdk.onTrimMemory(level);
        }
    }

    /**
     * Unlike charge, the wrapper copies the result code as well as the message.
     */
    @Override
    public <T> void sendMessage(final Context context, final String messageType, final Bundle data, final UnionCallback<T> callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionCallback<T> call = new UnionCallback<T>() {
                    @Override
                    public void callback(int code, T result) {
                        if (callback !=  null) {
                            callback.setResultCode(getResultCode());
                            callback.setMessage(getMessage());
                            callback.callback(code ,result);
                        }
                    }
                };
                IGameSDK sdk = getSdk(context);
                if (sdk == null) {
                    call.setMessage("sdk channel implementation not found");
                    call.callback(-2, null);
                    return;
                }
                sdk.sendMessage(context, messageType, data, call);
            }
        });
    }

    /**
     * Applied now when the channel is loaded; otherwise the first init applies it.
     */
    @Override
    public void setDebug(boolean debug) {
        this.debug= debug;
        if (channelSdk != null) {
            channelSdk.setDebug(debug);
        }
    }

    /**
     * Follows the same steps as login, except that a missing channel ends the call without
     * invoking the callback.
     */
    @Override
    public void switchAccount(final Context context, final UnionCallback<UnionUserInfo> callback) {
        String platFormId = getPlatformId();
        //平台1090不生成登录transId
        if (!String.valueOf(BaseSDK.ND_PLATFORM).equals(platFormId)) {
            TransactionId.generateLoginTransId(context);
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnionRequest.isV3Api() && !initialized) {
                    if (callback != null) {
                        callback.setMessage(context.getString(R.string.nd_union_login_error_uninited));
                        callback.callback(-2, null);
                    }
                    return;
                }

                IGameSDK sdk = getSdk(context);
                if (sdk != null) {
                    DialogManager.showMaskDialog((Activity) context);
                    UnionCallback<UnionUserInfo> call = getLoginSuccessListener(context, callback);
                    sdk.switchAccount(context, call);
                    loginCallback = callback;
                    AnalyHelper.logSwitchAccount(context, "{}");
                }
            }
        });
    }

    /**
     * Forwards only when a channel loads. Analytics then gets the current account id, or an empty
     * string when no user info is set.
     */
    @Override
    public void trackEvent(final Context context, final String eventName, final Bundle args) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGameSDK sdk = getSdk(context);
                if (sdk != null) {
                    sdk.trackEvent(context,eventName, args);
                    String accountId = getUserInfo() != null ? getUserInfo().accountId : "";
                    AnalyHelper.logTrackEvent(context, accountId, eventName, args);
                }
            }
        });

    }

    /**
     * Forwards to the channel only, with no analytics log.
     */
    @Override
    public void trackEventWithNd(final Context context, final String eventName, final Bundle args) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGameSDK sdk = getSdk(context);
                if (sdk != null) {
                    sdk.trackEventWithNd(context,eventName, args);
                }
            }
        });

    }
    /**
     * The union token is cleared even when no channel loads. The stored user info is cleared, and
     * the channel's logout called, only when a channel loads. The callback goes to the channel
     * unwrapped.
     */
    @Override
    public void logout(final Context context, final UnionCallback<String> callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionTokenManager.getInstance().clean();
                IGameSDK sdk = getSdk(context);
                if (sdk != null) {
                    SdkPreferences.setUnionUserInfo(context, null);
                    sdk.logout(context, callback);
                    AnalyHelper.logLogout(context, "{}");
                }
            }
        });
    }

    /**
     * Loads the channel if needed, then passes the union config to it.
     */
    @Override
    public void onAppCreate(Context context, UnionConfig unionConfig) {
        IGameSDK sdk = getSdk(context);
        if (sdk != null) {
            sdk.onAppCreate(context, unionConfig);
        }
    }

    /**
     * Loaded by getSdk and shared by every delegating method; it stays null until a load succeeds.
     */
    private IGameSDK channelSdk;

    /**
     * Loads the implementation class by name through the context's class loader, under a lock on
     * this manager. A failed load is printed and leaves channelSdk null, so the next call tries
     * again.
     */
    final IGameSDK getSdk(Context context) {
        if (channelSdk == null) {
            synchronized (this) {
                if (channelSdk == null) {
                    try {
                        Class<?> aClass = context.getClassLoader().loadClass(
                                "com.nd.union.impl.GameSDKImpl");
                        // Needs an accessible no-argument constructor; a class that is not an
                        // IGameSDK fails the cast, and the catch treats that as a failed load.
                        channelSdk = (IGameSDK) aClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return channelSdk;
    }

    /**
     * Creates the single manager on the first call, using double-checked locking.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get the manager.
     */
    private SdkManager() {
    }

    /**
     * Same flow as login, with the extra data passed on to the channel.
     */
    @Override
    public void login(final Context context, final Bundle data, final UnionCallback<UnionUserInfo> callback) {
        String platFormId = getPlatformId();
        //平台1090不生成登录transId
        if (!String.valueOf(BaseSDK.ND_PLATFORM).equals(platFormId)) {
            TransactionId.generateLoginTransId(context);
        }

        LogUtils.d("SDKManager login start!!!");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (UnionRequest.isV3Api() && !initialized) {
                    if (callback != null) {
                        callback.setMessage(context.getString(R.string.nd_union_login_error_uninited));
                        callback.callback(-2, null);
                    }
                    return;
                }
                IGameSDK sdk = getSdk(context);
                if (sdk == null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                    return;
                }
                DialogManager.showMaskDialog((Activity) context);
                LogUtils.d("SDKManager login");
                UnionCallback<UnionUserInfo> call = getLoginSuccessListener(context, callback);
                sdk.login(context, data, call);
                loginCallback = callback;
                AnalyHelper.logLogin(context, "{}");
            }
        });
    }

    /**
     * Reports code 0 with whatever id the device library returns; a null callback is ignored.
     */
    public void getDeviceId(Context context, final UnionCallback<String> callback) {
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.callback(0, result);
                }
            }
        });
    }
}
