/*
 * Adapts the union game SDK interface onto NdOverseasSdk. It extends OverseasSdkImpl and turns
 * union calls for login, payment, account switching, user center, log upload and extra intent
 * actions into NdOverseasSdk calls, then maps the Nd result codes back to union codes. Startup
 * runs through onConfigLoaded, which registers an SdkCallbackListener, may first check for an
 * emulator, and finally calls initSdk, whose result gates both platformLogin overloads. The
 * inherited userInfo field is the shared state: login, switch and user-center results rebuild it
 * from NdUserInfo, and logout or session events clear it. Bind and verify results that carry an
 * activity receipt go through fetchActivityDetail and createActivityOrder, two signed POST
 * requests whose outcome picks the final callback code.
 */
package com.nd.union.impl.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.Md5Utils;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SdkCallbackListener;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.gamesdk.impl.R;
import com.nd.union.impl.OverseasSdkImpl;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionStateCode;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.request.UnionRequest;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.SdkPreferences;
import com.game.ndsupersdk.StringUtils;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.util.UnionTool;
import com.nd.union.view.LoadingDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state below is filled by onConfigLoaded and initSdk. Until initSdk finishes, sdkInitialized
 * stays false and both login overloads refuse to start.
 */
public class GameSDKDelegate extends OverseasSdkImpl {
    /**
     * Nd app id read from the "ndAppId" config key in initSdk. getAppId returns it only when the
     * current union user belongs to ND_PLATFORM.
     */
    private String ndAppId;
    /**
     * Game-supplied listener set through the SET_UNION_CALLBACK_LISTENER action. The
     * SdkCallbackListener, switchAccount and handleSessionInvalid push event codes such as 1002,
     * 1005 and 1007 to it, and each push is skipped while it is null.
     */
    private UnionCallback<String> eventCallback;
    /**
     * Context captured in onConfigLoaded. onLoginCancel casts it to Activity, and
     * handleSessionInvalid starts the re-login with it, so those paths need an Activity context
     * here.
     */
    private Context appContext;
    /**
     * Holds the result of NdOverseasSdk.init from initSdk. Both platformLogin overloads answer -8
     * while it is false, including the time while onConfigLoaded waits for the emulator check.
     */
    private boolean sdkInitialized;
    /**
     * One-shot flag for onUploadLogRequestTime. It starts true and is cleared on the first
     * request-time report.
     */
    private boolean traceRoutePending = true;
    /**
     * Copied from the "hideNdLoginUi" config key in initSdk and also handed to NdAppInfo. When it
     * is true, switchAccount never opens the Nd switch UI.
     */
    private boolean hideNdLoginUi;


