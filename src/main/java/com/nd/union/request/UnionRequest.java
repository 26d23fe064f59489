/*
 * Static entry point for the SDK's server calls, choosing per call between the UnionRequestV3 and
 * UnionRequestV1 implementations. setServerHost loads ChannelConfig.json into the cached
 * initParams, replaces production hosts with configured ones and records whether the config fixes
 * the V3 switch. loadConfig, doInitDeviceTokenV3 and the V1 token path read initParams directly,
 * so they need setServerHost to have run. The shared isV3 flag, set by setIsV3Api and loadConfig,
 * steers most routing methods, and the host getters switch to inner or sandbox hosts while mDebug
 * is on. Device token init runs from initDeviceToken through DeviceTokenCallback,
 * DeviceTokenRunnable and DeviceTokenUploadCallback back to the caller.
 */
package com.nd.union.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.nd.device.ConfigUtils;
import com.nd.device.NdDeviceUtils;
import com.nd.net.data.IDataPoolHandleImpl;
import com.nd.net.utils.NetWorkUtils;
import com.nd.union.IGameSDK;
import com.nd.union.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.config.AppConfig;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionStateCode;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.DesHelper;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.LogUtils;
import com.nd.device.Md5Utils;
import com.nd.union.util.RSAHelper;
import com.game.ndsupersdk.StringUtils;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.tool.share.utils.FileUtils;
import com.nd.union.view.UnionToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionRequest {

    /**
     * Keys looked up in the channel config JSON; DeviceTokenCallback reads deviceTokenAction from
     * its own parse of the same file.
     */
    private static final String CONFIG_KEY_DEVICE_TOKEN_ACTION = "deviceTokenAction";
    private static final String CONFIG_KEY_GET_UNION_TOKEN = "isGetUnionToken";
    private static final String CONFIG_KEY_IS_V3 = "isV3";
    private static final String CONFIG_KEY_SHOW_RETRY_DIALOG = "isShowRetryDialog";
    /**
     * Asset read by setServerHost, which caches the parse, and by initDeviceToken, which parses it
     * again on each call.
     */
    protected static final String CHANNEL_CONFIG_FILE = "ChannelConfig.json";

    /**
     * The only token action with special handling: getTokenBusinessId maps it to the PARTNER_CODE
     * meta-data and getTokenSource to 2, while any other action gets "" and 0.
     */
    private static final String ACTION_GET_TD_DEVICE_TOKEN = "getTDDeviceToken";

    //sandbox
    private static final String SANDBOX_API_HOST_NEW = "https://sdk.test-inner.example";
    private static final String SANDBOX_API_HOST = "https://sdk.test-inner.example";
    private static final String SANDBOX_API_HOST_V3 = "https://sdk.test-inner.example";
    private static final String SANDBOX_PAY_API_HOST_V3 = "https://sdk.test-inner.example";
    /**
     * GM hosts have no inner override, so in debug mode getGmApiHost and getGmTimeApiHost return
     * these sandbox values.
     */
    private static final String SANDBOX_GM_API_HOST = "https://gmapi.test-inner.example";
    private static final String SANDBOX_GM_TIME_API_HOST = "https://gmapi.test-inner.example";

    //config keys
    private static final String INIT_KEY_UNION_API_HOST_NEW = "union_api_host_new";
    private static final String INIT_KEY_UNION_API_HOST = "union_api_host";
    private static final String INIT_KEY_UNION_API_HOST_V3 = "union_api_host_v3";
    private static final String INIT_KEY_UNION_PAY_API_HOST_V3 = "union_pay_api_host_v3";
    /**
     * The _inner keys fill the PRODUCT_*_INNER fields, which replace the sandbox hosts only while
     * debug is on; GM hosts have no such key.
     */
    private static final String INIT_KEY_UNION_API_HOST_NEW_INNER = "union_api_host_new_inner";
    private static final String INIT_KEY_UNION_API_HOST_INNER = "union_api_host_inner";
    private static final String INIT_KEY_UNION_API_HOST_V3_INNER = "union_api_host_v3_inner";
    private static final String INIT_KEY_UNION_PAY_API_HOST_V3_INNER = "union_pay_api_host_v3_inner";
    private static final String INIT_KEY_GM_API_HOST = "gm_api_host";
    private static final String INIT_KEY_GM_TIME_API_HOST = "gm_time_api_host";
    private static final String INIT_KEY_DEBUG = "debug";

    //product
    private static String PRODUCT_API_HOST_NEW = "https://sdk.example";
    /**
     * Not final because setServerHost overwrites each one when the matching config key is
     * non-empty.
     */
    private static String PRODUCT_API_HOST = "https://sdk-legacy.example";
    private static String PRODUCT_PAY_API_HOST_V3 = "https://sdk-pay.example";
    private static String PRODUCT_API_HOST_V3 = "https://sdk.example";
    /**
     * The ${channel} text stays literally in place unless gm_api_host replaces the whole value.
     */
    private static String PRODUCT_GM_API_HOST = "https://gmapi-${channel}.example";
    private static String PRODUCT_GM_TIME_API_HOST = "https://gmapi-${channel}-key.example";
    /**
     * Empty means not configured; while these stay empty, the debug-mode getters fall back to the
     * sandbox host.
     */
    private static String PRODUCT_API_HOST_INNER = "";
    private static String PRODUCT_API_HOST_V3_INNER = "";
    private static String PRODUCT_PAY_API_HOST_V3_INNER = "";
    private static String PRODUCT_API_HOST_NEW_INNER = "";

    private static final String GET_UNION_TOKEN_URL = "/Token/Verify.html";

    /**
     * Package-private so the device token classes can branch on it; written by setIsV3Api and
     * loadConfig.
     */
    static boolean isV3;
    /**
     * Assigned by setServerHost and consulted on every host getter call, so hosts follow the
     * latest value.
     */
    private static boolean mDebug = false;//测试(true)/正式(false)环境标示
    private static boolean isUserOKHttp = true;
    private static boolean xMdShadow = false;
    private static boolean isUploadTraceroute = false;//是否上传所有的request耗时及情况
    /**
     * Cleared by the first logged request in uploadLogRequestTime and never set again.
     */
    private static boolean isFirstReq = true;

    /**
     * Both set by setServerHost from the isV3 config key; setIsV3Api prefers isV3Switch over its
     * argument only when isExistV3Config is true.
     */
    private static boolean isExistV3Config = false;
    private static boolean isV3Switch = false;

    private static Handler mHandler;

    /**
     * Null until setServerHost parses the channel config; then reused for the life of the process.
     */
    private static JSONObject initParams = null;

    /**
     * Ignores the debug flag, unlike getApiHost.
     */
    public static String getProductApiHost() {
        return PRODUCT_API_HOST;
    }

    /**
     * In debug mode a configured union_api_host_inner wins; without it the sandbox host is used.
     * In release mode the result is PRODUCT_API_HOST, which union_api_host may have replaced.
     * getNewApiHost, getApiHostV3 and getPayApiHostV3 follow the same rule with their own fields.
     */
    public static String getApiHost() {
        if (mDebug) {
            return TextUtils.isEmpty(PRODUCT_API_HOST_INNER) ? SANDBOX_API_HOST : PRODUCT_API_HOST_INNER;
        }
        return PRODUCT_API_HOST;
    }

    public static String getNewApiHost() {
        if (mDebug) {
            return TextUtils.isEmpty(PRODUCT_API_HOST_NEW_INNER) ? SANDBOX_API_HOST_NEW : PRODUCT_API_HOST_NEW_INNER;
        }
        return PRODUCT_API_HOST_NEW;
    }

    public static String getApiHostV3() {
        if (mDebug) {
            return TextUtils.isEmpty(PRODUCT_API_HOST_V3_INNER) ? SANDBOX_API_HOST_V3 : PRODUCT_API_HOST_V3_INNER;
        }
        return PRODUCT_API_HOST_V3;
    }

    public static String getPayApiHostV3() {
        if (mDebug) {
            return TextUtils.isEmpty(PRODUCT_PAY_API_HOST_V3_INNER) ? SANDBOX_PAY_API_HOST_V3 : PRODUCT_PAY_API_HOST_V3_INNER;
        }
        return PRODUCT_PAY_API_HOST_V3;
    }

    public static String getGmApiHost() {
        if (mDebug) {
            return SANDBOX_GM_API_HOST;
        }
        return PRODUCT_GM_API_HOST;
    }

    public static String getGmTimeApiHost() {
        if (mDebug) {
            return SANDBOX_GM_TIME_API_HOST;
        }
        return PRODUCT_GM_TIME_API_HOST;
    }

    /**
     * 是否使用OkHttp请求
     */
    public static boolean isUserOKHttp() {
        return isUserOKHttp;
    }

    public static void setUserOKHttp(boolean isUserOKHttp) {
        UnionRequest.isUserOKHttp = isUserOKHttp;
    }

    public static boolean getMdShadow() {
        return xMdShadow;
    }

    public static void setMdShadow(boolean xMdShadow) {
        UnionRequest.xMdShadow = xMdShadow;
    }

    public static boolean isV3Api() {
        return isV3;
    }

    /**
     * The argument decides unless the config has an isV3 key and a uni app id is set; then the
     * config value wins. For example, config isV3=false plus an app id gives false even for
     * isCheckSwitch true. With no key, or with an empty app id, isCheckSwitch is used as is.
     */
    public static void setIsV3Api(boolean isCheckSwitch) {
        if (!isExistV3Config || TextUtils.isEmpty(UnionGameSDK.getUniAppId())) {
            isV3 = isCheckSwitch;
            return;
        }
        isV3 = isV3Switch;
    }

    public static boolean isUploadTraceroute() {
        return isUploadTraceroute;
    }

    //是否上传所有请求的耗时信息和traceroute等信息
    public static void setUploadTraceroute(boolean isEnable) {
        isUploadTraceroute = isEnable;
    }

    /**
     * Both ids come from UnionRequestV3 whatever isV3 holds.
     */
    public static String getUnionDeviceId() {
        return UnionRequestV3.getUnionDeviceId();
    }

    public static String getDeviceIdentifier() {
        return UnionRequestV3.getDeviceIdentifier();
    }

    /**
     * The session id comes from whichever API version is active now.
     */
    public static String getUniSessionId() {
        if (isV3) {
            return UnionRequestV3.getUniSessionId();
        } else {
            return UnionRequestV1.getUniSessionId();
        }
    }

    /**
     * The file is parsed only on the first call; later calls reuse initParams and only reapply
     * hosts, the debug flag and the V3 switch.
     */
    public static void setServerHost(Context context, boolean isDebug) {
        if (initParams == null) {
            try {
                initParams = new JSONObject(FileUtils.readAssets(context, CHANNEL_CONFIG_FILE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mDebug = isDebug;
        String hostUrlNew = initParams.optString(INIT_KEY_UNION_API_HOST_NEW, "");
        String hostUrlOld = initParams.optString(INIT_KEY_UNION_API_HOST, "");
        String hostUrlV3 = initParams.optString(INIT_KEY_UNION_API_HOST_V3, "");
        String hostUrlPayV3 = initParams.optString(INIT_KEY_UNION_PAY_API_HOST_V3, "");

        String hostUrlNewInner = initParams.optString(INIT_KEY_UNION_API_HOST_NEW_INNER, "");
        String hostUrlOldInner = initParams.optString(INIT_KEY_UNION_API_HOST_INNER, "");
        String hostUrlV3Inner = initParams.optString(INIT_KEY_UNION_API_HOST_V3_INNER, "");
        String hostPayUrlV3Inner = initParams.optString(INIT_KEY_UNION_PAY_API_HOST_V3_INNER, "");

        String gmHostUrl = initParams.optString(INIT_KEY_GM_API_HOST, "");
        String gmTimeHostUrl = initParams.optString(INIT_KEY_GM_TIME_API_HOST, "");
        if (!TextUtils.isEmpty(hostUrlOld)) {
            if (!hostUrlOld.startsWith("http://") && !hostUrlOld.startsWith("https://")) {
                hostUrlOld = "https://" + hostUrlOld;
            }
            PRODUCT_API_HOST = hostUrlOld;
        }
        if (!TextUtils.isEmpty(hostUrlNew)) {
            if (!hostUrlNew.startsWith("http://") && !hostUrlNew.startsWith("https://")) {
                hostUrlNew = "https://" + hostUrlNew;
            }
            PRODUCT_API_HOST_NEW = hostUrlNew;
        }

        if (!TextUtils.isEmpty(hostUrlV3)) {
            if (!hostUrlV3.startsWith("http://") && !hostUrlV3.startsWith("https://")) {
                hostUrlV3 = "https://" + hostUrlV3;
            }
            PRODUCT_API_HOST_V3 = hostUrlV3;
        }
        if (!TextUtils.isEmpty(hostUrlPayV3)) {
            if (!hostUrlPayV3.startsWith("http://") && !hostUrlPayV3.startsWith("https://")) {
                hostUrlPayV3 = "https://" + hostUrlPayV3;
            }
            PRODUCT_PAY_API_HOST_V3 = hostUrlPayV3;
        }

        // Inner and GM hosts go through formatDomainUrl and change only when the key is non-empty,
        // so a later call without the key keeps the earlier value.
        if (!TextUtils.isEmpty(hostUrlOldInner)) {
            PRODUCT_API_HOST_INNER = formatDomainUrl(hostUrlOldInner);
        }

        if (!TextUtils.isEmpty(hostUrlNewInner)) {
            PRODUCT_API_HOST_NEW_INNER = formatDomainUrl(hostUrlNewInner);
        }

        if (!TextUtils.isEmpty(hostUrlV3Inner)) {
            PRODUCT_API_HOST_V3_INNER = formatDomainUrl(hostUrlV3Inner);
        }

        if (!TextUtils.isEmpty(hostPayUrlV3Inner)) {
            PRODUCT_PAY_API_HOST_V3_INNER = formatDomainUrl(hostPayUrlV3Inner);
        }

        if (!TextUtils.isEmpty(gmHostUrl)) {
            PRODUCT_GM_API_HOST = formatDomainUrl(gmHostUrl);
        }

        if (!TextUtils.isEmpty(gmTimeHostUrl)) {
            PRODUCT_GM_TIME_API_HOST = formatDomainUrl(gmTimeHostUrl);
        }
        // Key presence is tested rather than the value, so an explicit isV3=false still counts as
        // a config override in setIsV3Api.
        if (initParams.has(CONFIG_KEY_IS_V3)) {
            isExistV3Config = true;
            isV3Switch = initParams.optBoolean(CONFIG_KEY_IS_V3, false);
        } else {
            isExistV3Config = false;
            isV3Switch = false;
        }

    }

    /**
     * 格式化API域名
     */
    private static String formatDomainUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return "https://" + url;
            }
            return url;
        }
        return "";
    }

    /**
     * A non-empty uni app id turns isV3 on, overriding setIsV3Api; nothing here turns it off.
     * Without V3 the callback gets code 0, null data and an empty message at once. initParams must
     * already hold the config, because it is read here without a null check.
     */
    public static void loadConfig(Context context, final UnionCallback<String> callback) {
        String uniAppId = ChannelConfigManager.getInstance().getUniAppId(context, mDebug);
        // The retry dialog defaults to shown when the config has no isShowRetryDialog key.
        boolean isShowRetryDialog = initParams.optBoolean(CONFIG_KEY_SHOW_RETRY_DIALOG, true);
        if (!TextUtils.isEmpty(uniAppId)) {
            isV3 = true;
        }
        if (isV3) {
            UnionRequestV3.loadConfig(context, isShowRetryDialog, callback);
        } else {
            callback.setMessage("");
            callback.callback(0, null);
        }
    }

    /**
     * code, data and message are the init result to deliver after the token step; they travel
     * inside DeviceTokenCallback. The config is parsed again here rather than taken from
     * initParams.
     */
    public static void initDeviceToken(final Context context, IGameSDK sdk, final UnionCallback<Void> callback, int code, Void data, String message) {
        try {
            JSONObject config = new JSONObject(FileUtils.readAssets(context, CHANNEL_CONFIG_FILE));
            NdDeviceUtils.getUnionDeviceId(context, new DeviceTokenCallback(config, context, sdk, code, data, message, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the caller's original init code, data and message are forwarded. On failure the
     * upload's own code and message replace them, so a failed V3 token upload makes init fail,
     * unlike the V1 path, which always forwards the init result.
     */
    static void doInitDeviceTokenV3(Context context, String deviceId, String action, String token, IGameSDK sdk, final int initCode, final Void data, final String message, final UnionCallback<Void> resultCallback) {
        boolean isShowRetryDialog = initParams.optBoolean(CONFIG_KEY_SHOW_RETRY_DIALOG, true);
        LogUtils.d("init request start!!!");
        UnionRequestV3.initDeviceToken(context, deviceId, action, token, isShowRetryDialog, new UnionCallback<String>() {
            @Override
            public void callback(int code, String result) {
                // The loading dialog is hidden before either outcome reaches the caller.
                DialogManager.hideLoadingDialog();
                if (code == 0) {
                    LogUtils.d("init request success!!!");
                    AnalyHelper.logUploadDeviceTokenSuccess(context, result);
                    if (resultCallback != null) {
                        resultCallback.setMessage(message);
                        resultCallback.callback(initCode, data);
                    }
                } else {
                    AnalyHelper.logUploadDeviceTokenFail(context, code, getMessage());
                    if (resultCallback != null) {
                        resultCallback.setMessage(getMessage());
                        resultCallback.callback(code, data);
                    }
                }
            }
        });
    }

    /**
     * action must not be null, because a switch on a null String throws NullPointerException; the
     * config lookup in DeviceTokenCallback uses optString with a "" default, so it never yields
     * null.
     */
    static String getTokenBusinessId(Context context, String action) {
        switch (action) {
            case ACTION_GET_TD_DEVICE_TOKEN:
                return ConfigUtils.getMetaData(context, "PARTNER_CODE");
            default:
                return "";
        }
    }

    /**
     * The source number is passed to UnionRequestV1.initDeviceToken along with the token.
     */
    static int getTokenSource(String action) {
        switch (action) {
            case ACTION_GET_TD_DEVICE_TOKEN:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * In V3 mode the server result only decides the log entry and the code, result code and
     * message passed on; the data given to callback is always userInfo.token, not the server
     * reply. Outside V3 no request is made, and code 0 returns the same token. userInfo must not
     * be null.
     */
    public static void verifyUnionToken(final Context context, final UnionUserInfo userInfo, final UnionCallback<String> callback) {
        if (isV3) {
            AnalyHelper.logVerifyUnionToken(context, userInfo.accountId);
            UnionRequestV3.verifyUnionToken(context, userInfo, new UnionCallback<String>() {
                @Override
                public void callback(int code, String data) {
                    if (code == 0) {
                        AnalyHelper.logVerifyUnionTokenSuccess(context, userInfo.accountId, data);
                    } else {
                        // Failure detail is logged as resultCode#message, for example
                        // "1002#expired" for that result code and message.
                        AnalyHelper.logVerifyUnionTokenFail(context, userInfo.accountId, code, getResultCode() + "#" + getMessage());
                    }
                    callback.setResultCode(getResultCode());
                    callback.setMessage(getMessage());
                    callback.callback(code, userInfo.token);
                }
            });
        } else {
            callback.setMessage("");
            callback.callback(0, userInfo.token);
        }
    }

    /**
     * For logging, success means non-empty data, whatever the code is; code and data pass through
     * unchanged. In V1 mode isGetUnionToken, which defaults to true, decides whether the server is
     * asked; when it is false the existing token returns with code 0.
     */
    public static void requestUnionToken(final Context context, final UnionUserInfo userInfo, IGameSDK sdk, final UnionCallback<String> callback) {
        if (isV3) {
            AnalyHelper.logGetUnionToken(context, userInfo.accountId);
            UnionRequestV3.requestUnionToken(context, userInfo, new UnionCallback<String>() {
                @Override
                public void callback(int code, String data) {
                    if (!TextUtils.isEmpty(data)) {
                        AnalyHelper.logGetUnionTokenSuccess(context, userInfo.accountId, data);
                    } else {
                        AnalyHelper.logGetUnionTokenFail(context, userInfo.accountId, code, getResultCode() + "#" + getMessage());
                    }
                    callback.setResultCode(getResultCode());
                    callback.setMessage(getMessage());
                    callback.callback(code, data);
                }
            });
        } else {
            boolean isGetUnionToken = initParams.optBoolean(CONFIG_KEY_GET_UNION_TOKEN, true);
            if (isGetUnionToken) {
                // 是否调用Token/verify接口？
                AnalyHelper.logGetUnionToken(context, userInfo.accountId);
                UnionRequestV1.requestUnionToken(context, userInfo, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        if (!TextUtils.isEmpty(data)) {
                            AnalyHelper.logGetUnionTokenSuccess(context, userInfo.accountId, data);
                        } else {
                            AnalyHelper.logGetUnionTokenFail(context, userInfo.accountId, code, getResultCode() + "#" + getMessage());
                        }
                        callback.setResultCode(getResultCode());
                        callback.setMessage(getMessage());
                        callback.callback(code, data);
                    }
                });
            } else {
                callback.setMessage("");
                callback.callback(0, userInfo.token);
            }
        }

    }

    /**
     * A null callback makes this a no-op, and a null user yields -9 with "" and no message set.
     * Otherwise UnionTokenManager checks the current token. On failure its message is shown as a
     * toast and also passed on; on success only code 0 and the result go through.
     */
    public static void getUnionToken(final Context context, final UnionUserInfo userInfo, final UnionCallback<String> resultCallback) {
        if (resultCallback == null) {
            return;
        }
        if (userInfo == null) {
            resultCallback.callback(-9, "");
            return;
        }

        UnionTokenManager.getInstance().checkToken(context, userInfo, userInfo.token,
                new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String result) {
                        if (code == 0) {
                            resultCallback.callback(0, result);
                        } else {
                            UnionToast.showToast(context, getMessage());
                            resultCallback.setMessage(getMessage());
                            resultCallback.callback(code, result);
                        }
                    }
                }
        );
    }

    /**
     * Only the V3 API serves this; otherwise a non-null callback gets -2 with "".
     */
    public static void getCustomerCenterData(final Context context, final UnionUserInfo userInfo, final Intent intent,
                                             final UnionCallback<String> callback) {
        if (isV3Api()) {
            UnionRequestV3.getCustomerCenterData(context, userInfo, intent, callback);
        } else {
            if (callback != null) {
                callback.callback(-2, "");
            }
        }
    }

    public static void getCustomerCenterDataWithoutLogin(final Context context,
                                                         final UnionCallback<String> callback) {
        if (isV3Api()) {
            UnionRequestV3.getCustomerCenterDataWithoutLogin(context, callback);
        } else {
            if (callback != null) {
                callback.callback(-2, "");
            }
        }
    }

    /**
     * Signing values and role fields come from the intent extras. The wrapper turns every reply
     * into a JSON string: data is parsed as an object (unparseable data becomes {}), then extra
     * and isApiV3 are added. For example, V1 data "abc" gives an object holding only extra and
     * isApiV3 "0"; a null extra removes that key, since JSONObject.put with null drops it.
     */
    public static void getOneTimeToken(final Context context, Intent oneTimeTokenInfo, final UnionUserInfo userInfo, final UnionCallback<String> resultCallback) {
        final String asAccountId = oneTimeTokenInfo.getStringExtra("asAccountId");
        String accountSign = oneTimeTokenInfo.getStringExtra("accountSign");
        String gameSign = oneTimeTokenInfo.getStringExtra("gameSign");
        final String extra = oneTimeTokenInfo.getStringExtra("extra");
        UnionRoleInfo unionRoleInfo = new UnionRoleInfo();
        unionRoleInfo.roleId = oneTimeTokenInfo.getStringExtra("roleId");
        unionRoleInfo.roleName = oneTimeTokenInfo.getStringExtra("roleName");
        unionRoleInfo.serverId = oneTimeTokenInfo.getStringExtra("serverId");
        unionRoleInfo.serverName = oneTimeTokenInfo.getStringExtra("serverName");
        final UnionCallback<String> callback = new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if (resultCallback != null) {
                    resultCallback.setMessage(getMessage());
                }
                JSONObject result = null;
                try {
                    result = new JSONObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    result = new JSONObject();
                }
                try {
                    result.put("extra", extra);
                    result.put("isApiV3", isV3Api() ? "1" : "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCallback != null) {
                    resultCallback.callback(code, result.toString());
                }
            }
        };
        // A null user still goes through the wrapper, so the caller receives -9 with a JSON string
        // rather than "".
        if (userInfo == null) {
            callback.setMessage("");
            callback.callback(-9, "");
            return;
        }
        if (isV3Api()) {
            // zoneId is filled only for the V3 request.
            unionRoleInfo.zoneId = oneTimeTokenInfo.getStringExtra("zoneId");
            UnionRequestV3.getOneTimeToken(context, asAccountId, accountSign, gameSign, userInfo, unionRoleInfo, callback);
        } else {
            UnionRequestV1.getOneTimeToken(context, asAccountId, accountSign, gameSign, userInfo, unionRoleInfo, callback);
        }
    }

    /**
     * Signs the fields, serialises them with the sign to JSON, DES-encrypts that and posts it as
     * the single form field info. Success needs both transport code 0 and a JSON code of 1; then a
     * non-zero riskyResult gives LOGIN_FAILED_HAVE_RISKY and 0 gives 0. Every other outcome gives
     * -2. resultCallback must not be null.
     */
    public static void loginLimit(String riskCheckServer, String platformId, String appId, String uin, String unionDeviceId, final UnionCallback<String> resultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("platformId", platformId);
        params.put("appId", appId);
        params.put("osType", "2");
        params.put("uniqueIdentifier", unionDeviceId);
        params.put("accountId", uin);
        params.put("isRemote", "false");
        // The sign is computed before it is put into the map, so it covers the six fields above
        // but not itself.
        params.put("sign", RSAHelper.encipher(Md5Utils.getMD5(StringUtils.getSignParam(params,true))));
        String info = new JSONObject(params).toString();
        // The same map is reused for the outer form body, so it is cleared to leave only info.
        params.clear();
        try {
            params.put("info", DesHelper.encrypt(info, new String(DesHelper.des_key)));
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.setMessage(UnionGameSDK.getContext().getString(R.string.nd_union_net_error));
            resultCallback.callback(-2, "");
            return;
        }
        postAsync(riskCheckServer, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                String message = "";
                if (code == 0) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        int returnCode = jObj.optInt("code");
                        // msg falls back to the raw reply, so the -2 path below always carries
                        // some text.
                        message = jObj.optString("msg", data);
                        if (returnCode == 1) { //成功
                            JSONObject jsonObject = jObj.getJSONObject("data");
                            int riskyResult = jsonObject.optInt("riskyResult");
                            if (riskyResult != 0) {
                                resultCallback.callback(UnionStateCode.LOGIN_FAILED_HAVE_RISKY, "");
                            } else {
                                resultCallback.callback(0, "");
                            }
                        } else {
                            resultCallback.setMessage(message);
                            resultCallback.callback(-2, message);
                        }
                    } catch (Exception e) {
                        // The message becomes the generic network error, while data carries msg if
                        // it was read before the exception, else "".
                        e.printStackTrace();
                        resultCallback.setMessage(UnionGameSDK.getContext().getString(R.string.nd_union_net_error));
                        resultCallback.callback(-2, message);
                    }
                } else {
                    resultCallback.setMessage(data);
                    resultCallback.callback(-2, data);
                }
            }
        });
    }

    /**
     * Posts DES-encrypted, URL-encoded purchase data as the form field Info. Result "0" gives code
     * 0 with ItemType as text, defaulting to "0". Any other outcome gives -2 with the pay-fail
     * message, and data is the server Msg, the exception message or the raw reply.
     */
    @Deprecated
    public static void pushOrder(final Context context, String notifyUrl, String appId, String purchaseData, String dataSignature, final UnionCallback<String> resultCallback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("PurchaseData", purchaseData);
        parameters.put("DataSignature", dataSignature);
        parameters.put("AppId", appId);
        Map<String, String> params = new HashMap<>();
        try {
            String info = new JSONObject(parameters).toString();
            byte[] infoBytes = EncryptTool.DesEncrypt(info);
            params.put("Info", URLEncoder.encode(new String(infoBytes), "UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        postAsync(notifyUrl, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                LogUtils.d("pushOrder->data=" + data);
                if (code == 0) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        String result = obj.optString("Result");
                        if ("0".equals(result)) {
                            int itemType = obj.optInt("ItemType", 0);
                            resultCallback.callback(code, String.valueOf(itemType));
                            return;
                        } else {
                            data = obj.optString("Msg", data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        data = e.getMessage();
                    }
                }
                resultCallback.setMessage(context.getString(R.string.nd_union_error_pay_fail));
                resultCallback.callback(-2, data);
            }
        });
    }

    /**
     * The route depends on whether a uni app id is set, not on isV3; without one a non-null
     * callback gets -2 with "".
     */
    public static void getOSSToken(final Context context, final UnionCallback<String> resultCallback) {
        if (!TextUtils.isEmpty(UnionGameSDK.getUniAppId())) {
            UnionRequestV3.getOSSToken(context, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.callback(-2, "");
            }
        }
    }

    /**
     * V3 ordering is used when either the API flag or AppConfig's order flag is on, so V1 ordering
     * needs both off.
     */
    public static void createOrder(Context context, String appId, String version, int amount, UnionPayInfo payInfo, UnionUserInfo userInfo, JSONObject extra, String gmUrl, final UnionCallback<UnionOrderInfo> callback) {
        if (isV3 || AppConfig.isOrderV3()) {
            UnionRequestV3.createOrder(context, payInfo, userInfo, extra, callback);
        } else {
            UnionRequestV1.createOrder(context, appId, version, amount, payInfo, userInfo, extra, gmUrl, callback);
        }
    }

    /**
     * 上报各个请求的耗时信息
     */
    public static synchronized void uploadLogRequestTime(int requestId, final String url) {
        // The trace is looked up by request id on the calling thread, then logged and removed on
        // the UI thread.
        final String traceId = String.valueOf(requestId);
        final JSONObject trace = NetWorkUtils.transformToTraceJSON(IDataPoolHandleImpl.getInstance().getNetworkTraceModel(traceId));
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The read and clear of isFirstReq happen together under the class lock, so only
                // one logged request can see it true. It is cleared even while upload is off, so
                // turning upload on later flags no request.
                synchronized (UnionRequest.class) {
                    //仅首个请求在开启时附带traceroute
                    boolean isFirstRequest = isFirstReq && isUploadTraceroute;
                    AnalyHelper.logRequestTimeMore(UnionGameSDK.getContext(), url, isFirstRequest, trace);
                    IDataPoolHandleImpl.getInstance().removeNetworkTraceModel(traceId);//移除不需要计算的时间记录
                    isFirstReq = false;
                }
            }
        });
    }

    /**
     * Transport is chosen by overload, not by isV3: the JSON posts and both GETs go to
     * UnionRequestV3, while the map post and string post go to UnionRequestV1.
     */
    public static void postAsync(String url, JSONObject json, UnionCallback<String> callback) {
        UnionRequestV3.postAsync(url, json, callback);
    }

    public static void getAsync(String url, Map<String, String> params, UnionCallback<String> callback) {
        UnionRequestV3.getAsync(url, params, callback);
    }

    public static void postSync(String url, JSONObject json, UnionCallback<String> callback) {
        UnionRequestV3.postSync(url, json, callback);
    }

    /**
     * This map overload uses UnionRequestV1 transport; loginLimit and pushOrder send their form
     * fields through it.
     */
    public static void postAsync(String url, Map<String, String> params, UnionCallback<String> callback) {
        UnionRequestV1.postAsync(url, params, callback);
    }

    public static void postSync(String url, String json, UnionCallback<String> callback) {
        UnionRequestV1.postSync(url, json, callback);
    }

    public static void getSync(String url, Map<String, String> params, UnionCallback<String> callback) {
        UnionRequestV3.getSync(url, params, callback);
    }

}
