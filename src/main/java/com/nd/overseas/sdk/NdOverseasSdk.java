/*
 * Static entry points through which the game's union layer drives login, payment, the account
 * screens and activity lifecycle; most calls hand straight on to SdkContext, PayBridge,
 * ThirdManager, DialogManager or LoginDialogHelper. extraAction dispatches on the intent's action
 * string and answers through answer or forward, both of which skip a null listener. The union app
 * id and the customer-center listener are kept in static fields that extraAction fills.
 * setUnionIdentifier silently does nothing while SdkContext holds no app info, so init comes
 * first.
 */
package com.nd.overseas.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.nd.overseas.internal.LoginReporter;
import com.nd.overseas.internal.PayBridge;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.presenter.ipresenter.RetryDialogListener;
import com.nd.overseas.mvp.presenter.GuestLoginPresenter;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.third.extra.ExtraCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.LocaleUtils;
import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.PayCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The account and payment SDK as the game's union implementation calls it. Login codes: 0 with
 * the user, -12 cancelled, -15 terminated. The extra actions answer 0 when done, -12 when the
 * player cancels, the screens' own codes (103-106), -2 when they fail; an action the SDK does not
 * know goes to the third-party extra handlers, which answer -1 when none takes it.
 */
public class NdOverseasSdk {

    /**
     * Sent when the player dismisses the confirm dialog.
     */
    static final int CODE_CANCEL = -12;
    /**
     * Same value as HttpResponse.CODE_NETWORK_ERROR; used for a failed payment notice, unreadable
     * product data and a bound-platform query with no logged-in user.
     */
    static final int CODE_FAIL = -2;

    /**
     * Null until SET_UNIAPPID runs; that action stores null when its extra is missing.
     */
    private static String uniAppId;
    private static String invitationCode;
    /**
     * Replaced by each SET_CUSTOMER_CENTER_CALLBACK; only getCustomerCenterCallback reads it here.
     */
    private static NdCallbackListener<?> customerCenterCallback;

    /**
     * Starts the SDK with the app's config and the payment library; false when the config names
     * no account host, which every call needs.
     */
    public static boolean init(Context context, NdAppInfo appInfo) {
        // Both parts are set up before the host is checked, so a false result still leaves them
        // initialised; requests then fail with HttpResponse.CODE_NOT_INIT (-8) in
        // BaseRequestAct.sendRequest.
        SdkContext.getInstance().init(context, appInfo);
        PayBridge.init(context, appInfo.isDebug());
        return !TextUtils.isEmpty(appInfo.getApiHost());
    }

    /**
     * The union's ids of this device; the account server gets them with a guest login.
     */
    public static void setUnionIdentifier(String uniDeviceId, String deviceIdentifier) {
        NdAppInfo appInfo = SdkContext.getInstance().getAppInfo();
        // Without an app info the ids are dropped, not kept for later.
        if (appInfo != null) {
            appInfo.setUniDeviceId(uniDeviceId);
            appInfo.setDeviceIdentifier(deviceIdentifier);
        }
    }

    public static void setSdkCallbackListener(SdkCallbackListener listener) {
        SdkContext.getInstance().setSdkCallbackListener(listener);
    }

    /**
     * The promotion code the game was installed with.
     */
    public static void setInvitationCode(String code) {
        invitationCode = code;
    }

    public static String getInvitationCode() {
        return invitationCode;
    }

    /**
     * The union's id of the app, set by SET_UNIAPPID.
     */
    public static String getUniAppId() {
        return uniAppId;
    }

    public static void login(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        SdkContext.getInstance().login(activity, callback);
    }

    public static void freeLogin(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        SdkContext.getInstance().freeLogin(activity, callback);
    }

    /**
     * Logs in with the platform without the login screens; -7 when the app has no login for it.
     */
    public static void thirdLogin(Activity activity, Platform platform, NdCallbackListener<NdUserInfo> callback) {
        // A new presenter is made for each call, so nothing is shared between two platform logins.
        new GuestLoginPresenter(activity).loginWithPlatform(platform, callback);
    }

    public static void switchAccount(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        SdkContext.getInstance().switchAccount(activity, callback);
    }

    public static void logout(Activity activity) {
        // Same as the two-argument logout with no callback to hear the result.
        SdkContext.getInstance().logout(activity, false, null);
    }

    public static void logout(Activity activity, NdCallbackListener<Void> callback) {
        SdkContext.getInstance().logout(activity, false, callback);
    }

    public static NdUserInfo getUserInfo() {
        return SdkContext.getInstance().getUserInfo();
    }

    public static String getLoginTransId() {
        return LoginReporter.getTransId();
    }

    /**
     * The platform the user logged in with; null for none.
     */
    public static Platform getThirdPlatform() {
        NdUserInfo user = getUserInfo();
        // Null when no user is logged in; otherwise the stored platform type is mapped by
        // Platform.getPlatform.
        return user != null ? Platform.getPlatform(user.getThirdPlatformType()) : null;
    }