    /**
     * A non-empty productList accepts the request with no further check. Otherwise productId must
     * be non-empty, and price and count must both be below Integer.MAX_VALUE. Example: empty
     * productList, productId "p1", price 99 and count 1 pass; the same request with an empty
     * productId fails. A null payInfo always fails.
     */
    @Override
    protected boolean checkPayInfo(UnionPayInfo payInfo) {
        if (payInfo != null) {
            if (TextUtils.isEmpty(payInfo.productList)) {
                return !TextUtils.isEmpty(payInfo.productId) && payInfo.price < Integer.MAX_VALUE && payInfo.count < Integer.MAX_VALUE;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The base class gets the intent first, and this switch runs only when the base returns false.
     * Unknown actions go straight to doNdExtraAction; this includes SHOW_ALERT_DIALOG built by
     * interceptMessages. A ClassCastException thrown while dispatching is reported as -6. The
     * method returns true on every path, so callers always see the intent as handled.
     */
    @Override
    public <T> boolean extraAction(Context context, Intent intent, final UnionCallback<T> callback) {
        if (!super.extraAction(context, intent, callback)) {
            try {
                switch (intent.getAction()) {
                    case "GET_THIRD_PLATFORM_OPEN_ID": {
                        getThirdPlatformOpenId((UnionCallback<String>) callback);
                        break;
                    }
                    case "SET_UNION_CALLBACK_LISTENER": {
                        setEventCallback(context, (UnionCallback<String>) callback);
                        break;
                    }
                    case "OPEN_WEB_TOKEN_DIALOG": {
                        uploadLogFile(context, intent, (UnionCallback<String>) callback);
                        break;
                    }
                    case "SHOW_CONFIRM_DIALOG": {
                        showConfirmDialog(context, intent, (UnionCallback<String>) callback);
                        break;
                    }
                    case "OPEN_THIRD_PLATFORM_INFO": {
                        openThirdPlatformActivity(context, intent, null, null, (UnionCallback<String>) callback);
                        break;
                    }
                    case "OPEN_USER_CENTER": {
                        openUserCenter(context, intent, (UnionCallback<String>) callback);
                        break;
                    }
                    case "GET_THIRD_PLATFORM_TYPE": {
                        getThirdPlatformType((UnionCallback<String>) callback);
                        break;
                    }
                    case "SET_PAY_SUCCESS_LISTENER": {
                        handlePayExtraAction(context, intent, callback);
                        break;
                    }
                    case "GET_PRODUCT_DETAILS":
                        queryProductDetails(context, intent, (UnionCallback<String>) callback);
                        break;
                    case "OPEN_ACCOUNT_CANCELLATION_V2":
                        openAccountCancellation(context, intent, (UnionCallback<String>) callback);
                        break;
                    default:
                        doNdExtraAction(context, intent, callback);
                        break;
                }
            } catch (ClassCastException e) {
                callback.callback(-6, null);
            }
            return true;
        }
        return true;
    }

    /**
     * ndAppId and chargeAppId both come from the "ndAppId" config key: chargeAppId is set in
     * onConfigLoaded and ndAppId in initSdk. The platform of the union user picks which field is
     * returned. With no user, chargeAppId is used.
     */
    @Override
    public String getAppId() {
        UnionUserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.platform == ND_PLATFORM) {
            return ndAppId;
        } else {
            return chargeAppId;
        }
    }

    /**
     * Read from the Nd SDK on each call. updateUserInfo and loadCachedUserInfo copy the value into
     * userInfo at login time.
     */
    @Override
    public String getLoginTransId() {
        return NdOverseasSdk.getLoginTransId();
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return super.getUserInfo();
    }

    /**
     * Two command names are rewritten into extra-action intents, with the dialog texts copied from
     * extras, and sent through this class's extraAction. All other commands go to the base class.
     * SHOW_CONFIRM_DIALOG reaches showConfirmDialog, while SHOW_ALERT_DIALOG has no case of its
     * own and reaches the Nd SDK through doNdExtraAction. extras must be non-null for these two
     * commands.
     */
    @Override
    protected <T> boolean interceptMessages(final Context context, String cmd, Bundle extras, final UnionCallback<T> callback) {
        if ("show_confirm_dialog".equals(cmd)) {
            Intent extraIntent = new Intent("SHOW_CONFIRM_DIALOG");
            extraIntent.putExtra("title", extras.getString("title"));
            extraIntent.putExtra("content", extras.getString("content"));
            extraIntent.putExtra("cancelText", extras.getString("cancelText"));
            extraIntent.putExtra("confirmText", extras.getString("confirmText"));
            extraAction(context, extraIntent, callback);
            return true;
        } else if ("show_alert_dialog".equals(cmd)) {
            Intent extraIntent = new Intent("SHOW_ALERT_DIALOG");
            extraIntent.putExtra("title", extras.getString("title"));
            extraIntent.putExtra("content", extras.getString("content"));
            extraIntent.putExtra("confirmText", extras.getString("confirmText"));
            extraAction(context, extraIntent, callback);
            return true;
        }
        return super.interceptMessages(context, cmd, extras, callback);
    }

    /**
     * Clears the union user before the Nd logout, so getUserInfo reports no user at once. The Nd
     * result is not awaited, and the context must be an Activity because of the cast.
     */
    @Override
    public void logout(Context context) {
        userInfo = null;
        NdOverseasSdk.logout((Activity) context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NdOverseasSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Both the base class and the Nd SDK are notified, base first. onResume follows the same
     * order.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
        NdOverseasSdk.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

    /**
     * onDestroy, onPause, onStart and onStop forward only to the Nd SDK and do not call the base
     * class. onResume and onConfigurationChanged call both.
     */
    @Override
    public void onDestroy(Activity activity) {
        NdOverseasSdk.onDestroy(activity);
    }

    @Override
    public void onPause(Activity activity) {
        NdOverseasSdk.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        NdOverseasSdk.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        NdOverseasSdk.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        NdOverseasSdk.onStop(activity);
    }

    /**
     * Answers -8 at once when initSdk has not succeeded. With the V3 API and a parseable union
     * user stored in SdkPreferences, freeLogin is used; otherwise the normal Nd login flow runs.
     * The listener maps Nd codes: 0 with data gives 0 and the rebuilt userInfo, -12 gives -1, -15
     * gives -11, and anything else gives -2.
     */
    @Override
    public void platformLogin(final Context context, final UnionCallback<UnionUserInfo> callback) {
        LogUtils.d("SDKImpl platformLogin start");
        if (!sdkInitialized) {
            callback.callback(-8, null);
            return;
        }
        NdCallbackListener<NdUserInfo> loginListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, final NdUserInfo data) {
                // The listener's getResult text is copied to the union callback before any outcome
                // is reported, so every branch below carries it.
                callback.setMessage(getResult());
                LogUtils.d("SDKImpl NdOverseasSdk.login callback:" + code);
                if (code == 0 && data != null) {
                    // A cache login reuses the stored union user, while a fresh login rebuilds
                    // userInfo from the Nd user. If the stored entry no longer parses, userInfo
                    // keeps whatever it held before, which may be null when 0 is reported.
                    if (data.isCacheLogin()) {
                        loadCachedUserInfo(context);
                    } else {
                        updateUserInfo(data);
                    }
                    callback.callback(0, userInfo);
                } else if (code == -12) {
                    callback.callback(-1, null);
                } else if (code == -15) {
                    callback.callback(-11, null);
                } else {
                    callback.callback(-2, null);
                }
            }
        };
        if (UnionRequest.isV3Api() && UnionUserInfo.parse(SdkPreferences.getUnionUserInfo(context)) != null) {
            NdOverseasSdk.freeLogin((Activity) context, loginListener);
        } else {
            NdOverseasSdk.login((Activity) context, loginListener);
        }
    }

    /**
     * Copies the union pay request into an NdPayInfo, narrowing price, amount and count to int and
     * using price also as the original price. The order id and notify URL come from the union
     * order, not from payInfo. The Activity cast means the context must be an Activity.
     */
    @Override
    public void platformPay(final Context context, UnionPayInfo payInfo, UnionOrderInfo unionOrderInfo, final UnionCallback<String> callback) {
        final UnionOrderInfo orderInfo = unionOrderInfo;
        NdPayInfo info = new NdPayInfo();
        info.setProductId(payInfo.productId);
        info.setCurrency(payInfo.currency);
        info.setProductPrice((int) payInfo.price);
        info.setProductAmount((int) payInfo.amount);
        info.setProductOrginalPrice((int) payInfo.price);
        info.setProductCount((int) payInfo.count);
        info.setCooOrderSerial(orderInfo.orderId);
        info.setPayDescription(payInfo.description);
        info.setRegion(payInfo.region);
        info.setProductName(payInfo.productName);
        info.setServerId(payInfo.serverId);
        info.setRoleId(payInfo.roleId);
        info.setNotifyUrl(orderInfo.payNotifyUrl);
        info.setCustomData(payInfo.extra);
        info.setProductList(payInfo.productList);
        UnionUserInfo unionUserInfo = getUserInfo();
        NdUserInfo ndUserInfo = NdOverseasSdk.getUserInfo();
        String accountId = ndUserInfo != null ? ndUserInfo.getUin() : null;
        // When the union account differs from the current NdOverseasSdk uin, including when no Nd
        // user exists, a toast is shown and the pay callback receives -2.
        if (unionUserInfo != null && unionUserInfo.accountId != null && !unionUserInfo.accountId.equals(accountId)) {
            NdToast.showToast(context, R.string.nd_union_error_account_id_incorrect);
            callback.callback(-2, null);
            return;
        }
        NdOverseasSdk.pay((Activity) context, info, new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int x, String extMsg) {
                // Every outcome returns the same JSON, for example
                // {"orderId":"o1","channelErrorCode":"3","payChannelName":"card"}. The channel
                // name falls back from getChannel to getComponent and stays empty when chargeInfo
                // is null.
                String payChannelName = "";
                if (null != chargeInfo) {
                    payChannelName = chargeInfo.getChannel();
                    if (TextUtils.isEmpty(payChannelName)) {
                        payChannelName = chargeInfo.getComponent();
                    }
                }
                String channelErrorCode = String.valueOf(x);
                JSONObject extInfo = new JSONObject();
                try {
                    extInfo.put("orderId", orderInfo.orderId);
                    extInfo.put("channelErrorCode", channelErrorCode);
                    extInfo.put("payChannelName", payChannelName);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                callback.setMessage(extMsg);
                // Success reports 0, Cancel and Logout report -1, and any other state reports -2
                // with the raw channel code x stored as the result code.
                switch (payState) {
                    case Success:
                        callback.callback(0, extInfo.toString());
                        break;
                    case Cancel:
                    case Logout:
                        callback.callback(-1, extInfo.toString());
                        break;
                    default:
                        callback.setMessage(extMsg);
                        callback.setResultCode(x);
                        callback.callback(-2, extInfo.toString());
                        break;
                }
            }
        });
    }

    @Override
    public <T> void sendMessage(Context context, String cmd, Bundle extras, UnionCallback<T> callback) {
        super.sendMessage(context, cmd, extras, callback);
    }

    /**
     * Synchronized, and clears userInfo first. With no Nd user it goes straight to
     * switchNdAccount. With an Nd user it shows a cancelable loading dialog, logs out of Nd, emits
     * 1005 and only then switches, whatever the logout code was. When hideNdLoginUi is set,
     * neither branch starts the switch, so the callback gets no answer.
     */
    @Override
    public synchronized void switchAccount(final Context context, final UnionCallback<UnionUserInfo> callback) {
        userInfo = null;
        NdUserInfo ndUserInfo = NdOverseasSdk.getUserInfo();
        if (ndUserInfo == null) {
            if (!hideNdLoginUi) {
                switchNdAccount(context, callback);
            }
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog.Builder(context).setCancelable(true).setCancelOutside(true).create();
            loadingDialog.show();
            NdOverseasSdk.logout((Activity) context, new NdCallbackListener() {
                @Override
                public void callback(int code, Object data) {
                    loadingDialog.dismiss();
                    if (eventCallback != null) {
                        eventCallback.callback(1005, null);
                    }
                    if (!hideNdLoginUi){
                        switchNdAccount(context, callback);
                    }
                }
            });
        }
    }

    /**
     * Passes the union app id to the Nd SDK as a SET_UNIAPPID extra action. No listener is given,
     * so the result is ignored. onConfigLoaded calls this before initSdk.
     */
    private void setUniAppId(Context context) {
        Intent extraIntent = new Intent();
        extraIntent.setAction("SET_UNIAPPID");
        extraIntent.putExtra("uniAppId", getUniAppId());
        NdOverseasSdk.extraAction(context,extraIntent,null);
    }

    /**
     * Used for Nd cache logins. The union user saved in SdkPreferences replaces userInfo, is
     * flagged as a cache login and gets the current Nd login trans id. An empty or unparseable
     * entry leaves userInfo unchanged.
     */
    private void loadCachedUserInfo(Context context) {
        String unionUserInfoString = SdkPreferences.getUnionUserInfo(context);
        UnionUserInfo unionUserInfo = UnionUserInfo.parse(unionUserInfoString);
        if (unionUserInfo != null) {
            userInfo = unionUserInfo;
            userInfo.isCacheLogin = true;
            userInfo.loginTransId = getLoginTransId();
        }
    }

    /**
     * 0 maps to 1001 and anything else to 1003. A -1 (cancel) result skips the failure analytics
     * log. data is cast to String for analytics.
     */
    private <T> void handlePayExtraAction(final Context context, Intent intent, final UnionCallback<T> callback) {
        // The SET_PAY_SUCCESS_LISTENER intent goes to the Nd SDK unchanged; this wrapper only
        // translates codes and logs analytics. doNdExtraAction has already mapped the Nd code, so
        // the code seen here is a union code: for example, Nd -12 arrives as -1 and skips the
        // failure log.
        Log.d("Pay", "doNdExtraAction");
        doNdExtraAction(context, intent, new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                Log.d("Pay", "doNdExtraAction->callback:code=" + code);
                if (callback != null) {
                    String userId = "";
                    // userId is the union account id, or empty when no union user exists.
                    if (GameSDKDelegate.this.getUserInfo() != null) {
                        userId = GameSDKDelegate.this.getUserInfo().accountId;
                    }
                    if (code == 0) {
                        callback.callback(1001, data);
                        AnalyHelper.logPayNotifySuccess(context, userId, (String) data);
                    } else {
                        callback.callback(1003, data);
                        if (-1 != code) {
                            AnalyHelper.logPayNotifyFail(context, userId, (String) data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs an Activity context. The intent, with title, content and button texts, goes to the Nd
     * SDK as is. Nd code 0 becomes 0, and any other code becomes -1, both with null data. A
     * non-Activity context reports -2 with a message, so in that case the callback must be
     * non-null.
     */
    private void showConfirmDialog(Context context, Intent intent, final UnionCallback<String> callback) {
        if (context instanceof Activity) {
            NdOverseasSdk.extraAction(context, intent, new NdCallbackListener<String>() {
                @Override
                public void callback(int code, String data) {
                    if (code == 0) {
                        if (callback != null) {
                            callback.callback(0, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.callback(-1, null);
                        }
                    }
                }
            });
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * Called from onSessionInvalid after 1006 has been emitted. It reports an analytics event,
     * then starts a union account switch with appContext. The switch outcome picks the follow-up:
     * success emits 1007 with the user JSON, -11 only logs, -1 emits 1005, and any other code
     * reports a second analytics event and emits 1005.
     */
    private synchronized void handleSessionInvalid() {
        // 上报
        Bundle extraInfo = new Bundle();
        extraInfo.putString("category", "集成渠道登录");
        extraInfo.putString("eventCode", "union_session_invalid");
        extraInfo.putString("eventName", "账号会话无效");
        extraInfo.putString("extra", "");
        // A null callback makes the event report fire-and-forget.
        sendMessage(appContext, "onEvent", extraInfo, null);
        UnionGameSDK.switchAccount(appContext, new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int code, UnionUserInfo data) {
                if (code == 0 && data != null) {
                    //登录成功
                    if (eventCallback != null) {
                        eventCallback.callback(1007, userInfo != null ? userInfo.toString() : "");
                    }
                } else if (code == -11) {
                    LogUtils.d("handleSessionInvalid switchAccount TERMINATE");
                } else if (code == -1) {
                    // 登录取消处理，直接回调退出登录
                    if (eventCallback != null) {
                        eventCallback.callback(1005, null);
                    }
                } else {
                    // 上报登录失败
                    Bundle extraInfo = new Bundle();
                    extraInfo.putString("category", "集成渠道登录");
                    extraInfo.putString("eventCode", "union_session_invalid_login_fail");
                    extraInfo.putString("eventName", "会话失效重新登录失败");
                    extraInfo.putString("extra", "");
                    sendMessage(appContext, "onEvent", extraInfo, null);
                    if (eventCallback != null) {
                        eventCallback.callback(1005, null);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds userInfo from the Nd user and returns its string form for event and user-center
     * callbacks. A null data makes updateUserInfo create a fresh, empty UnionUserInfo, so the
     * result is that object's string rather than an empty string.
     */
    private String syncUserInfoAndGetJson(NdUserInfo data) {
        updateUserInfo(data);
        return userInfo != null ? userInfo.toString() : "";
    }

    /**
     * Clears userInfo before the Nd logout. It reports 0 once the Nd listener fires, whatever code
     * that listener carries. A null callback is allowed.
     */
    @Override
    public void logout(Context context, UnionCallback<String> callback) {
        userInfo = null;
        NdOverseasSdk.logout((Activity) context, new NdCallbackListener() {
            @Override
            public void callback(int code, Object data) {
                if (callback != null) {
                    callback.callback(0, null);
                }
            }
        });
    }

    /**
     * Reuses the caller's intent. The action is rewritten to OPEN_ACCOUNT_CENTER_PAGE, and
     * gameParam is replaced by a fixed Logout URL type, so any gameParam the caller set is lost.
     * Result codes then follow doNdExtraAction's mapping.
     */
    private void openAccountCancellation(Context context, Intent intent, UnionCallback<String> callback) {
        intent.setAction("OPEN_ACCOUNT_CENTER_PAGE");
        String gameParam = "{\"UrlType\":\"Logout\"}";
        intent.putExtra("gameParam", gameParam);
        doNdExtraAction(context, intent, callback);
    }

    /**
     * Needs an Activity context. url and gameParam are passed to the Nd user center only when they
     * are non-empty. Results with data map as follows: 102 gives 3 and 107 gives 15, both with the
     * rebuilt user JSON; 100 gives 4 with only the bound platform type. Any other code, or null
     * data, gives -2.
     */
    private void openUserCenter(Context context, Intent intent, final UnionCallback<String> callback) {
        if (context instanceof Activity) {
            String url = intent.getStringExtra("url");
            String gameParam = intent.getStringExtra("gameParam");

            Map<String, String> extData = new HashMap<String, String>();
            if (!TextUtils.isEmpty(url)) {
                extData.put("url", url);
            }
            if (!TextUtils.isEmpty(gameParam)) {
                extData.put("gameParam", gameParam);
            }
            NdOverseasSdk.openUserCenter((Activity) context, extData, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo data) {
                    if (data != null) {
                        if (code == 102) {
                            appendMoreUserInfo(data);
                            callback.callback(3, syncUserInfoAndGetJson(data));
                        } else if (code == 100) {
                            appendMoreUserInfo(data);
                            callback.callback(4, getBindThirdPlatformJson(data));
                        } else if (code == 107) {
                            appendMoreUserInfo(data);
                            callback.callback(15, syncUserInfoAndGetJson(data));
                        } else {
                            callback.callback(-2, null);
                        }
                    } else {
                        callback.callback(-2, null);
                    }
                }
            });
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * Reports success at once, before the Nd SDK is initialized. The real NdOverseasSdk.init
     * happens in initSdk, reached through onConfigLoaded, so a 0 here does not mean platformLogin
     * will pass its sdkInitialized check.
     */
    @Override
    protected void initPlatformSdk(Context context, JSONObject configs, UnionCallback<String> callback) {
        if (callback != null) {
            callback.callback(0, null);
        }
        NdOverseasSdk.setUnionIdentifier(UnionRequest.getUnionDeviceId(), UnionRequest.getDeviceIdentifier());
    }

    // 上传客服日志文件
    private void uploadLogFile(Context context, Intent intent, final UnionCallback<String> callback) {
        // The log is uploaded first only when the OSS upload component class exists and a logPath
        // is given; its URL is then added to the web token dialog URL. Otherwise the dialog opens
        // with an empty log URL, which leaves the page URL untouched.
        if (context instanceof Activity) {
            boolean bExistOSSComponent = UnionTool.isExistClass("com.nd.union.component.oss.OssUploadComponent");
            String logPath = intent.getStringExtra("logPath");

            if (bExistOSSComponent && !TextUtils.isEmpty(logPath)) {
                // 弹出等待框
                DialogManager.showLoadingDialog((Activity) context);
                // 上传
                Bundle extras = new Bundle();
                extras.putString("logPath", logPath);
                extras.putString("logSuffix", intent.getStringExtra("logSuffix"));
                UnionGameSDK.sendMessage(context, "uploadLogWithOss", extras, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, final String data) {
                        // A non-empty upload result is posted to the caller on the UI thread as
                        // RETURN_LOG_URL_FROM_OSS. The same callback is later called again by the
                        // web token dialog, so callers see two results. An empty upload result
                        // skips the first call, and the dialog still opens, without sdkparam.
                        if (!TextUtils.isEmpty(data)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.callback(UnionStateCode.RETURN_LOG_URL_FROM_OSS, data);
                                    }
                                }
                            });
                        }
                        // 关闭等待框
                        DialogManager.hideLoadingDialog();
                        openWebTokenDialog(context, intent, data, callback);
                    }
                });
            } else {
                openWebTokenDialog(context, intent, "", callback);
            }
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * Writes in place. An existing userInfo keeps its object identity and has its fields
     * overwritten; a new object is created only when there is none. With null data, userInfo is
     * replaced by an empty UnionUserInfo and no field is set. Each Nd-based update marks the user
     * ND_PLATFORM and not a cache login, which getAppId relies on.
     */
    private void updateUserInfo(NdUserInfo data) {
        if (userInfo == null || data == null) {
            userInfo = new UnionUserInfo();
        }
        if (data != null) {
            userInfo.accountId = data.getUin();
            userInfo.token = data.getSessionId();
            userInfo.platform = ND_PLATFORM;
            userInfo.moreUserInfo = data.toJson() != null ? data.toJson().toString() : "";
            userInfo.loginTransId = getLoginTransId();
            userInfo.isCacheLogin = false;
        }
    }

    /**
     * Refreshes only the moreUserInfo JSON of an existing union user. With no user, null data or a
     * null JSON, nothing changes.
     */
    private void appendMoreUserInfo(NdUserInfo data) {
        if (userInfo == null) {
            return;
        }
        if (data != null) {
            JSONObject jsonObject = data.toJson();
            if (jsonObject != null) {
                userInfo.moreUserInfo = jsonObject.toString();
            }
        }
    }

    /**
     * Startup order: appContext and chargeAppId are stored, the SdkCallbackListener is registered,
     * and the uni app id is sent before the Nd SDK is initialized, so the listener is in place
     * before NdOverseasSdk.init runs. Exceptions thrown synchronously in this chain are printed
     * and swallowed, which leaves sdkInitialized false.
     */
    @Override
    protected void onConfigLoaded(final Context context, final JSONObject json) {
        try {
            this.appContext = context;
            chargeAppId = json.optString("ndAppId");
            // 设置游戏参与回调
            NdOverseasSdk.setSdkCallbackListener(new SdkCallbackListener() {

                // 登录取消回调
                public void onLoginCancel() {

                    // Clears the union user, logs the Nd SDK out without a listener, and emits
                    // 1008.
                    userInfo = null;
                    NdOverseasSdk.logout((Activity) appContext);
                    if (eventCallback != null) {
                        eventCallback.callback(1008, null);
                    }
                }

                public void onRegister() {
                    if (eventCallback != null) {
                        eventCallback.callback(1000, null);
                    }
                }

                // 账号切换回调
                public void onSwitch(NdUserInfo ndUserInfo) {
                    // Without eventCallback, a switch is not reflected in userInfo at all. With
                    // it, userInfo is rebuilt and 1002 carries the resulting JSON.
                    if (eventCallback != null) {
                        updateUserInfo(ndUserInfo);
                        eventCallback.callback(1002, syncUserInfoAndGetJson(ndUserInfo));
                    }
                }

                // logout
                public void onLogout() {
                    // 1005 is emitted before the user is cleared. The union user stored in
                    // SdkPreferences is removed as well.
                    if (eventCallback != null) {
                        eventCallback.callback(1005, null);
                    }
                    userInfo = null;
                    SdkPreferences.setUnionUserInfo(context, null);
                }

                // sessionId刷新的结果回调
                public void onSessionIdRefresh(boolean refreshSuccess) {
                    LogUtils.d("onSessionIdRefreshSuccess verifyUnionToken start...");
                    // A failed refresh is handled by the inherited notifyLogout; a successful one
                    // needs no action here.
                    if (!refreshSuccess) {
                        notifyLogout();
                    }
                }

                // sessionId无效的回调，收到这个回调时，需要调用登陆接口重新登录。
                public void onSessionInvalid() {
                    // 1006 goes out first, and then the re-login flow in handleSessionInvalid
                    // starts.
                    if (eventCallback != null) {
                        eventCallback.callback(1006, null);
                    }
                    handleSessionInvalid();
                }

                // 上报用户登录取消
                public void logOnLoginCancel(String transId, String userId) {
                    AnalyHelper.logOnLoginCancel(context, transId, userId, "");
                }

                // 上报用户登录失败
                public void logOnLoginFail(int failCode, String failMessage, String transId, String userId) {
                    AnalyHelper.logOnLoginFail(context, failCode, failMessage, transId, userId);
                }

                // Runs the trace route at most once per listener. traceRoutePending is cleared on
                // the first call even when uploadTraceroute is false, so enabling trace routing
                // later has no effect.
                public synchronized void onUploadLogRequestTime(String url) {

                    boolean shouldTrace = traceRoutePending && uploadTraceroute;
                    traceRoutePending = false;

                    if (!shouldTrace) {
                        return;
                    }
                    // Only the host part of the URL is traced. A malformed URL leaves host null,
                    // and the method returns before any trace.
                    String host = null;
                    try {
                        URL urlOBj = new URL(url);
                        host = urlOBj.getHost();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(host)) {
                        return;
                    }
                    // The tracerRoute component is asked to trace this host, with isLimit and
                    // pinMax passed as given.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isLimit", false);
                    bundle.putString("url", host);
                    bundle.putInt("pinMax", 10);

                    UnionGameSDK.sendMessage(context, "tracerRoute", bundle, new UnionCallback<String>() {
                        @Override
                        public void callback(int code, String data) {
                            if (code == 0) {
                                String tracerouteInfo = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    tracerouteInfo = jsonObject.optString("traceroute_info");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Only a non-empty tracerouteInfo is forwarded as an onLogEvent.
                                // A failed trace or unparsable data is dropped silently.
                                if (TextUtils.isEmpty(tracerouteInfo)) {
                                    return;
                                }

                                // The trace text is wrapped again under the same key, so the log
                                // event extra is a JSON object string such as
                                // {"traceroute_info":"..."}.
                                JSONObject extra = new JSONObject();
                                try {
                                    extra.put("traceroute_info", tracerouteInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Bundle info = new Bundle();
                                info.putString("category", "网络请求");
                                info.putString("eventCode", "union_sdk_traceroute");
                                info.putString("eventName", "请求网络节点跟踪");
                                info.putString("extra", extra.toString());

                                UnionGameSDK.sendMessage(context, "onLogEvent", info, null);
                            }
                        }
                    });

                }

            });

            setUniAppId(context);

            // With isCloseGuestWithEmu on and the analytics component present, initSdk waits for
            // the asynchronous checkEmulator reply, and a non-zero reply code counts as not an
            // emulator. Otherwise initSdk runs at once with the emulator rule off.
            boolean isCloseGuestWithEmu = json.optBoolean("isCloseGuestWithEmu", false);
            boolean bExistAnalyComponent = UnionTool.isExistClass("com.nd.union.component.ndanalytics.NdAnalyticsComponent");

            if (isCloseGuestWithEmu && bExistAnalyComponent) {
                //用于检查游客登录关闭状态
                UnionGameSDK.sendMessage(context, "checkEmulator", null, new UnionCallback<Boolean>() {
                    @Override
                    public void callback(int code, Boolean data) {
                        boolean isEmu = false;
                        if (code == 0) {
                            isEmu = data;
                        }
                        initSdk(context, json, true, isEmu);
                    }
                });
            } else {
                initSdk(context, json, false, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the activity detail JSON returned by fetchActivityDetail. The activity is active when
     * activitystatus is 1, userActivityStatus is 1 and the time lies strictly between startTime
     * and endTime. The server's systemCurrentTime is preferred, and the device clock is used only
     * when that value is 0 or missing. Example: startTime 1000, endTime 2000, systemCurrentTime
     * 1500 and both statuses 1 give true; systemCurrentTime 2000 gives false. Bad JSON gives
     * false.
     */
    private boolean isActivityActive(String activityDetail) {
        boolean isActive = false;
        try {
            JSONObject obj = new JSONObject(activityDetail);
            int activitystatus = obj.optInt("activitystatus", 0);
            long startTime = obj.optLong("startTime", 0);
            long endTime = obj.optLong("endTime", 0);
            int userActivityStatus = obj.optInt("userActivityStatus", 0);
            long systemCurrentTime = obj.optLong("systemCurrentTime", 0);
            if (activitystatus == 1) {
                long current = systemCurrentTime == 0 ? System.currentTimeMillis() : systemCurrentTime;
                isActive = current > startTime && current < endTime && userActivityStatus == 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isActive;
    }

    /**
     * Reports the Nd third platform code as a string, or "-1" when no third platform is set. The
     * result code is always 0.
     */
    private void getThirdPlatformType(UnionCallback<String> callback) {
        Platform platform = NdOverseasSdk.getThirdPlatform();
        callback.callback(0, String.valueOf(platform != null ? platform.getCode() : -1));
    }

    /**
     * An empty log URL returns an empty string, which tells openWebTokenDialog to leave the page
     * URL alone. Otherwise it builds {"LogUrl":..,"AppId":..,"ChannelCode":..} from the log URL,
     * the uni app id and the sub channel, URL-encodes it as UTF-8 and prefixes "sdkparam=". Any
     * failure also yields an empty string.
     */
    private static String buildSdkParam(String logUrl) {
        if (TextUtils.isEmpty(logUrl)) {
            return "";
        }
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("LogUrl", logUrl);
            extJson.put("AppId", UnionGameSDK.getUniAppId());
            extJson.put("ChannelCode", UnionGameSDK.getSubChannel());
            return "sdkparam=" + URLEncoder.encode(extJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The sdkparam query is appended with "?" or "&", depending on whether the URL already has a
     * query: page becomes page?sdkparam=..., and page?a=1 becomes page?a=1&sdkparam=.... An empty
     * url stays empty. Nd code 0 maps to 0 and any other code to -2, both passing data through.
     * The context must be an Activity.
     */
    private void openWebTokenDialog(Context context, Intent intent, String logUrl, final UnionCallback<String> callback) {
        String url = intent.getStringExtra("url");
        String gameParam = intent.getStringExtra("gameParam");
        String param = buildSdkParam(logUrl);
        if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url += "&" + param;
            } else {
                url += "?" + param;
            }
        }
        LogUtils.d("doOpenWebTokenDialog url:" + url);

        NdOverseasSdk.openWebTokenDialog((Activity) context, url, gameParam, new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                if (code == 0) {
                    callback.callback(0, data);
                } else {
                    callback.callback(-2, data);
                }
            }
        });
    }

    /**
     * Third-party login overload. The platform id comes from the bundle, defaulting to 0 when
     * absent, and goes through Platform.getPlatform straight to thirdLogin, with no freeLogin
     * path. Init gating and code mapping match the other platformLogin.
     */
    @Override
    public void platformLogin(final Context context, Bundle bundle, final UnionCallback<UnionUserInfo> callback) {
        int platformId = bundle.getInt("platformId");
        LogUtils.d("SDKImpl platformLogin start");
        if (!sdkInitialized) {
            callback.callback(-8, null);
            return;
        }
        NdCallbackListener<NdUserInfo> loginListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo data) {
                callback.setMessage(getResult());
                LogUtils.d("SDKImpl NdOverseasSdk.login callback:" + code);
                if (code == 0 && data != null) {
                    if (data.isCacheLogin()) {
                        loadCachedUserInfo(context);
                    } else {
                        updateUserInfo(data);
                    }
                    callback.callback(0, userInfo);
                } else if (code == -12) {
                    callback.callback(-1, null);
                } else if (code == -15) {
                    callback.callback(-11, null);
                } else {
                    callback.callback(-2, null);
                }
            }
        };

        NdOverseasSdk.thirdLogin((Activity) context, Platform.getPlatform(platformId), loginListener);
    }

    /**
     * The Nd result list becomes one JSON object keyed by product id, for example
     * {"p1":{"localizedTitle":..,"localizedDescription":..,"localizedPrice":..,"localizedCurrencyCode":..}}.
     * The incoming code is not checked: the caller always gets 0, and a null or empty list gives
     * {}. Two details with the same id keep the last one, and a detail that fails to serialize is
     * skipped.
     */
    private void queryProductDetails(final Context context, Intent intent, final UnionCallback<String> callback) {
        final UnionCallback<List<NdProductDetail>> ndProductsCallback = new UnionCallback<List<NdProductDetail>>() {
            @Override
            public void callback(int code, List<NdProductDetail> data) {
                if (callback != null) {
                    JSONObject extraInfo = new JSONObject();
                    if (data != null && !data.isEmpty()) {
                        for (NdProductDetail detail : data) {
                            try {
                                JSONObject product = new JSONObject();
                                product.put("localizedTitle", detail.getTitle());
                                product.put("localizedDescription", detail.getDescription());
                                product.put("localizedPrice", detail.getPrice());
                                product.put("localizedCurrencyCode", detail.getPriceCurrencyCode());
                                extraInfo.put(detail.getProductId(), product);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.callback(0, extraInfo.toString());
                }
            }
        };

        doNdExtraAction(context, intent, ndProductsCallback);
    }

    /**
     * 获取第三方平台ID
     */
    private void getThirdPlatformOpenId(final UnionCallback<String> callback) {
        callback.callback(0, NdOverseasSdk.getThirdPlatformOpenId());
    }

    /**
     * Wraps only the bound platform type, for example {"thirdPlatformType":3}, rather than the
     * full user. Any failure returns an empty string.
     */
    private String getBindThirdPlatformJson(NdUserInfo data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("thirdPlatformType", data.getBindThirdPlatformType());
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only an Activity context replaces the listener. A later registration overwrites an earlier
     * one, and passing null with an Activity context clears it. Any other context reports -2 and
     * keeps the current listener.
     */
    private void setEventCallback(Context context, final UnionCallback<String> callback) {
        if (context instanceof Activity) {
            eventCallback = callback;
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * Common bridge for Nd extra actions. Nd codes map to union codes: 0 to 0, -12 to -1, 106 to
     * 14, 103 to 5, 104 to 6 and 105 to 4, the last three with a success toast. Any other code
     * gives -2. data is passed through unchanged in every branch.
     */
    private <T> void doNdExtraAction(Context context, Intent intent, final UnionCallback<T> callback) {
        final String action = intent.getAction();
        NdOverseasSdk.extraAction(context, intent, new NdCallbackListener<T>() {
            @Override
            public void callback(int code, T data) {
                // Verify results (103 on OPEN_THIRD_PLATFORM_INFO) and bind results (105 on
                // OPEN_BIND_THIRD_PLATFORM_DIALOG) may carry an activity receipt. data is read as
                // JSON with a thirdType and an activityReceipt that is itself a JSON string
                // holding ReceiptContent. Any parse error, including null data, leaves thirdType 0
                // and the receipt empty.
                if (("OPEN_THIRD_PLATFORM_INFO".equals(action) && code == 103)
                        || ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action) && code == 105)) {
                    String receiptContent = "";
                    int thirdType = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        thirdType = jsonObject.optInt("thirdType", 0);
                        String activityReceipt = jsonObject.optString("activityReceipt");
                        JSONObject objReceipt = new JSONObject(activityReceipt);
                        receiptContent = objReceipt.optString("ReceiptContent");
                    } catch (Exception ignored) {
                    }
                    // A bind result always leaves through openThirdPlatformActivity, which chooses
                    // between a reward order and plain success. A verify result is diverted only
                    // when a receipt exists; otherwise it falls through to the normal 103 mapping
                    // below.
                    if (!"OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                        // 绑定结果：带上第三方类型和原始数据，继续处理活动
                        intent.putExtra("thirdPlatformType", thirdType);
                        openThirdPlatformActivity(context, intent, receiptContent, data != null ? data.toString() : "", (UnionCallback<String>) callback);
                        return;
                    } else {
                        if (!TextUtils.isEmpty(receiptContent)) {
                            // 有领取凭证时创建活动订单
                            createActivityOrder(context, intent, receiptContent, (UnionCallback<String>) callback);
                            return;
                        }
                    }
                }

                if (code == 0) {
                    callback.callback(0, data);
                } else if (code == -12) {
                    callback.callback(-1, data);
                } else if (code == 106) {
                    callback.callback(14, data);
                } else if (code == 103) {
                    NdToast.showToast(context, R.string.nd_uin_verify_success);
                    callback.callback(5, data);
                } else if (code == 104) {
                    NdToast.showToast(context, R.string.nd_uin_un_bind_success);
                    callback.callback(6, data);
                } else if (code == 105) {
                    NdToast.showToast(context, R.string.nd_uin_bind_success);
                    callback.callback(4, data);
                } else {
                    callback.callback(-2, data);
                }
            }
        });
    }

    /**
     * Builds NdAppInfo from the config JSON, runs NdOverseasSdk.init, and stores the result in
     * sdkInitialized before returning it. ndAppId and ndAppKey are required: a missing key or a
     * non-numeric ndAppId throws, is caught and leaves the SDK uninitialized, though ndAppId
     * already holds the string by then. A mainLoginType out of range or a missing gift drawable
     * ends the same way.
     */
    private boolean initSdk(Context context, JSONObject json, boolean isCloseGuestWithEmu, boolean isEmulator) {
        try {
            NdAppInfo appInfo = new NdAppInfo();

            ndAppId = json.getString("ndAppId");
            appInfo.setAppId(Integer.parseInt(ndAppId));
            appInfo.setAppKey(json.getString("ndAppKey"));
            appInfo.setDebug(debug);

            appInfo.setShowThirdLogin(json.optBoolean("showThirdLogin", true));

            appInfo.setShowBindEmailAlert(json.optBoolean("showBindAlert", false));
            // Guest login is shown only when showGuestLogin is true and the emulator rule does not
            // hide it. Examples: showGuestLogin true with the rule on gives false on an emulator
            // and true on a device; with the rule off, showGuestLogin is used as is;
            // showGuestLogin false always gives false.
            boolean isShowGuest = json.optBoolean("showGuestLogin", false);
            //用于设置关闭游客登录
            if (isCloseGuestWithEmu && !isShowGuest) {
                appInfo.setShowGuestLogin(isShowGuest);
            } else {
                if (isCloseGuestWithEmu) {
                    if (isEmulator) {
                        appInfo.setShowGuestLogin(false);
                    } else {
                        appInfo.setShowGuestLogin(isShowGuest);
                    }
                } else {
                    appInfo.setShowGuestLogin(isShowGuest);
                }
            }
            appInfo.setDefaultGuestLogin(json.optBoolean("defaultGuestLogin", false));
            appInfo.setShowFastLoginList(json.optBoolean("showFastLoginList", false));
            // mainLoginType is an index into MainLoginType.values(), so 0 picks the first
            // constant. An index outside the array throws and aborts init.
            appInfo.setMainLoginType(MainLoginType.values()[json.optInt("mainLoginType", 0)]);

            appInfo.setShowOfficialLogo(json.optBoolean("showOfficialLogo", true));
            appInfo.setShowPrivacyAgree(json.optBoolean("showPrivacyAgree", true));
            appInfo.setShowLoginCloseIcon(json.optBoolean("showLoginCloseIcon", false));
            String theme = json.optString("theme", "");
            if (!TextUtils.isEmpty(theme)) {
                appInfo.setTheme(theme);
            }
            boolean isLite = json.optBoolean("lite", false);
            appInfo.setLite(isLite);

            appInfo.setShowConfirmBeforeBind(json.optBoolean("showConfirmBeforeBind",true));
            appInfo.setShowNonGuestBindDialog(json.optBoolean("showNonGuestBindDialog",true));
            appInfo.setShowScreenshot(json.optBoolean("showScreenshot", false));
            appInfo.setShowGuestPayConfirmDialog(json.optBoolean("showGuestPayConfirmDialog",true));
            appInfo.setShowLoginInfoInUserCenter(json.optBoolean("showLoginInfoInUserCenter",true));

            String forgetPwdUrl = json.optString("forget_pwd_url","");
            if(!TextUtils.isEmpty(forgetPwdUrl)){
                appInfo.setForgetPwdUrl(json.optString("forget_pwd_url",""));
            }

            //显示支付渠道列表
            boolean showPaymentChannel = json.optBoolean("showPaymentChannel", false);
            appInfo.setShowPaymentChannel(showPaymentChannel);

            appInfo.setUserNewGuestLogin(json.optBoolean("userNewGuestLogin", false));

            // 是否保存FB用户的头像
            appInfo.setShouldSaveFBPhotoPic(json.optBoolean("shouldSaveFBPhotoPic", false));

            // 是否预获取第三方平台信息。
            appInfo.setPreGetPlatformInfo(json.optBoolean("preGetPlatformInfo", true));

            // 第三方登录图片形式
            appInfo.setShowThirdLoginItems(json.optBoolean("showThirdLoginItems", false));

            appInfo.setShowGamePrivacyPolicy(json.optBoolean("showGamePrivacyPolicy", false));

            //显示游戏用户服务协议
            appInfo.setShowGameEndUserAgree(json.optBoolean("showGameEndUserAgree", false));

            // 登录显示账号和隐私协议开关
            appInfo.setShow99AccountAgree(json.optBoolean("show99AccountAgree", true));
            // 游戏隐私协议地址
            appInfo.setGamePrivacyPolicyUrl(json.optString("gamePrivacyPolicyUrl", ""));
            // 游戏用户服务协议地址
            appInfo.setGameEndUserAgreeUrl(json.optString("gameEndUserAgreeUrl", ""));
            // 邮箱绑定采用新版配置参数
            appInfo.setUseNewEmailBind(json.optBoolean("useNewEmailBind", false));

            // 支付渠道顺序
            appInfo.setPayChannel(json.optString("payChannel", ""));

            appInfo.setMdShadow(mdShadow);
            appInfo.setOkHttp(useOkHttp);

            appInfo.setShowFindAccount(json.optBoolean("showFindAccount",true));

            // Non-positive or missing photo sizes fall back to 50; for example, 0 or -3 becomes
            // 50.
            int thirdFbPhotoWidth = json.optInt("thirdFbPhotoWidth", 50);
            thirdFbPhotoWidth = (thirdFbPhotoWidth <= 0 ? 50 : thirdFbPhotoWidth);
            int thirdFbPhotoHeight = json.optInt("thirdFbPhotoHeight", 50);
            thirdFbPhotoHeight = (thirdFbPhotoHeight <= 0 ? 50 : thirdFbPhotoHeight);
            appInfo.setThirdFbPhotoWidth(thirdFbPhotoWidth);
            appInfo.setThirdFbPhotoHeight(thirdFbPhotoHeight);

            // With showBindThirdGift on, the gift drawable is looked up by name in the app
            // package. A missing resource throws, and the outer catch turns that into a failed
            // init.
            boolean bindThirdShowGift = json.optBoolean("showBindThirdGift", false);
            if (bindThirdShowGift) {
                Resources res = context.getResources();
                int resId = res.getIdentifier("nd_bind_third_item_gift",
                        "drawable", context.getPackageName());
                if (resId > 0) {
                    appInfo.setBindPlatformGiftRes(resId);
                } else {
                    throw new RuntimeException("drawable-xxxhdpi目录中缺少nd_bind_third_item_gift.png图片，请检查。");
                }
            }

            // 一些文本修改
            Map<String, String[][]> customerTextMap = parseCustomerText(json.optJSONArray("customerText"));
            // A null map from parseCustomerText, which comes from malformed customerText, leaves
            // the custom text map unset.
            if (customerTextMap != null) {
                appInfo.setCustomerTextMap(customerTextMap);
            }

            String apiHost = json.optString("nd_sdk_api_host", "");
            String apiHostInner = json.optString("nd_sdk_api_host_inner", "");
            if (!TextUtils.isEmpty(apiHost)) {
                appInfo.setApiHost(apiHost);
            }
            if (!TextUtils.isEmpty(apiHostInner)) {
                appInfo.setApiHostInner(apiHostInner);
            }



            // isAllDefaultThird takes priority over default_third_list. Otherwise, list entries
            // that are negative, not integers, or unknown to Platform.getPlatform are skipped, and
            // an empty result leaves the default list unset. Example: [1,-1,"x"] keeps at most the
            // platform for id 1.
            boolean isAllDefault = json.optBoolean("isAllDefaultThird",false);
            if (isAllDefault) {
                appInfo.setAllDefaultThirdLoginList();
            } else {
                List<Platform> defaultLoginList = new ArrayList<>();
                JSONArray jsonArray = json.optJSONArray("default_third_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Platform platform;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            int platformId = jsonArray.getInt(i);
                            if (platformId > -1) {
                                platform = Platform.getPlatform(platformId);
                                if (platform != null) {
                                    defaultLoginList.add(platform);
                                }
                            }
                        } catch (Exception ignored) {
                            LogUtils.w("default_third_list Format is error");
                        }
                    }
                }
                if (!defaultLoginList.isEmpty()) {
                    appInfo.setDefaultThirdLoginList(defaultLoginList);
                }
            }

            String fbLoginWithPermissions = json.optString("fbLoginWithPermissions", "");
            appInfo.setFbLoginWithPermissions(fbLoginWithPermissions);

            appInfo.setShowCancellationInUs(json.optBoolean("showCancellationInUs",false));
            appInfo.setShowUnBindInUs(json.optBoolean("showUnBindInUs",false));
            appInfo.setCloseLoginLoading(json.optBoolean("closeLoginLoading",false));
            appInfo.setSupportTokenLogin(json.optBoolean("isSupportTokenLogin",false));
            appInfo.setUseSDKPaymentNew(json.optBoolean("usePaymentNew", false));
            // Stored in the field as well as given to the Nd SDK, because switchAccount reads it
            // there.
            hideNdLoginUi = json.optBoolean("hideNdLoginUi",false);
            appInfo.setHideNdLoginUI(hideNdLoginUi);
            sdkInitialized = NdOverseasSdk.init(context, appInfo);
            return sdkInitialized;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns customerText into a map from layoutName to rows of {id, text}. Example:
     * [{"layoutName":"L","values":[{"id":"a","text":"b"}]}] gives {"L":[["a","b"]]}. A null array
     * gives an empty map. An entry without values, or with a value that is not an object, throws,
     * and then the whole result is null. Duplicate layout names keep the last entry.
     */
    private Map<String, String[][]> parseCustomerText(JSONArray customerTextJson) {
        try {
            Map<String, String[][]> customerTextMap = new HashMap<String, String[][]>();
            if (customerTextJson != null) {
                JSONObject textJson;
                String layoutName;
                String id;
                String text;
                for (int i = 0; i < customerTextJson.length(); i++) {
                    textJson = customerTextJson.getJSONObject(i);
                    layoutName = textJson.optString("layoutName");
                    JSONArray values = textJson.optJSONArray("values");
                    String[][] idTexts = new String[values.length()][2];
                    for (int j = 0; j < values.length(); j++) {
                        JSONObject idText = values.optJSONObject(j);
                        id = idText.optString("id");
                        text = idText.optString("text");

                        idTexts[j][0] = id;
                        idTexts[j][1] = text;
                    }
                    customerTextMap.put(layoutName, idTexts);
                }
            }
            return customerTextMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the Nd SDK's current dialog is an AlertDialog, it is closed first, and then the Nd switch
     * flow opens. Success rebuilds userInfo and reports 0 with it; -12 maps to -1, -15 to -11, and
     * anything else to -2, the same mapping platformLogin uses.
     */
    private void switchNdAccount(Context context, final UnionCallback<UnionUserInfo> callback) {
        BaseDialog baseDialog = com.nd.overseas.mvp.manager.DialogManager.getCurrent();
        if (baseDialog != null && baseDialog instanceof AlertDialog) {
            baseDialog.closeDialog();
        }
        NdOverseasSdk.switchAccount((Activity) context, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo data) {
                if (code == 0 && data != null) {
                    updateUserInfo(data);
                    callback.callback(0, userInfo);
                } else if (code == -12) {
                    callback.callback(-1, null);
                } else if (code == -15) {
                    callback.callback(-11, null);
                } else {
                    callback.callback(-2, null);
                }
            }
        });
    }

    /**
     * With an activityExtra, the activity detail is fetched first. OPEN_THIRD_PLATFORM_INFO then
     * opens the platform page with the detail attached. A bind result creates a reward order only
     * when a receipt exists and the activity is active; otherwise it reports plain bind success
     * (4) with the raw bind data in bindData. Any other action never invokes the callback.
     */
    private void openThirdPlatformActivity(Context context, Intent intent, String activityReceipt, String bindData, final UnionCallback<String> callback) {
        // When called from extraAction, activityReceipt and bindData are null; only a bind result
        // from doNdExtraAction supplies them. A failed detail fetch reports -5 with an empty
        // string for either action.
        String activityExtra = intent.getStringExtra("activityExtra");
        if (!TextUtils.isEmpty(activityExtra)) {
            fetchActivityDetail(context, intent, new SdkListener() {
                @Override
                public void notifyMessage(String data) {
                    String action = intent.getAction();
                    if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                        intent.putExtra("activityDetail", data);
                        // The resent OPEN_THIRD_PLATFORM_INFO passes through doNdExtraAction
                        // again, where a 103 result with a receipt leads to createActivityOrder.
                        doNdExtraAction(context, intent, callback);
                    } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                        if (!TextUtils.isEmpty(activityReceipt) && isActivityActive(data)) {
                            createActivityOrder(context, intent, activityReceipt, callback);
                        } else {
                            NdToast.showToast(context, R.string.nd_uin_bind_success);
                            callback.callback(4, bindData);
                        }
                    }
                }

                @Override
                public void notifyResult(int code, String msg) {
                    NdToast.showToast(context, R.string.nd_uin_get_activity_detail_faild);
                    callback.callback(-5, "");
                }
            });
        } else {
            String action = intent.getAction();
            if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                doNdExtraAction(context, intent, callback);
            } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                NdToast.showToast(context, R.string.nd_uin_bind_success);
                callback.callback(4, bindData);
            }
        }
    }

    /**
     * Posts accountId, appId, platformId, actCode and businessRule to the activity detail
     * endpoint. businessRule is the thirdPlatformType extra that doNdExtraAction sets for bind
     * results, and 0 otherwise. actCode comes from the ActCode field of activityExtra and stays
     * empty when that JSON does not parse.
     */
    private void fetchActivityDetail(Context context, Intent intent, SdkListener listener) {
        // 活动界面参数
        String uin = userInfo != null ? userInfo.accountId : "";
        int businessRule = intent.getIntExtra("thirdPlatformType", 0);

        String activityExtra = intent.getStringExtra("activityExtra");
        String actCode = "";
        try {
            JSONObject json = new JSONObject(activityExtra);
            actCode = json.optString("ActCode");
        } catch (Exception ignored) {
        }

        //获取活动信息接口
        String detailUrl = getNewApiHost() + "/jsdk/act/detial";
        Map<String, String> params = new HashMap<>();
        params.put("accountId", uin);
        params.put("appId", getAppId());
        params.put("platformId", String.valueOf(getChargePlatform()));
        params.put("actCode", actCode);
        params.put("businessRule", String.valueOf(businessRule));

        // The signature covers the five parameters added above, before sign itself is added: the
        // StringUtils sign string is hashed with MD5 and passed through RSAHelper.encipher. Any
        // parameter added after this line would not be covered.
        String signTmp = StringUtils.getSignParam(params, true);
        params.put("sign", RSAHelper.encipher(Md5Utils.getMD5(signTmp)));
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(context).setCancelable(true).setCancelOutside(true).create();
        loadingDialog.show();
        // Success needs transport code 0, a JSON body with code 1, and a data object; only then
        // does notifyMessage get the data JSON. Every other case, including a missing data object,
        // dismisses the dialog, reports an onException message with both codes and msg, and calls
        // notifyResult with -5.
        UnionRequest.postAsync(detailUrl, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                loadingDialog.dismiss();
                LogUtils.d("code=" + code + ";data=" + data);
                int resultCode = 0;
                String exData = data;
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        resultCode = jsonObject.optInt("code", 0);
                        exData = jsonObject.optString("msg", "");
                        if (resultCode == 1) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            exData = obj != null ? obj.toString() : "";
                            listener.notifyMessage(exData);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 上报
                Bundle bundle = new Bundle();
                bundle.putString("error", "获取活动详情\ncode:" + code + "#resultCode:" + resultCode + "#msg:" + exData);
                bundle.putString("category", "");
                UnionUserInfo info = getUserInfo();
                if (info != null) {
                    bundle.putString("userId", info.accountId);
                }
                sendMessage(context, "onException", bundle, null);

                listener.notifyResult(-5, "");
            }
        });
    }

    /**
     * Creates the reward order for a bind or verify activity. Item fields come from the
     * activityExtra JSON; missing fields stay empty, and the package name falls back to the app's
     * own. timeSpan is in seconds and nonce is a random UUID, so each call signs a different
     * parameter set.
     */
    private void createActivityOrder(final Context context, final Intent intent, String activityReceipt, final UnionCallback<String> callback) {
        String uin = userInfo != null ? userInfo.accountId : "";

        String timeSpan = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString();

        String customData = intent.getStringExtra("customData");
        customData = TextUtils.isEmpty(customData) ? "" : customData;

        String payDataExt = intent.getStringExtra("payDataExt");
        payDataExt = TextUtils.isEmpty(payDataExt) ? "" : payDataExt;

        // 活动界面参数
        String activityExtra = intent.getStringExtra("activityExtra");
        activityExtra = TextUtils.isEmpty(activityExtra) ? "" : activityExtra;
        String actCode = "";
        String ItemId = "";
        String ProductName = "";
        String Amount = "";
        String ServerId = "";
        String RoleId = "";
        String PackageName = "";
        try {
            JSONObject extra = new JSONObject(activityExtra);
            actCode = extra.optString("ActCode");
            ServerId = extra.optString("ServerId");
            RoleId = extra.optString("RoleId");
            ItemId = extra.optString("ItemId");
            ProductName = extra.optString("ProductName");
            Amount = extra.optString("Amount");
            PackageName = extra.optString("PackageName");
        } catch (Exception ignored) {
        }
        PackageName = TextUtils.isEmpty(PackageName) ? DeviceUtils.getPackageName(context) : PackageName;

        String createOrder = getNewApiHost() + "/jsdk/act/createOrder";
        Map<String, String> params = new HashMap<>();
        params.put("osType", "2");
        params.put("appId", getAppId());
        params.put("platformId", String.valueOf(getChargePlatform()));
        params.put("serverId", ServerId);
        params.put("roleId", RoleId);
        params.put("productId", ItemId);
        params.put("productName", ProductName);
        params.put("customData", customData);
        params.put("timeSpan", timeSpan);
        params.put("amount", Amount);
        params.put("accountId", uin);
        params.put("actCode", actCode);
        params.put("nonce", nonce);
        params.put("activityCredential", activityReceipt);
        params.put("packageName", PackageName);
        params.put("platformSdkVersion", getPlatformSdkVersion(context));
        params.put("osVersion", DeviceUtils.getFirmwareVersion());
        params.put("mobileModel", DeviceUtils.getDeviceMode());
        params.put("payDataExt", payDataExt);

        // 先签名，再对商品名编码
        String signTmp = StringUtils.getSignParam(params, true);
        params.put("sign", RSAHelper.encipher(Md5Utils.getMD5(signTmp)));

        // If GBK encoding throws, productName keeps its raw value, which is the value the sign was
        // computed over.
        try {
            params.put("productName", URLEncoder.encode(ProductName, "GBK"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With transport code 0 and JSON code 1, OPEN_THIRD_PLATFORM_INFO reports 8 and a bind
        // reports 7, each with a reward toast. Any failure reports an onException message and
        // still reports the plain success code, 5 or 4, since this method is reached only after
        // the verify or bind itself succeeded. Any other action reports 0 in both branches.
        UnionRequest.postAsync(createOrder, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                Log.d("ND_SDKImpl", "code=" + code + ";data=" + data);
                int resultCode = 0;
                String exData = data;
                String action = intent.getAction();
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        resultCode = jsonObject.optInt("code", 0);
                        exData = jsonObject.optString("msg", "");

                        int callbackCode = 0;

                        if (resultCode == 1) {
                            if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                                NdToast.showToast(context, R.string.nd_uin_verify_success_with_reward);
                                callbackCode = 8;
                            } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                                NdToast.showToast(context, R.string.nd_uin_bind_success_with_reward);
                                callbackCode = 7;
                            }
                            callback.callback(callbackCode, "");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 上报
                Bundle bundle = new Bundle();
                bundle.putString("error", "创建活动订单失败\ncode:" + code + "#resultCode:" + resultCode + "#msg:" + exData);
                bundle.putString("category", "");
                UnionUserInfo info = getUserInfo();
                if (info != null) {
                    bundle.putString("userId", info.accountId);
                }
                sendMessage(context, "onException", bundle, null);

                int callbackCode = 0;
                if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                    NdToast.showToast(context, R.string.nd_uin_verify_success);
                    callbackCode = 5;
                } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                    NdToast.showToast(context, R.string.nd_uin_bind_success);
                    callbackCode = 4;
                }
                callback.callback(callbackCode, "");
            }
        });
    }

    /**
     * Passes the invitation code straight to the Nd SDK.
     */
    @Override
    protected void onInvitationCode(String invitationCode) {
        NdOverseasSdk.setInvitationCode(invitationCode);
    }

    @Override
    protected void notifyPaySuccessExtraCallback(UnionPayInfo payInfo) {
    }

    /**
     * Fixed sub channel identifier reported by this adapter.
     */
    @Override
    public String getSubChannel() {
        return "hwndsdk";
    }

    /**
     * Names the config key for the charge app id. It is the same "ndAppId" key that onConfigLoaded
     * reads into chargeAppId.
     */
    @Override
    public String getChargeAppIdKey() {
        return "ndAppId";
    }
}
