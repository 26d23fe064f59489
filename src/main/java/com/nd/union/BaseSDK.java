/*
 * Implements the shared part of a game SDK: login with union-token handling, order creation and
 * payment, event messaging, extra actions and HTTP posting. Subclasses supply the hosts, the
 * platform login, the pay step and role reporting. After a platform login, the wrapper from
 * getLoginSuccessListener routes each result through checkLoginAccess. That method verifies,
 * refreshes or requests a union token, either directly or after a device-id-based risk check run
 * by LoginAccessCheck. charge checks the login and pay data, fills missing role fields, creates an
 * order with createOrder and passes the order to platformPay. The flows share the userInfo,
 * roleInfo and isTokenExpire fields and the listeners registered through extraAction;
 * mUnionCallbackListener is static and so is shared by every instance.
 */
package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.request.UnionRequest;
import com.nd.union.request.UnionTokenManager;
import com.nd.union.util.DesHelper;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.ExtraActionManager;
import com.nd.union.util.IUnionCallback;
import com.nd.union.util.LogUtils;
import com.nd.union.util.SdkPreferences;
import com.nd.union.util.TransactionId;
import com.nd.union.util.UnionTool;
import com.nd.union.util.advert.AdvertisingIdClient;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.LoadingDialog;
import com.nd.union.view.UnionToast;
import com.nd.union.view.callback.AlertCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSDK implements IGameSDK {
    static final String CHECK_LOGIN_ACCESS = "/jsdk/orderRisk/checkLoginAccess";
    /**
     * createOrder appends this suffix to getApiHost() when payInfo.productList is empty; the
     * multiple-order suffix below is used when productList is non-empty.
     */
    private static final String CREATE_ORDER_SUFFIX = "/Order/Create.html";
    private static final String CREATE_ORDER_MULTI_SUFFIX = "/OrderMultiple/Create.html";
    /**
     * Several branches compare String.valueOf(ND_PLATFORM) with getPlatformId() to choose between
     * platform-specific and local behaviour: the risk dialog, logout, language setting and the
     * customer service center.
     */
    public static final int ND_PLATFORM = 1090;
    public static final int PLATFORM_2K = 1220;
    protected Context mContext;

    protected boolean debug;
    protected boolean closeLoginLoading;
    protected UnionUserInfo userInfo;
    protected UnionRoleInfo roleInfo;
    /**
     * While false, which is the default, checkLoginAccess skips the device-id risk check and goes
     * straight to token verification or a token request.
     */
    protected boolean isLoginAccessEnable = false;
    /**
     * Reset to false at the start of every login-listener callback and set to true only when a
     * cached login's token has expired. When true, requestUnionToken refreshes the token instead
     * of requesting a new one, and checkLoginAccess and LoginRiskCallback skip plain verification.
     */
    boolean isTokenExpire;
    /**
     * Registered through the SET_PAY_SUCCESS_LISTENER extra action; charge notifies it with code
     * 1001 after a successful payment.
     */
    protected UnionCallback<String> mPaySuccessExtraListener = null;
    private boolean isNotifyLogout = false;
    /**
     * Static, so one listener serves every instance and each registration replaces the previous
     * one. notifyLogout, executeUnionCallbackListener and nothing else in this class report
     * through it, using codes such as 1005 and 1007.
     */
    private static UnionCallback<String> mUnionCallbackListener;

    protected abstract String getApiHost();

    protected abstract String getApiHostV3();

    protected abstract String getNewApiHost();

    protected abstract String getChargeAppId();

    protected abstract int getChargePlatform();

    protected abstract boolean checkPayInfo(UnionPayInfo payInfo);

    public abstract void platformLogin(Context context, UnionCallback<UnionUserInfo> callback);

    protected abstract void platformPostRoleInfo(Context context, String eventType, UnionRoleInfo roleInfo);

    public abstract String getPlatformSdkVersion(Context context);

    protected abstract int getRealNameStatus();

    public abstract void platformPay(Context context, UnionPayInfo payInfo, UnionOrderInfo orderInfo, UnionCallback<String> callback);

    /**
     * 重写CP透传参数，若无则返回null,处理结果可作为createOrder 的extra参数
     **/
    protected JSONObject onPlatformPayExtra() {
        // charge relies on the object returned here, since getPlatformPayExtraData and createOrder
        // add their own keys to it.
        return null;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public void clearRoleInfo() {
        this.roleInfo = null;
    }

    @Override
    public String getLoginTransId() {
        return TransactionId.getLoginTransId();
    }

    public UnionRoleInfo getRoleInfo() {
        return roleInfo;
    }

    @Override
    public final void login(Context context, UnionCallback<UnionUserInfo> callback) {
        LogUtils.d("BaseSDK login");
        platformLogin(context, callback);
        LogUtils.d("platformLogin end");
        if (mPaySuccessExtraListener == null) {
            LogUtils.d("platformLogin mPaySuccessExtraListener success");
            Intent intent = new Intent();
            intent.setAction("SET_PAY_SUCCESS_LISTENER");
            extraAction(context, intent, new UnionCallback<String>() {
                @Override
                public void callback(int code, String data) {

                }
            });
        }
        LogUtils.d("BaseSDK login end");
    }

    @Override
    public final void login(Context context, Bundle loginExtrasBundle,
                      UnionCallback<UnionUserInfo> callback) {
        LogUtils.d("BaseSDK login");
        platformLogin(context, loginExtrasBundle, callback);
        LogUtils.d("platformLogin end");
        if (mPaySuccessExtraListener == null) {
            LogUtils.d("platformLogin mPaySuccessExtraListener success");
            Intent intent = new Intent();
            intent.setAction("SET_PAY_SUCCESS_LISTENER");
            extraAction(context, intent, new UnionCallback<String>() {
                @Override
                public void callback(int code, String data) {

                }
            });
        }
        LogUtils.d("BaseSDK login end");
    }

    /**
     * Empty default: a subclass that is reached through the Bundle login must override this,
     * otherwise the callback is never invoked.
     */
    public void platformLogin(Context context, Bundle loginExtrasBundle,
                              UnionCallback<UnionUserInfo> callback) {
    }

    /**
     * Gets a union token for loginInfo: it refreshes the token when isTokenExpire is set and
     * requests a new one otherwise. On success it stores the token in loginInfo, persists the user
     * and reports the caller's code. On failure it shows a toast, logs out and reports the
     * request's own result code. The loading and mask dialogs are hidden on both paths.
     */
    public void requestUnionToken(final Context context, final UnionUserInfo loginInfo, final int code, final UnionCallback<UnionUserInfo> listener) {
        // token过期使用 refreshToken
        if (isTokenExpire) {
            UnionTokenManager.getInstance().refreshToken(context, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String data) {
                    // 请求token不为空 并且返回码为0
                    if (!TextUtils.isEmpty(data) && resultCode == 0) {
                        loginInfo.token = data;
                        SdkPreferences.setUnionUserInfo(context, loginInfo);
                        if (listener != null) {
                            // Passes the caller's code rather than the request's resultCode; the
                            // login listener passes 0, so a success reaches the game as 0.
                            listener.callback(code, loginInfo);
                        }
                        hideLoginLoadingAndMastDialog();
                    } else {
                        if (!TextUtils.isEmpty(getMessage())) {
                            UnionToast.showToast(context, getMessage());
                        } else {
                            // With no server message, codes -11 and -12 show no toast and every
                            // other code shows the generic network error. For example, resultCode
                            // -3 with an empty message shows the network-error toast.
                            if (resultCode != -11 && resultCode != -12) {
                                UnionToast.showToast(context, R.string.nd_union_net_error);
                            }
                        }
                        // The session is logged out before the failure is reported, so a failed
                        // token step never leaves the user signed in.
                        logout(context);
                        if (listener != null) {
                            // getResultCode() and getMessage() here read the request callback's
                            // values, so the game listener receives the server's detailed code and
                            // text alongside the coarse resultCode.
                            listener.setResultCode(getResultCode());
                            listener.setMessage(getMessage());
                            listener.callback(resultCode, loginInfo);
                        }
                        hideLoginLoadingAndMastDialog();
                    }
                }
            });
        } else {
            // Same success and failure handling as the refresh branch, but asks the server for a
            // new token for loginInfo, with no extra parameters.
            UnionRequest.requestUnionToken(context, loginInfo, null, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String data) {
                    // 请求token不为空 并且返回码为0
                    if (!TextUtils.isEmpty(data) && resultCode == 0) {
                        loginInfo.token = data;
                        SdkPreferences.setUnionUserInfo(context, loginInfo);
                        if (listener != null) {
                            listener.callback(code, loginInfo);
                        }
                        hideLoginLoadingAndMastDialog();
                    } else {
                        if (!TextUtils.isEmpty(getMessage())) {
                            UnionToast.showToast(context, getMessage());
                        } else {
                            if (resultCode != -11 && resultCode != -12) {
                                UnionToast.showToast(context, R.string.nd_union_net_error);
                            }
                        }
                        logout(context);
                        if (listener != null) {
                            listener.setResultCode(getResultCode());
                            listener.setMessage(getMessage());
                            listener.callback(resultCode, loginInfo);
                        }
                        hideLoginLoadingAndMastDialog();
                    }
                }
            });
        }
    }

    /**
     * Verifies the token of the stored userInfo field, not a parameter, and reports start, success
     * and failure as onEvent messages. No login callback is called. This path runs after a cached
     * login has already been reported as successful, so a failure ends the session through
     * notifyLogout.
     */
    final void doVerifyUnionToken() {
        final Context context = getContext();
        Bundle event = new Bundle();
        event.putString("category", "tokenVerify");
        event.putString("eventCode", "request_union_token_verify");
        event.putString("eventName", "开始请求tokenVerify接口");
        event.putString("extra", "{}");
        UnionGameSDK.sendMessage(context, "onEvent", event, null);
        UnionRequest.verifyUnionToken(context, userInfo, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                if (resultCode == 0) {
                    // On success the verified user is persisted and the V3 token manager is
                    // updated from it, so later requests use the verified token.
                    SdkPreferences.setUnionUserInfo(context, userInfo);
                    UnionTokenManager.getInstance().updateTokenV3(userInfo);
                    Bundle event = new Bundle();
                    event.putString("category", "tokenVerify");
                    event.putString("eventCode", "request_union_token_verify_success");
                    event.putString("eventName", "请求tokenVerify接口成功");
                    event.putString("extra", "{}");
                    UnionGameSDK.sendMessage(context, "onEvent", event, null);
                } else {
                    Bundle event = new Bundle();
                    event.putString("category", "tokenVerify");
                    event.putString("eventCode", "request_union_token_verify_fail");
                    event.putString("eventName", "请求tokenVerify接口失败");
                    event.putString("extra", "{\"errorMessage\":\"" + getMessage() + "\"}");
                    UnionGameSDK.sendMessage(context, "onEvent", event, null);
                    if (!TextUtils.isEmpty(getMessage())) {
                        UnionToast.showToast(context, getMessage());
                    } else {
                        // Uses the same toast rule as requestUnionToken: a server message wins,
                        // and codes -11 and -12 stay silent when no message is given.
                        if (resultCode != -11 && resultCode != -12) {
                            UnionToast.showToast(context, R.string.nd_union_net_error);
                        }
                    }
                    notifyLogout();
                }
            }
        });

    }

    @Override
    public void checkLoginAccess(final Context context, final UnionUserInfo info, final int code,final boolean verifyToken, final UnionCallback<UnionUserInfo> callback) {
        if( !verifyToken && !closeLoginLoading){
            DialogManager.showLoadingDialog((Activity) context);
        }
        // 未开启登录风控检查时,直接校验或请求token
        if (!isLoginAccessEnable) {
            // Examples: a cached login with a valid token (verifyToken true, isTokenExpire false)
            // verifies the token; a cached login with an expired token falls through to
            // requestUnionToken, which refreshes; a fresh login (verifyToken false) requests a new
            // token.
            if (verifyToken && !isTokenExpire) {
                doVerifyUnionToken();
            } else {
                requestUnionToken(context, info, code, callback);
            }
            return;
        }
        // With the risk check enabled, the token step waits until the device id is known and is
        // taken over by LoginAccessCheck, which carries all the arguments.
        NdDeviceUtils.getUnionDeviceId(context, new LoginAccessCheck(this, context, info, verifyToken, code, callback));
    }

    /**
     * Shows the login-risk alert. On the ND platform the dialog goes out as a show_alert_dialog
     * component message and only result 0 acts; other platforms show a local AlertDialog. On
     * confirmation, a non-null callback leads to a logout and then a report of the risk code with
     * null data and the server message; a null callback, as in cached-login verification, leads to
     * notifyLogout.
     */
    final void showRiskDialog(final Context context, final int code, final String message, final UnionCallback<UnionUserInfo> callback) {
        final String title = context.getString(R.string.nd_union_login_with_risky_title);
        final String content = context.getString(R.string.nd_union_login_with_risky_content);
        final String confirmText = context.getString(R.string.nd_union_login_with_risky_confirm_btn);
        if (String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("content", content);
            bundle.putString("confirmText", confirmText);
            UnionGameSDK.sendMessage(context, "show_alert_dialog", bundle, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String data) {
                    if (resultCode == 0) {
                        if(callback!=null) {
                            logout(context);
                            callback.setMessage(message);
                            callback.callback(code, null);
                        }else{
                            notifyLogout();
                        }
                    }
                }
            });
        } else {
            new AlertDialog(context, title, content, confirmText,
                    new AlertCallback() {
                        @Override
                        public void confirm() {
                            if (callback != null) {
                                logout(context);
                                callback.setMessage(message);
                                callback.callback(code, null);
                            } else {
                                notifyLogout();
                            }
                        }

                        @Override
                        public boolean closable() {
                            // The local alert can be closed; closing it skips confirm(), so no
                            // logout or callback happens then.
                            return true;
                        }


                    }).show();
        }

    }

    @Override
    public UnionCallback<UnionUserInfo> getLoginSuccessListener(final Context context, final UnionCallback<UnionUserInfo> listener) {
        final UnionCallback loginCallback = new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int resultCode, UnionUserInfo data) {
                if (listener != null) {
                    listener.setMessage(getMessage());
                    listener.setResultCode(getResultCode());
                    listener.callback(resultCode, data);
                }
                if (resultCode == 0) {
                    AnalyHelper.logOnLoginSuccess(context, data);
                } else {
                    // Failures marked as channel callbacks, as the outer wrapper does for platform
                    // login failures, are not logged here; only failures from the token and risk
                    // steps reach the cancel or fail analytics.
                    if (!isChannelCallback()) {
                        if (resultCode == -1) {
                            AnalyHelper.logOnLoginCancel(context, String.valueOf(getResultCode()), getSubChannel(), "");
                        } else {
                            AnalyHelper.logOnLoginFail(context, resultCode, String.valueOf(getResultCode()), getSubChannel(), getMessage());
                        }
                    }
                }

            }
        };
        return new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int resultCode, final UnionUserInfo data) {
                // The message is read from the outer callback, the one the platform fills, before
                // it is passed on to loginCallback.
                final String message = this.getMessage();
                isTokenExpire = false;
                if (resultCode == 0 && data != null) {
                    LogUtils.d("getLoginSuccessListener callback!!!");
                    // A cached login reuses the stored token, so its expiry decides the path; a
                    // non-cached login always goes through the full check with verifyToken false.
                    if (data.isCacheLogin) {
                        UnionTokenManager.getInstance().updateTokenV3(data);

                        if (UnionTokenManager.getInstance().isExpireIn()) {
                            // 缓存登录时token过期
                            isTokenExpire = true;
                            if (!closeLoginLoading) {
                                DialogManager.showLoadingDialog((Activity) context);
                            }
                            // With isTokenExpire now true, checkLoginAccess ends in
                            // requestUnionToken, which refreshes the token and reports the final
                            // result to loginCallback.
                            checkLoginAccess(context, data, resultCode,true, loginCallback);
                        } else {
                            isTokenExpire = false;
                            // 若token没有过期,则直接使用原token 并自动进入游戏
                            SdkPreferences.setUnionUserInfo(context, data);
                            if (loginCallback != null) {
                                loginCallback.setMessage(message);
                                loginCallback.callback(resultCode, data);
                            }
                            hideLoginLoadingAndMastDialog();
                            checkLoginAccess(context, data, resultCode,true, null);
                        }
                    } else {
                        checkLoginAccess(context, data, resultCode, false, loginCallback);
                    }
                } else {
                    // Per its log, -11 is treated as a termination: only the dialogs are hidden,
                    // and neither the game listener nor analytics is notified.
                    if (resultCode == -11) {
                        LogUtils.d("callback UnionStateCode.TERMINATE");
                        hideLoginLoadingAndMastDialog();
                    } else {
                        if (loginCallback != null) {
                            loginCallback.setMessage(message);
                            loginCallback.setResultCode(getResultCode());
                            // The channel-callback flag keeps the inner callback from logging this
                            // platform failure to analytics.
                            loginCallback.setChannelCallback(true);
                            loginCallback.callback(resultCode, data);
                        }
                        hideLoginLoadingAndMastDialog();
                    }
                }
            }
        };
    }

    /**
     * The loading dialog is hidden only when this SDK shows it (closeLoginLoading off); the mask
     * dialog is always hidden.
     */
    final void hideLoginLoadingAndMastDialog() {
        if (!closeLoginLoading) {
            DialogManager.hideLoadingDialog();
        }
        DialogManager.hideMaskDialog();
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public final void charge(final Context context, final UnionPayInfo payInfo, UnionCallback<String> listener) {
        String at = "";
        if (getUserInfo() != null) {
            at = getUserInfo().accountId;
        }
        final String accountId = at;
        // The final pay result goes through here: it is forwarded to the game, the pay-success
        // listener is notified on 0, and analytics logs success, cancel (-1) or failure.
        final UnionCallback<String> payCallback = new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                if (listener != null) {
                    listener.setMessage(getMessage());
                    listener.callback(resultCode, data);
                }
                if (0 == resultCode && mPaySuccessExtraListener != null) {
                    notifyPaySuccessExtraCallback(payInfo);
                }
                // productId falls back to productList; for example, an empty productId with
                // productList "a,b" logs "a,b", and a null payInfo logs "".
                String productId = "";
                if (payInfo != null) {
                    if (!TextUtils.isEmpty(payInfo.productId)) {
                        productId = payInfo.productId;
                    } else if (!TextUtils.isEmpty(payInfo.productList)) {
                        productId = payInfo.productList;
                    }
                }
                if (0 == resultCode) {
                    AnalyHelper.logOnChargeSuccess(context, accountId, data, productId);
                } else if (-1 == resultCode) {
                    AnalyHelper.logOnChargeCancel(context, accountId, data, productId);
                } else {
                    AnalyHelper.logOnChargeFail(context, accountId, resultCode, data, productId, getMessage());
                }

            }
        };
        if (getUserInfo() == null) {
            LogUtils.e("未登录，无法唤起充值");
            payCallback.setMessage("未登录，无法唤起充值");
            payCallback.callback(-5, null);
        } else {
            if (checkPayInfo(payInfo)) {
                // An existing roleInfo fills only the empty serverId, roleId and zoneId of the
                // caller's payInfo. Without one, a new roleInfo is seeded from payInfo, so later
                // charges can reuse those values.
                if (roleInfo != null) {
                    if (TextUtils.isEmpty(payInfo.serverId)) {
                        payInfo.serverId = roleInfo.serverId;
                    }
                    if (TextUtils.isEmpty(payInfo.roleId)) {
                        payInfo.roleId = roleInfo.roleId;
                    }
                    if (TextUtils.isEmpty(payInfo.zoneId)) {
                        payInfo.zoneId = roleInfo.zoneId;
                    }
                } else {
                    roleInfo = new UnionRoleInfo();
                    if (!TextUtils.isEmpty(payInfo.serverId)) {
                        roleInfo.serverId = payInfo.serverId;
                    }
                    if (!TextUtils.isEmpty(payInfo.roleId)) {
                        roleInfo.roleId = payInfo.roleId;
                    }
                    if (!TextUtils.isEmpty(payInfo.zoneId)) {
                        roleInfo.zoneId = payInfo.zoneId;
                    }

                }

                // Checked after the fill step, so a roleId taken from roleInfo satisfies it.
                if (TextUtils.isEmpty(payInfo.roleId)) {
                    LogUtils.e("未上报角色信息，无法唤起充值");
                    payCallback.setMessage("未上报角色信息，无法唤起充值");
                    payCallback.callback(-6, null);
                    return;
                }


                final BaseDialog dialog = new LoadingDialog.Builder(context)
                        .setCancelable(true)
                        .setCancelOutside(true)
                        .create();
                dialog.show();
                // The dialog is dismissed first on every order result, whether the order succeeded
                // or failed.
                createOrder(context, payInfo, new UnionCallback<UnionOrderInfo>() {
                    @Override
                    public void callback(int resultCode, UnionOrderInfo data) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The account id is read again when the order result arrives, for the
                        // order analytics.
                        final String at = getUserInfo() == null ? "" : getUserInfo().accountId;
                        if (resultCode == 0) {
                            platformPay(context, payInfo, data, payCallback);
                            // On result 0 the order data is assumed non-null, because its orderId
                            // is read here.
                            AnalyHelper.logCreateOrderSuccess(context, at, data.orderId,
                                    payInfo.serverId, payInfo.roleId, payInfo.productId);
                        } else {
                            // 4801 and -11 reach the game unchanged; any other order failure is
                            // reported as -2, with the original code kept through setResultCode.
                            // For example, a server result of 500 gives callback(-2, "") with
                            // result code 500.
                            if (resultCode == 4801) {
                                payCallback.setMessage(getMessage());
                                payCallback.setResultCode(resultCode);
                                payCallback.callback(4801, "");
                                UnionToast.showToast(context, getMessage());
                                LogUtils.e("集成SDK下单失败：" + getMessage());
                                AnalyHelper.logCreateOrderFail(context, at, resultCode, getMessage());
                            } else if (resultCode == -11) {
                                payCallback.setMessage(getMessage());
                                payCallback.setResultCode(resultCode);
                                payCallback.callback(-11, "");
                                UnionToast.showToast(context, getMessage());
                                LogUtils.e("集成SDK下单失败：" + getMessage());
                                AnalyHelper.logCreateOrderFail(context, at, resultCode, getMessage());
                            } else {
                                payCallback.setMessage(getMessage());
                                payCallback.setResultCode(resultCode);
                                payCallback.callback(-2, "");
                                UnionToast.showToast(context, getMessage());
                                LogUtils.e("集成SDK下单失败：" + getMessage());
                                AnalyHelper.logCreateOrderFail(context, at, resultCode, getMessage());
                            }
                        }
                    }
                });

            } else {
                LogUtils.e("支付参数有误，无法唤起充值，请检查商品id、商品金额、商品数量参数");
                payCallback.setMessage("支付参数有误，无法唤起充值，请检查商品id、商品金额、商品数量参数");
                payCallback.callback(-3, null);
            }
        }
        AnalyHelper.logCharge(context, accountId, payInfo);
    }


    @Override
    public <T> void sendMessage(Context context, String eventType, Bundle params, UnionCallback<T> listener) {
        if (TextUtils.isEmpty(eventType)) {
            if (listener != null) {
                listener.callback(-3, null);
            }
            return;
        }
        if (interceptMessages(context, eventType, params, listener)) {
            return;
        }
        if ("onEvent".equals(eventType)) {
            if (params != null) {
                // An explicit non-empty userId is kept; for example, userId "" is replaced with
                // the logged-in accountId.
                if (!params.containsKey("userId") || TextUtils.isEmpty(params.getString("userId"))) {
                    params.putString("userId", getUserInfo() != null ? getUserInfo().accountId : "");
                }
            }
        }
        ComponentManager.getInstance().sendComponentMessage(context, eventType, params, listener);
    }

    @Override
    public void executeUnionCallbackListener(int resultCode, String data) {
        if (mUnionCallbackListener != null) {
            mUnionCallbackListener.callback(resultCode, data);
        }
    }


    /**
     * Builds a JSON summary of the paid item and role and passes it with code 1001. If building
     * fails, json stays null but the listener is still called.
     */
    protected void notifyPaySuccessExtraCallback(UnionPayInfo payInfo) {
        if (mPaySuccessExtraListener != null) {
            String json = null;
            try {
                JSONObject object = new JSONObject();
                object.put("roleId", payInfo.roleId);
                object.put("amount", payInfo.amount);
                object.put("count", payInfo.count);
                object.put("price", payInfo.price);
                object.put("currency", payInfo.currency);
                object.put("description", payInfo.description);
                object.put("extra", payInfo.extra);
                object.put("orderId", payInfo.orderId);
                object.put("productId", payInfo.productId);
                object.put("description", payInfo.description);
                object.put("region", payInfo.region);
                object.put("serverId", payInfo.serverId);
                json = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPaySuccessExtraListener.callback(1001, json);
        }

    }

    @Override
    public <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> listener) {
        if (listener == null) {
            throw new RuntimeException("extra action callback is null");
        }

        if (null == intent) {
            listener.callback(-3, null);
            return true;
        }
        if ("SET_PAY_SUCCESS_LISTENER".equals(intent.getAction())) {
            // Replaces any earlier pay-success listener; the wrapper copies the message before
            // forwarding, and T is assumed to accept a String.
            mPaySuccessExtraListener = new UnionCallback<String>() {
                @Override
                public void callback(int code, String data) {
                    if (listener != null) {
                        listener.setMessage(getMessage());
                        listener.callback(code, (T) data);
                    }
                }
            };
            return false;
        } else if ("GET_ONETIME_TOKEN".equals(intent.getAction())) {
            // The listener is cast to UnionCallback<String>, so the caller's T must be String for
            // this and the other token actions.
            UnionRequest.getOneTimeToken(context, intent, userInfo, (UnionCallback<String>) listener);
            return true;
        } else if ("GET_UNION_TOKEN".equals(intent.getAction())) {
            UnionRequest.getUnionToken(context, userInfo, (UnionCallback<String>) listener);
            return true;
        } else if ("GET_GOOGLE_ADID".equals(intent.getAction())) {
            // The advertising-id result comes back through IUnionCallback and is forwarded with
            // its code and message as data.
            DeviceUtils.getGoogleAdId(context, new IUnionCallback() {
                @Override
                public void onResult(int code, String msg) {
                    if (listener != null) {
                        listener.callback(code, (T) msg);
                    }
                }
            });
            return true;
        } else if ("SET_UNION_CALLBACK_LISTENER".equals(intent.getAction())) {
            // Stored in the static field, so this registration takes effect for every instance and
            // replaces the previous listener.
            mUnionCallbackListener = new UnionCallback<String>() {
                @Override
                public void callback(int code, String data) {
                    if (listener != null) {
                        listener.setMessage(getMessage());
                        listener.callback(code, (T) data);
                    }
                }
            };
            return false;
        } else if ("CLOSE_SDK_ALL_DIALOG".equals(intent.getAction())) {
            DialogManager.clear();
            return false;
        } else if ("SET_LANGUAGE".equals(intent.getAction())) {
            // Non-ND platforms pass true to setLanguage and return true; the ND platform passes
            // false and returns false.
            if (!String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
                ExtraActionManager.setLanguage(context, intent, true, listener);
                return true;
            } else {
                ExtraActionManager.setLanguage(context, intent, false,listener);
                return false;
            }

        } else if ("OPEN_CUSTOMER_SERVICE_CENTER".equals(intent.getAction())) {
            ExtraActionManager.openCustomerServiceCenter(context, BaseSDK.this, intent, listener);
            return true;
        } else if ("OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2".equals(intent.getAction())) {
            ExtraActionManager.openCustomerServiceWithoutLoginV2(context, BaseSDK.this, intent, listener);
            return true;
        } else if ("OPEN_CUSTOMER_SERVICE_CENTER_V2".equals(intent.getAction())) {
            // The ND platform opens the customer service center with its own logged-in variant;
            // both variants receive the current userInfo.
            if (String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
                ExtraActionManager.openCustomerServiceWithNDLoginV2(context, BaseSDK.this, userInfo, intent, listener);
            } else {
                ExtraActionManager.openCustomerServiceWithLoginV2(context, BaseSDK.this, userInfo, intent, listener);
            }
            return true;
        } else if ("SET_LANGUAGE".equals(intent.getAction())) {
            if (!String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
                ExtraActionManager.setLanguage(context, intent, true, listener);
                return true;
            } else {
                ExtraActionManager.setLanguage(context, intent, false, listener);
                return false;
            }
        } else if ("NOTIFY_LOGOUT".equals(intent.getAction())) {
            // After notifyLogout the branch falls through to the final return false.
            notifyLogout();
        } else if ("GET_SYSTEM_INFO".equals(intent.getAction())) {
            ExtraActionManager.getSystemInfo(context, (UnionCallback<String>) listener);
            return true;
        } else if ("GET_ONLINE_AND_SERVER_LIST".equals(intent.getAction())) {
            ExtraActionManager.getOnlineAndServerList(context, intent, (UnionCallback<String>) listener);
            return true;
        }
        return false;
    }

    /**
     * Handles create_order and post_async directly and returns true for them; params must be
     * non-null for both. create_order expects a UnionPayInfo under payInfo and a listener typed
     * for UnionOrderInfo.
     */
    protected <T> boolean interceptMessages(final Context context, String eventType, Bundle params, UnionCallback<T> listener) {
         if ("create_order".equals(eventType)) {
             final UnionPayInfo payInfo= (UnionPayInfo) params.getSerializable("payInfo");
             createOrder(context,payInfo, (UnionCallback<UnionOrderInfo>) listener);
             return true;
        }else if ("post_async".equals(eventType)) {
            final String path = params.getString("path");
            // Bundle.getBoolean returns false for a missing key, so post_async uses the old API
            // host unless isNewApi is set.
            final boolean isNewApi = params.getBoolean("isNewApi");
            Bundle param = params.getBundle("param");
            // An empty path is answered with -3 on the listener, which must then be non-null.
            if (TextUtils.isEmpty(path)) {
                listener.callback(-3, null);
                return true;
            }
            postAsync(context, path, isNewApi, (Map) UnionTool.bundleToMap(param), listener);
            return true;
        }
        return false;
    }

    /**
     * Synchronized, so concurrent logout notices run one at a time. The ND platform switches
     * account: success reports 1007 with the new user's text, -11 is only logged and other results
     * report 1005. Other platforms log out through UnionGameSDK and report 1005 only if a union
     * listener is registered. Both paths use mContext.
     */
    public synchronized void notifyLogout() {
        if (String.valueOf(ND_PLATFORM).equals(getPlatformId())) {
            UnionGameSDK.switchAccount(mContext, new UnionCallback<UnionUserInfo>() {
                @Override
                public void callback(int resultCode, UnionUserInfo data) {
                    if (resultCode == 0 && data != null) {
                        if (mUnionCallbackListener != null) {
                            mUnionCallbackListener.callback(1007, data.toString());
                        }
                    } else {
                        if (resultCode == -11) {
                            LogUtils.d("notifyLogout switchAccount TERMINATE");
                        } else {
                            if (mUnionCallbackListener != null) {
                                mUnionCallbackListener.callback(1005, null);
                            }
                        }

                    }
                }
            });

        } else {
            if (mUnionCallbackListener != null) {
                UnionGameSDK.logout(mContext, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        // The logout result code is ignored: the listener always receives 1005
                        // with "" and a fixed logged-out message.
                        mUnionCallbackListener.setMessage("账号已登出");
                        mUnionCallbackListener.callback(1005, "");
                    }
                });

            }
        }
    }

    /**
     * These lifecycle hooks, down to onRequestPermissionResult, are empty defaults for subclasses
     * to override; onKeyDown reports the key as unhandled.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onAppAttachBaseContext(Context base) {

    }

    @Override
    public void onAppCreate(Context context) {

    }

    @Override
    public void onAppCreate(Context context, UnionConfig config) {

    }

    @Override
    public void onAppTerminate(Context context) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    // 角色信息总是写入roleInfo字段,参数info不被使用
    private void buildRoleInfo(UnionRoleInfo info, Bundle event) {
        // A null event leaves roleInfo unchanged; otherwise roleInfo is created if needed before
        // the fields are written.
        if (event == null) {
            return;
        }
        if (roleInfo == null) {
            roleInfo = new UnionRoleInfo();
        }
        // Every field is overwritten, so a key missing from event sets that field to null, since
        // Bundle.getString returns null for absent keys.
        roleInfo.roleId = event.getString("roleId");
        roleInfo.roleName = event.getString("roleName");
        roleInfo.roleLevel = event.getString("roleLevel");
        roleInfo.serverId = event.getString("serverId");
        roleInfo.serverName = event.getString("serverName");
        roleInfo.zoneId = event.getString("zoneId");
        roleInfo.zoneName = event.getString("zoneName");
        roleInfo.roleCreateTime = event.getString("roleCreateTime");
        roleInfo.roleVipLevel = event.getString("roleVipLevel");
    }

    @Override
    public void trackEvent(final Context context, final String eventType, Bundle params) {
        if (eventType == null) {
            LogUtils.w("trackEvent eventType is null");
            return;
        }
        switch (eventType) {
            case "enter_game":
            case "create_role":
            case "upgrade_level":
                buildRoleInfo(roleInfo, params);
                platformPostRoleInfo(context, eventType, roleInfo);
                break;
            default:
                break;
        }
        Bundle newParams = new Bundle();
        newParams.putString("eventType", eventType);
        // params may be null here, in which case eventParams holds null.
        newParams.putBundle("eventParams", params);
        sendMessage(context, "trackEvent", newParams, null);
    }

    @Override
    @Deprecated
    public void trackEventWithNd(final Context context, final String eventType, Bundle event) {
        if (event == null) {
            event = new Bundle();
        }
        trackEvent(context, eventType, event);
        if (TextUtils.isEmpty(event.getString("eventCode"))) {
            event.putString("eventCode", eventType);
        }
        UnionGameSDK.sendMessage(context, "onEvent", event, null);
    }

    public void createOrder(Context context, UnionPayInfo payInfo, final UnionCallback<UnionOrderInfo> listener) {
        // A null URL makes the overload build the create-order URL from getApiHost().
        createOrder(context, null, payInfo, listener);
    }

    /**
     * Builds the extra data at once, then waits for the device id to add uniqueIdentifier, falling
     * back to the IMEI when the id is empty. The URL is orderUrl when non-empty; otherwise it is
     * the API host plus the single or multiple create suffix, chosen by whether
     * payInfo.productList is empty. For example, productList "a,b" with no orderUrl posts to host
     * + /OrderMultiple/Create.html.
     */
    public void createOrder(final Context context, final String orderUrl, final UnionPayInfo payInfo, final UnionCallback<UnionOrderInfo> listener) {
        final JSONObject extra = getPlatformPayExtraData(context);
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String uuid) {
                String uniqueIdentifier = TextUtils.isEmpty(uuid) ? NdDeviceUtils.getImei(context) : uuid;
                try {
                    // A failure to add the identifier is ignored, and the order is still created
                    // without it.
                    extra.put("uniqueIdentifier", uniqueIdentifier);
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(orderUrl)) {
                    String api = TextUtils.isEmpty(payInfo.productList) ? BaseSDK.this.getApiHost() + CREATE_ORDER_SUFFIX : BaseSDK.this.getApiHost() + CREATE_ORDER_MULTI_SUFFIX;
                    UnionRequest.createOrder(context, api,
                            BaseSDK.this.getChargeAppId(),
                            BaseSDK.this.getChargePlatform(),
                            payInfo,
                            BaseSDK.this.getUserInfo(),
                            extra, BaseSDK.this.getPlatformSdkVersion(context), listener);
                } else {
                    UnionRequest.createOrder(context, orderUrl,
                            BaseSDK.this.getChargeAppId(),
                            BaseSDK.this.getChargePlatform(),
                            payInfo,
                            BaseSDK.this.getUserInfo(),
                            extra, BaseSDK.this.getPlatformSdkVersion(context), listener);
                }
            }
        });

    }

    /**
     * Starts from the subclass's onPlatformPayExtra object, or a new one, and adds the package
     * signature, realNameStatus as a string, an empty uniqueVendorIdentifier, the advertising id
     * and subChannel when it is non-empty. A JSONException stops the remaining puts but still
     * returns the object.
     */
    private JSONObject getPlatformPayExtraData(Context context) {
        JSONObject extra = onPlatformPayExtra();
        if (extra == null) {
            extra = new JSONObject();
        }
        try {
            extra.put("packageSign", UnionTool.getSign(context, context.getPackageName()));
            extra.put("realNameStatus", String.valueOf(getRealNameStatus()));
            extra.put("uniqueVendorIdentifier", "");
            extra.put("aaId", AdvertisingIdClient.getInstance().getAdId(context));
            final String subChannel = getSubChannel();
            if (!TextUtils.isEmpty(subChannel)) {
                extra.put("subChannel", subChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * Posts to the new or old API host plus path. A transport failure gives -2 with the
     * network-error text. A successful response is parsed per API style: the new API succeeds on
     * code 1 and the old one on Result "0"; any other reply gives -2 with the server message, or
     * with the common error text when parsing fails.
     */
    public <T> void postAsync(final Context context, String path, final boolean isNewApi, Map<String, String> params, final UnionCallback callback) {
        String url = "";
        if (isNewApi) {
            url = getNewApiHost() + path;
        } else {
            url = getApiHost() + path;
        }
        UnionRequest.postAsync(url, params, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String data) {
                if (resultCode == 0) {
                    String message = "";
                    if (isNewApi) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            // msg falls back to the raw response body, so a reply without msg uses
                            // the whole text as the message.
                            message = obj.optString("msg", data);
                            if (obj.optInt("code") == 1) {
                                JSONArray array = obj.optJSONArray("data");
                                JSONObject object = null;
                                String json = null;
                                // data may be an array or an object; for example,
                                // {"code":1,"msg":"ok","data":[1,2]} gives callback(0, "[1,2]")
                                // with message "ok", while a missing or scalar data gives null.
                                if (array == null) {
                                    object = obj.optJSONObject("data");
                                }
                                if (array != null) {
                                    json = array.toString();
                                } else if (object != null) {
                                    json = object.toString();
                                }
                                callback.setMessage(message);
                                callback.callback(resultCode, json);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = context.getString(R.string.nd_union_error_common);
                        }
                    } else {
                        try {
                            JSONObject obj = new JSONObject(data);
                            message = obj.optString("Msg", data);
                            // Old-style success carries no data: the callback receives resultCode
                            // 0 with null and the Msg text.
                            if ("0".equals(obj.optString("Result"))) {
                                callback.setMessage(message);
                                callback.callback(resultCode, null);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = context.getString(R.string.nd_union_error_common);

                        }
                    }
                    // Reached when parsing worked but the reply was not a success, or when parsing
                    // threw, after which the message is the common error text.
                    callback.setMessage(message);
                    callback.callback(-2, null);
                } else {
                    String message = context.getString(R.string.nd_union_net_error);
                    callback.setMessage(message);
                    callback.callback(-2, null);
                }
            }
        });
    }

    /**
     * Sends all parameters as one DES-encrypted field. The caller's map is serialized to JSON,
     * cleared and refilled with only info, whose key depends on debug. For example, {"a":"1"} is
     * posted as info = encrypt of {"a":"1"}. If encryption throws, the map stays empty and the
     * post still goes out.
     */
    public <T> void postAsyncInfo(Context context, String path, boolean isNewApi, Map<String, String> params, UnionCallback callback) {
        String json = new JSONObject(params).toString();
        params.clear();
        try {
            params.put("info", DesHelper.encrypt(json, DesHelper.getDesKey(debug)));
        } catch (Exception e) {
        }
        postAsync(context, path, isNewApi, params, callback);
    }
}