    /**
     * The user's id at the platform it logged in with, from the account's bound platforms as the
     * server last listed them; null when unknown.
     */
    public static String getThirdPlatformOpenId() {
        NdUserInfo user = getUserInfo();
        if (user != null) {
            // Reads the list as cached on the user; nothing is reloaded here, so a platform bound
            // since the last load is not found.
            for (PlatformBindInfo info : user.getHasBindPlatformList()) {
                if (info.getThirdType() == user.getThirdPlatformType()) {
                    // The first entry of the matching type wins when the list holds several.
                    return info.getThirdId();
                }
            }
        }
        return null;
    }

    public static void pay(Activity activity, NdPayInfo payInfo, PayCallBack callBack) {
        PayBridge.startPay(activity, payInfo, callBack);
    }

    /**
     * extData: "url" and "gameParam" of the account cancellation page, "hideCancellButton" "1" to
     * hide it. The callback hears 100 (bound), 102 (refreshed) and 107 (unbound) with the user.
     */
    public static void openUserCenter(Activity activity, Map<String, String> extData, NdCallbackListener<NdUserInfo> callback) {
        // The type array and the value array line up by position: extData goes as a Map and
        // callback as an NdCallbackListener.
        DialogManager.showDialog(UserCenterDialog.class, activity, new Class[]{Map.class, NdCallbackListener.class}, new Object[]{extData, callback});
    }

    public static void openWebTokenDialog(Activity activity, String url, String gameParam, NdCallbackListener<String> callback) {
        LoginDialogHelper.openWebTokenDialog(activity, url, gameParam, callback);
    }

