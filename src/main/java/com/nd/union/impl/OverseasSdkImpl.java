/*
 * Starts third-party components once, reads channel settings into request and token state, and
 * runs SDK initialization as a chain of asynchronous callbacks. init first loads the server
 * config, then the device token, then the subclass's initPlatformSdk, and finally reports to the
 * game's callback. When the shadow flag is set, it first shows a warning that blocks that report.
 * The invitation code is fetched either alongside or after that chain, depending on the platform
 * id, and its arrival starts analytics. Redeem-code exchange goes through extraAction, which gets
 * a device id, signs the request and posts it.
 */
package com.nd.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.DeviceCallback;
import com.nd.device.Md5Utils;
import com.nd.device.NdDeviceUtils;
import com.nd.union.BaseSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionConfig;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionStateCode;
import com.nd.union.request.UnionRequest;
import com.nd.union.request.UnionTokenManager;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.ExtraActionManager;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.SdkPreferences;
import com.game.ndsupersdk.StringUtils;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.util.UnionLanguageManager;
import com.nd.union.util.UnionTool;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.LoadingDialog;
import com.nd.union.view.UnionToast;
import com.nd.union.view.callback.AlertCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class OverseasSdkImpl extends BaseSDK {

    /**
     * Read from the channel config key depNdSdk during init; it is false when the key is absent.
     */
    protected boolean depNdSdk;

    /**
     * Guards initThirdPartySdks so its work runs once per instance, whether init or onAppCreate
     * calls it first.
     */
    private boolean initialized = false;

    /**
     * Set only by onAppCreate(Context, UnionConfig); it stays null otherwise, and then the
     * third-party and analytics bundles carry no values from it.
     */
    private UnionConfig config;

    /**
     * The flag is set before any work and the method is synchronized, so repeated or concurrent
     * calls do nothing after the first. Because it runs once, config must already be set on that
     * first call for the Appsflyer and Adjust keys to reach the bundle.
     */
    private synchronized void initThirdPartySdks(Context ctx) {
        if (initialized) return;
        initialized = true;
        ExtraActionManager.init(ctx);
        runDeviceTokenAction(ctx);
        Bundle bundle = new Bundle();
        if (config != null) {
            bundle.putString("appsflyerKey", config.getAppsflyerKey());
            bundle.putString("appsflyerUserId", config.getAppsflyerUserId());
            bundle.putString("adjustAppToken", config.getAdjustAppToken());
        }
        // The same bundle goes to all three init messages; with a null config it is empty.
        sendMessage(ctx, "initAppsflyer", bundle, null);
        sendMessage(ctx, "initAdjust", bundle, null);
        sendMessage(ctx, "initBugly", bundle, null);
    }

    /**
     * Sends the configured action only when deviceTokenAction is non-empty and the TD device
     * component class is present; the result is ignored.
     */
    private void runDeviceTokenAction(Context ctx) {
        String action = ChannelConfigManager.getInstance().optString(ctx, "deviceTokenAction", "");
        if (!TextUtils.isEmpty(action) && UnionTool.isExistClass("com.nd.union.component.tddevice.TDDeviceComponent")) {
            sendMessage(ctx, action, new Bundle(), new UnionCallback<String>() {
                @Override
                public void callback(int code, String s) {
                }
            });
        }
    }

    /**
     * Filled by init from the channel config; uniAppId depends on the debug flag settled there.
     */
    protected String uniAppId;
    protected String chargeAppId;
    protected boolean mdShadow;
    protected boolean useOkHttp;
    protected boolean uploadTraceroute;

    @Override
    public final void init(final Context ctx, final UnionCallback<Void> callback) {
        // Stored before anything can fail, so the context is set even when init reports an error.
        mContext = ctx;
        JSONObject json = null;
        try {
            if (!initialized) initThirdPartySdks(ctx);
            json = ChannelConfigManager.getInstance().getJson(ctx);
            // A debug flag that is already true is kept; otherwise the config decides. It must be
            // settled before the app id, server host and preferences that depend on it are chosen.
            if (!debug) {
                setDebug(ChannelConfigManager.getInstance().readDebug(ctx));
            }
            uniAppId = ChannelConfigManager.getInstance().getUniAppId(ctx, debug);
            chargeAppId = ChannelConfigManager.getInstance().optString(ctx, getChargeAppIdKey());
            depNdSdk = ChannelConfigManager.getInstance().optBoolean(ctx, "depNdSdk", false);
            UnionRequest.setServerHost(ctx, debug);
            SdkPreferences.setDebug(ctx, debug);
            // When absent, isLoginAccessEnable defaults to true and closeLoginLoading to false.
            isLoginAccessEnable = ChannelConfigManager.getInstance().optBoolean(ctx, "loginAccessEnable", true);
            closeLoginLoading = ChannelConfigManager.getInstance().optBoolean(ctx, "closeLoginLoading", false);
            mdShadow = ChannelConfigManager.getInstance().optBoolean(ctx, "x-md-shadow", false);
            UnionRequest.setMdShadow(mdShadow);
            useOkHttp = ChannelConfigManager.getInstance().optBoolean(ctx, "isOkHttp", true);
            UnionRequest.setUserOKHttp(useOkHttp);
            uploadTraceroute = ChannelConfigManager.getInstance().optBoolean(ctx, "isUploadTraceroute", true);
            UnionRequest.setUploadTraceroute(uploadTraceroute);
            // A missing tokenExpireTime passes 0 to the token manager.
            int timeExpireTime = ChannelConfigManager.getInstance().optInt(ctx, "tokenExpireTime", 0);
            UnionTokenManager.getInstance().init(timeExpireTime);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (json == null) {
                msg = "ChannelConfig.json is not configured or has a format problem, please check!";
            }
            LogUtils.w(msg);
            callback.setMessage(msg);
            callback.callback(-3, null);
            return;
        }
        // Final step of the chain; it copies its own message onto the game's callback before each
        // result, so the game always sees the latest message.
        final UnionCallback<Void> cb = new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void aVoid) {
                if (callback != null) {
                    // 每次返回时优先设置message
                    callback.setMessage(getMessage());
                }
                // With the shadow flag, the result is held back until the user confirms the
                // warning dialog.
                if (mdShadow) {
                    showShadowWarning(ctx, callback, code, aVoid);
                } else {
                    if (callback != null) {
                        callback.callback(code, aVoid);
                    }
                    // For the 2K platform the invitation code is fetched only after init has been
                    // reported; other platforms start it earlier, right after loadConfig is
                    // issued.
                    if (getPlatformId() != null && getPlatformId().equals(String.valueOf(PLATFORM_2K))) {
                        fetchInvitationCode(ctx);
                    }
                }
            }
        };
        // 请求服务器获取接入配置信息
        LogUtils.d("loadConfig start!!!");
        final JSONObject loadedJson = json;
        // Step one: on code 0 the device token is initialised next; any other code ends init with
        // that code and the request's message.
        UnionRequest.loadConfig(ctx, new UnionCallback<String>() {

            @Override
            public void callback(int code, String data) {
                Log.d("hwsdk", "loadConfig->code=" + code + ", data=" + data);
                if (code == 0) {
                    LogUtils.d("loadConfig success!!!");
                    startDeviceTokenInit(ctx, loadedJson, cb);
                } else {
                    cb.setMessage(getMessage());
                    cb.callback(code, null);
                }
            }
        });
        // Runs without waiting for loadConfig's result; a null platform id fetches no invitation
        // code here or later.
        if (getPlatformId() != null && !getPlatformId().equals(String.valueOf(PLATFORM_2K))) {
            fetchInvitationCode(ctx);
        }
        // Called right after the request is issued, so subclasses may get the local config JSON
        // before loadConfig has reported back.
        onConfigLoaded(ctx, json);
    }

    /**
     * Both branches do the same after confirmation: deliver the held result, then fetch the
     * invitation code for 2K. The ND platform shows its dialog through the show_alert_dialog
     * message, whose result code is ignored; other platforms use the local AlertDialog.
     */
    private void showShadowWarning(final Context ctx, final UnionCallback<Void> callback, final int code, final Void aVoid) {
        final String warning = "该包配置了影子链路标识，只能用作内部测试使用！";
        if (String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "警告");
            bundle.putString("content", warning);
            bundle.putString("confirmText", "确认");
            UnionGameSDK.sendMessage(ctx, "show_alert_dialog", bundle, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String ret) {
                    if (callback != null) {
                        callback.callback(code, aVoid);
                    }
                    if (getPlatformId() != null && getPlatformId().equals(String.valueOf(PLATFORM_2K))) {
                        fetchInvitationCode(ctx);
                    }
                }
            });
        } else {
            new AlertDialog(ctx, "警告", warning, "确认", new AlertCallback() {
                @Override
                public void confirm() {
                    if (callback != null) {
                        callback.callback(code, aVoid);
                    }
                    if (getPlatformId() != null && getPlatformId().equals(String.valueOf(PLATFORM_2K))) {
                        fetchInvitationCode(ctx);
                    }
                }

                @Override
                public boolean closable() {
                    return true;
                }
            }).show();
        }
    }

    protected abstract void onConfigLoaded(Context ctx, JSONObject configJson);

    public abstract String getChargeAppIdKey();

    /**
     * Step two: DeviceTokenCallback receives the token result and moves on to platform init.
     */
    private void startDeviceTokenInit(final Context ctx, final JSONObject configJson, UnionCallback<Void> callback) {
        UnionRequest.initDeviceToken(ctx, this,
                new DeviceTokenCallback(this, ctx, configJson, callback),
                0, null, "success");
    }

    @Override
    protected String getNewApiHost() {
        return UnionRequest.getNewApiHost();
    }

    /**
     * 获取公共推广码的时候可能为空，这个时候本地使用空值
     */
    private void fetchInvitationCode(Context ctx) {
        // Without the deep link component, the code is taken as empty and analytics start at once
        // on the calling thread.
        if (UnionTool.isExistClass("com.nd.union.component.deeplink.DeepLinkComponent")) {
            UnionGameSDK.sendMessage(ctx, "getInvitationCode", null, new InvitationCodeCallback(this, ctx));
        } else {
            invitationCode = "";
            initAnalytics(ctx);
        }
    }

    /**
     * 由每个渠道实现自己的初始化逻辑
     */
    protected abstract void initPlatformSdk(Context context, JSONObject config, UnionCallback<String> callback);

    /**
     * The device token result code is ignored, so platform init runs whether or not the token step
     * succeeded.
     */
    class DeviceTokenCallback extends UnionCallback<Void> {

        final JSONObject object;
        final UnionCallback callback;
        final Context context;
        final OverseasSdkImpl impl;

        DeviceTokenCallback(OverseasSdkImpl impl, Context context, JSONObject object, UnionCallback callback) {
            this.impl = impl;
            this.context = context;
            this.object = object;
            this.callback = callback;
        }

        @Override
        public void callback(int code, Void aVoid) {
            Log.d("hwsdk", "initDeviceToken->code=" + code);

            //渠道SDK初始化
            initPlatformSdk(context, object, new PlatformInitCallback(this));
        }


        class PlatformInitCallback extends UnionCallback<String> {

            final DeviceTokenCallback deviceCallback;

            PlatformInitCallback(DeviceTokenCallback deviceCallback) {
                this.deviceCallback = deviceCallback;
            }

            /**
             * On success, passes the app id and charge platform to the FCM component before
             * reporting. In every case the platform's message and code are forwarded to the
             * wrapped callback, always with null data.
             */
            @Override
            public void callback(int code, String msg) {
                Log.d("hwsdk", "initPlatformSdk->code=" + code + ",msg=" + msg);
                if (code == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("appId", deviceCallback.impl.getAppId());
                    bundle.putInt("platformId", deviceCallback.impl.getChargePlatform());
                    deviceCallback.impl.sendMessage(context, "setFcmParam", bundle, null);
                }
                deviceCallback.callback.setMessage(msg);
                deviceCallback.callback.callback(code, null);
            }
        }
    }

    protected abstract void onInvitationCode(String invitationCode);

    @Override
    public abstract String getAppId();

    @Override
    protected String getApiHost() {
        return UnionRequest.getApiHost();
    }

    @Override
    protected String getApiHostV3() {
        return UnionRequest.getApiHostV3();
    }

    @Override
    protected String getChargeAppId() {
        return chargeAppId;
    }

    /**
     * Same literal as getSdkVersion and the sdkVersion sent in initAnalytics; changing one means
     * changing all three.
     */
    @Override
    public final String getPlatformSdkVersion(Context context) {
        return "3.2.0.240925.240925";
    }

    @Override
    public String getSdkVersion() {
        return "3.2.0.240925.240925";
    }

    /**
     * 是否实名标识
     */
    @Override
    protected int getRealNameStatus() {
        return 0;
    }

    /**
     * Also sent as platformId in setFcmParam and in the redeem request.
     */
    @Override
    protected int getChargePlatform() {
        return 1090;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void exitGame(Context ctx, UnionCallback<Boolean> callback) {
        // Always reports success with false; the callback must not be null.
        callback.callback(UnionStateCode.SUCCESS, false);
    }

    @Override
    public void onAppCreate(Context applicationContext) {
        LogUtils.d("BaseOverseasSDKImpl onAppCreate");
        // May run before init; whichever runs first does the one-time setup.
        initThirdPartySdks(applicationContext);
    }

    @Override
    public void onAppCreate(Context applicationContext, UnionConfig unionConfig) {
        LogUtils.d("BaseOverseasSDKImpl onAppCreate config");
        // Must be set before initThirdPartySdks first runs. If the other overload or init ran
        // earlier, the Appsflyer and Adjust keys are not sent, though initAnalytics still reads
        // the analytics fields.
        config = unionConfig;
        initThirdPartySdks(applicationContext);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onResume(Activity activity) {
        if (activity == null) return;
        // Language refresh is skipped for the ND platform, which is the id getPlatformId returns
        // unless a subclass overrides it.
        if (!String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
            UnionLanguageManager.getInstance().updateLanguage(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (!String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
            // Uses the stored context, not the activity passed in.
            UnionLanguageManager.getInstance().updateLanguage(getContext());
        }
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public String getPlatformId() {
        // This id decides the dialog path, whether language is refreshed, and when the invitation
        // code is fetched.
        return String.valueOf(ND_PLATFORM);
    }

    @Override
    protected void platformPostRoleInfo(Context context, String event, UnionRoleInfo roleInfo) {
        // 不上报角色信息
    }

    @Override
    public String getUniAppId() {
        return uniAppId;
    }

    /**
     * Null until the deep link component answers or is found missing; it may then be empty or
     * null.
     */
    String invitationCode;

   class InvitationCodeCallback extends UnionCallback<String> {
       final OverseasSdkImpl impl;
       final Context context;
        InvitationCodeCallback(OverseasSdkImpl impl, Context context) {
            this.impl = impl;
            this.context = context;
        }
        @Override
        public void callback(int code, String s) {
            // The result code is ignored; the string, possibly null, is handed to the UI thread,
            // where the field is set and analytics start.
            ThreadUtils.runOnUiThread(new InvitationCodeRunnable(this, s));
        }

       class InvitationCodeRunnable implements Runnable {

           final String code;
           final InvitationCodeCallback callback;

           InvitationCodeRunnable(InvitationCodeCallback callback, String code) {
               this.callback = callback;
               this.code = code;
           }

           @Override
           public void run() {
               // Written before onInvitationCode and initAnalytics run, since buildExtraJson
               // includes the code only when it is non-empty.
               callback.impl.invitationCode = code;
               callback.impl.onInvitationCode(invitationCode);
               AnalyHelper.setInvitationCode(invitationCode);
               callback.impl.initAnalytics(context);
           }
       }
    }

    /**
     * Each of the four analytics ids is added only when config exists and that value is non-empty.
     */
    private void initAnalytics(final Context ctx) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("debug", debug);
        bundle.putBoolean("overseas", true);
        bundle.putString("sdkVersion", "3.2.0.240925.240925");
        if (config != null) {
            if (!TextUtils.isEmpty(config.getNdAnaAppId())) {
                bundle.putString("ndAnaAppId", config.getNdAnaAppId());
            }
            if (!TextUtils.isEmpty(config.getNdAnaAppKey())) {
                bundle.putString("ndAnaAppKey", config.getNdAnaAppKey());
            }
            if (!TextUtils.isEmpty(config.getNdAnaChannel())) {
                bundle.putString("ndAnaChannel", config.getNdAnaChannel());
            }
            if (!TextUtils.isEmpty(config.getNdAnaAdChannel())) {
                bundle.putString("ndAnaAdChannel", config.getNdAnaAdChannel());
            }
        }
        bundle.putString("extra", buildExtraJson());
        sendMessage(ctx, "initNdAnalytics", bundle, null);
    }

    /**
     * Produces JSON with platformId and, only when non-empty, invitationCode; a put failure is
     * printed and the partial object is still returned.
     */
    protected String buildExtraJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("platformId", getPlatformId());
            if (!TextUtils.isEmpty(invitationCode)) {
                object.put("invitationCode", invitationCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public <T> boolean extraAction(Context ctx, Intent intent, UnionCallback<T> callback) {
        // The base class gets the first chance. Only when it declines is REDEEN_EXCHANGE handled
        // here, with the callback cast to a String result. Any other action returns false.
        if (!super.extraAction(ctx, intent, callback)) {
            if ("REDEEN_EXCHANGE".equals(intent.getAction())) {
                redeemExchangeCode(ctx, intent, (UnionCallback<String>) callback);
                return true;
            }
            return false;
        }
        return true;
    }

    class RedeemDeviceCallback implements DeviceCallback {

        final Context context;
        final Intent intent;
        final UnionCallback callback;
        private final String userId;
        final OverseasSdkImpl impl;

        RedeemDeviceCallback(OverseasSdkImpl impl, Intent intent, String userId, Context context, UnionCallback callback) {
            this.impl = impl;
            this.intent = intent;
            this.userId = userId;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onResult(String deviceId) {
            String wareType = intent.getStringExtra("wareType");
            String customData = intent.getStringExtra("customData");
            String serverId = intent.getStringExtra("serverId");
            Map<String, String> postValues = new HashMap<>();
            postValues.put("appId", impl.getAppId());
            postValues.put("platformId", String.valueOf(impl.getChargePlatform()));
            postValues.put("accountId", userId);
            postValues.put("serverId", serverId);
            postValues.put("deviceCode", deviceId);
            postValues.put("osType", String.valueOf(2));
            postValues.put("wareType", wareType);
            postValues.put("customData", customData);
            String language = String.valueOf(LanguageCodeMapper.toNdLanguageId(
                    UnionLanguageManager.getInstance().getNdLanguage(context)));
            LogUtils.d("redeenExchange language:" + language);
            postValues.put("language", language);
            String sign = RSAHelper.encipher(Md5Utils.getMD5(StringUtils.getSignParam(postValues, true)));
            postValues.put("sign", sign);
            // The user can cancel the loading dialog; the result callback dismisses it whatever
            // the outcome.
            LoadingDialog dialog = new LoadingDialog.Builder(context).setCancelable(true).setCancelOutside(true).create();
            dialog.show();
            impl.postAsyncInfo(context, "/jsdk/redeen/exchange", true, postValues, new RedeemResultCallback(this, dialog));
        }


        class RedeemResultCallback extends UnionCallback<Void> {
            final RedeemDeviceCallback redeemCallback;
            final LoadingDialog dialog;

            RedeemResultCallback(RedeemDeviceCallback redeemCallback, LoadingDialog dialog) {
                this.redeemCallback = redeemCallback;
                this.dialog = dialog;
            }

            @Override
            public void callback(int code, Void aVoid) {
                if (code == 0) {
                    redeemCallback.callback.callback(0, null);
                } else {
                    Bundle extra = new Bundle();
                    extra.putString("error", "兑换码验证发奖失败\n" + "code:" + code + "#msg:" + getMessage());
                    extra.putString("category", "");
                    extra.putString("userId", redeemCallback.userId);
                    redeemCallback.impl.sendMessage(redeemCallback.context, "onException", extra, null);
                    redeemCallback.callback.callback(-2, getMessage());
                }
                UnionToast.showToast(redeemCallback.context, getMessage());
                dialog.dismiss();
            }
        }
    }

    private void redeemExchangeCode(final Context ctx, final Intent intent, final UnionCallback<String> callback) {
        // When no user info is held, the request is sent with an empty account id.
        String userId = "";
        if (userInfo != null) {
            userId = userInfo.accountId;
        }
        NdDeviceUtils.getUnionDeviceId(ctx, new RedeemDeviceCallback(this, intent, userId, ctx, callback));
    }

}