    /**
     * Runs the intent's action; the callback may be null.
     */
    @SuppressWarnings("unchecked")
    public static <T> void extraAction(final Context context, Intent intent, NdCallbackListener<T> callback) {
        // The cast is unchecked: actions answer with null, a String, a List of NdProductDetail or
        // the handlers' own object, so a listener whose T differs fails only when it uses the
        // data.
        final NdCallbackListener<Object> listener = (NdCallbackListener<Object>) callback;
        // A null action becomes "" because a switch on a null String throws; it then falls to the
        // third-party handlers.
        String action = intent.getAction() != null ? intent.getAction() : "";
        switch (action) {
            case "SET_UNIAPPID":
                uniAppId = intent.getStringExtra("uniAppId");
                answer(listener, 0, null);
                break;
            case "SET_LANGUAGE": {
                // Missing or empty extras become "" because Locale rejects null; for example
                // language "pt" and country "BR" give the tag "pt-BR", and country "BR" alone
                // gives "und-BR".
                Locale locale = new Locale(TextUtils.isEmpty(intent.getStringExtra("language")) ? "" : intent.getStringExtra("language"),
                        TextUtils.isEmpty(intent.getStringExtra("country")) ? "" : intent.getStringExtra("country"));
                // The cached tag and the payment library get the same locale, so the account
                // screens and the pay screens agree.
                LocaleUtils.setCached(context, locale.toLanguageTag());
                PayBridge.setLanguage(context, locale);
                answer(listener, 0, null);
                break;
            }
            case "CLOSE_SDK_ALL_DIALOG":
                // The dialog stack and the loading indicator are separate, so both must be
                // cleared.
                DialogManager.clear();
                DialogManager.hideLoadingDialog();
                answer(listener, 0, null);
                break;
            case "NOTIFY_LOGOUT":
                // The union ended the session: the user is logged out here as well.
                ThirdManager.logout();
                // Only local state is cleared: SdkContext.logout is not called and no request is
                // made.
                SdkContext.getInstance().setUserInfo(null);
                answer(listener, 0, null);
                break;
            case "SET_CUSTOMER_CENTER_CALLBACK":
                // No answer is given here; the listener is only stored for later use.
                customerCenterCallback = listener;
                break;
            case "SET_PAY_SUCCESS_LISTENER":
                // The listener may hear many answers, one for each payment notice, each with the
                // payment library's text.
                PayBridge.setPayNotifyListener(context, new OnPayNotifyListener() {
                    @Override
                    public void onSuccess(String payInfo) {
                        answer(listener, 0, payInfo);
                    }

                    @Override
                    public void onFail(String payInfo) {
                        answer(listener, CODE_FAIL, payInfo);
                    }
                });
                break;
            case "GET_PRODUCT_DETAILS":
                // The skus extra is passed on as given, unparsed.
                PayBridge.querySkuDetail(context, intent.getStringExtra("skus"), new IExtraActionCallBack() {
                    @Override
                    public void onResult(Bundle bundle) {
                        List<NdProductDetail> products = productDetails(bundle.getString("data"));
                        // Only unreadable data gives -2; for example "[]" answers 0 with an empty
                        // list.
                        answer(listener, products != null ? 0 : CODE_FAIL, products);
                    }
                });
                break;
            case "GET_HAS_BIND_THIRD_PLATFORM_LIST":
                getBoundPlatforms(context, listener);
                break;
            case "SHOW_CONFIRM_DIALOG":
                // Here and in the screen actions below, context must be an Activity.
                LoginDialogHelper.showConfirm((Activity) context, intent.getStringExtra("title"), intent.getStringExtra("content"),
                        intent.getStringExtra("cancelText"), intent.getStringExtra("confirmText"), new DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                answer(listener, 0, null);
                            }

                            @Override
                            public void onCancel() {
                                answer(listener, CODE_CANCEL, null);
                            }
                        });
                break;
            case "SHOW_ALERT_DIALOG":
                // Only the retry button is handled, so the listener hears 0 when it is pressed and
                // nothing otherwise.
                LoginDialogHelper.showConfirm((Activity) context, intent.getStringExtra("title"), intent.getStringExtra("content"),
                        intent.getStringExtra("confirmText"), new RetryDialogListener() {
                            @Override
                            public void onRetry() {
                                answer(listener, 0, null);
                            }
                        });
                break;
            case "OPEN_THIRD_PLATFORM_INFO":
                // A missing thirdPlatformType extra is read as 0.
                LoginDialogHelper.showThirdPlatformInfo((Activity) context, intent.getIntExtra("thirdPlatformType", 0), intent.getStringExtra("url"),
                        intent.getStringExtra("gameParam"), intent.getStringExtra("activityExtra"), forward(listener));
                break;
            case "OPEN_BIND_THIRD_PLATFORM_DIALOG":
                LoginDialogHelper.showThirdBindDialog((Activity) context, intent.getStringExtra("url"), intent.getStringExtra("eskey"),
                        intent.getStringExtra("orderId"), forward(listener));
                break;
            case "OPEN_ACCOUNT_CENTER_PAGE":
                LoginDialogHelper.showAccountCenterPage((Activity) context, intent.getStringExtra("gameParam"), forward(listener));
                break;
            case "OPEN_ACCOUNT_CANCELLATION":
                LoginDialogHelper.showAccountCancellation((Activity) context, intent.getStringExtra("url"), intent.getStringExtra("language"),
                        intent.getStringExtra("cooperation"), intent.getStringExtra("gameType"), forward(listener));
                break;
            default:
                // The handlers' code and data pass to the listener unchanged.
                ThirdManager.handleExtra((Activity) context, intent, new ExtraCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        answer(listener, code, data);
                    }
                });
                break;
        }
    }

    /**
     * The customer-center listener the game set; null until it sets one.
     */
    public static NdCallbackListener<?> getCustomerCenterCallback() {
        return customerCenterCallback;
    }

    /**
     * Unlike forward, no result text is set on the listener.
     */
    private static void answer(NdCallbackListener<Object> listener, int code, Object data) {
        if (listener != null) {
            listener.callback(code, data);
        }
    }

    /**
     * The message the screen left on this wrapper, read through getResult, is copied to the outer
     * listener before its callback, so the game can read it there.
     */
    private static NdCallbackListener<String> forward(final NdCallbackListener<Object> listener) {
        return new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                if (listener != null) {
                    listener.setResult(getResult());
                    listener.callback(code, data);
                }
            }
        };
    }

    /**
     * The platforms bound to the account, as the server lists them now: [{"thirdType":1,...}].
     */
    private static void getBoundPlatforms(Context context, final NdCallbackListener<Object> listener) {
        // Without a logged-in user nothing is requested.
        final NdUserInfo user = getUserInfo();
        if (user == null) {
            answer(listener, CODE_FAIL, null);
            return;
        }
        BindRequest.loadBindPlatforms(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                // On success the user's list, read once the load answers, is sent as a JSON array
                // string; any other code carries null.
                answer(listener, code, code == 0 ? new Gson().toJson(user.getHasBindPlatformList()) : null);
            }
        }, user.getUserName());
    }

    /**
     * The store's products, from the payment library's JSON: [{"sku","title","desc","price","currencyCode"}];
     * null when the data is missing or not a list.
     */
    private static List<NdProductDetail> productDetails(String json) {
        List<NdProductDetail> products = new ArrayList<>();
        JSONArray array;
        try {
            // The catch covers null input as well as malformed text, both answering null.
            array = new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped, and missing fields become "": for example
            // [{"sku":"a"},5] gives one product with sku "a" and the other fields empty.
            if (item != null) {
                products.add(new NdProductDetail(item.optString("sku"), item.optString("title"), item.optString("desc"),
                        item.optString("price"), item.optString("currencyCode")));
            }
        }
        return products;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both, the third-party logins first, then the payment library.
        ThirdManager.onActivityResult(activity, requestCode, resultCode, data);
        PayBridge.handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The screen on top is fitted to the new window.
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Only the dialog on top is resized; the others beneath keep their old layout.
        BaseDialog current = DialogManager.getCurrent();
        if (current != null && current.getWindow() != null) {
            current.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static void onStart(Activity activity) {
        ThirdManager.onStart(activity);
    }

    public static void onResume(Activity activity) {
        ThirdManager.onResume(activity);
        PayBridge.resumeSdk(activity);
    }

    public static void onPause(Activity activity) {
        ThirdManager.onPause(activity);
        PayBridge.hideLoadingOnPause(activity);
    }

    public static void onStop(Activity activity) {
        ThirdManager.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        // Dialogs are cleared before the payment library is torn down.
        DialogManager.clear();
        PayBridge.destroySdk(activity);
    }
}
