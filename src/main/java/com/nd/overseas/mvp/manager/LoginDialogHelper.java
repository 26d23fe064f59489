package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.account.AccountStore;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.presenter.GuestLoginPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.presenter.ipresenter.RetryDialogListener;
import com.nd.overseas.mvp.view.AccountLoginDialog;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.LoginEntryDialog;
import com.nd.overseas.mvp.view.LoginHistoryDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.ThirdBindDialog;
import com.nd.overseas.mvp.view.ThirdPlatformInfoDialog;
import com.nd.overseas.mvp.view.WebBindDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.act.GameParamAct;
import com.nd.overseas.request.act.GetWebTokenAct;
import com.nd.overseas.request.act.WebTokenAct;
import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

/**
 * Opens the login and account screens, and the alert dialogs they ask with.
 */
public class LoginDialogHelper {

    /** The code a closed dialog gives its callback. */
    static final int CODE_CANCEL = -12;

    /**
     * The first login screen the config names: the saved accounts when the fast login list is on,
     * else the third-party entry, the registration or the account login. fromEntry: the entry
     * screen asked for the account screens, which open over it.
     */
    public static void showLogin(Activity activity, boolean fromEntry, NdCallbackListener<NdUserInfo> callback) {
        NdAppInfo config = SdkContext.getInstance().getConfig();
        if (!fromEntry && config.isShowFastLoginList() && AccountStore.hasAccounts(activity)) {
            DialogManager.showDialog(FastLoginListDialog.class, activity, new Class[]{boolean.class, NdCallbackListener.class}, new Object[]{false, callback});
        } else if (!fromEntry && config.getMainLoginType() == MainLoginType.THIRD_LOGIN) {
            DialogManager.showDialog(LoginEntryDialog.class, activity, new Class[]{NdCallbackListener.class}, new Object[]{callback});
        } else if (config.getMainLoginType() == MainLoginType.REGISTER) {
            DialogManager.showDialog(RegisterDialog.class, activity, fromEntry, new Class[]{NdCallbackListener.class}, new Object[]{callback});
        } else {
            showAccountLogin(activity, "", fromEntry, callback);
        }
    }

    /**
     * The account login, with the accounts saved on this device when there are any.
     */
    public static void showAccountLogin(Activity activity, String userName, boolean hideCurrent, NdCallbackListener<NdUserInfo> callback) {
        Class<? extends com.nd.overseas.mvp.view.BaseDialog> cls = AccountStore.hasAccounts(activity) ? LoginHistoryDialog.class : AccountLoginDialog.class;
        DialogManager.showDialog(cls, activity, hideCurrent, new Class[]{String.class, NdCallbackListener.class}, new Object[]{userName, callback});
    }

    /**
     * Logs in with this device's guest account; manual: the player asked for it, so a failure
     * is shown.
     */
    public static void showGuestLogin(Activity activity, boolean manual, NdCallbackListener<NdUserInfo> callback) {
        new GuestLoginPresenter(activity).loginSilently(activity, !manual, callback);
    }

    /**
     * The accounts this device logged in with, the guest accounts among them, over the current
     * screen.
     */
    public static void showFindGuestAccount(Activity activity, boolean overCurrent, NdCallbackListener<NdUserInfo> callback) {
        DialogManager.showDialog(FastLoginListDialog.class, activity, new Class[]{boolean.class, NdCallbackListener.class}, new Object[]{overCurrent, callback});
    }

    /**
     * The server wants the player to confirm the login: 0 when confirmed, -12 when not.
     */
    public static void showLoginVerifyDialog(Activity activity, NdCallbackListener<Void> callback) {
        showCodeDialog(activity, Res.string.nd_login_verify_content, callback);
    }

    /**
     * The server wants the player to confirm the registration: 0 when confirmed, -12 when not.
     */
    public static void showRegisterRetryDialog(Activity activity, NdCallbackListener<Void> callback) {
        showCodeDialog(activity, Res.string.nd_register_retry_content, callback);
    }

    private static void showCodeDialog(Activity activity, int contentRes, final NdCallbackListener<Void> callback) {
        showConfirmDialog(activity, 0, contentRes, Res.string.nd_cancel, Res.string.nd_confirm, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                callback.callback(0, null);
            }

            @Override
            public void onCancel() {
                callback.callback(CODE_CANCEL, null);
            }
        });
    }

    public static void showRetryDialog(Activity activity, int titleRes, int contentRes, int confirmRes, RetryDialogListener listener) {
        showConfirm(activity, text(activity, titleRes), text(activity, contentRes), text(activity, Res.string.nd_cancel), text(activity, confirmRes), listener);
    }

    public static void showConfirmDialog(Activity activity, int titleRes, int contentRes, int cancelRes, int confirmRes, DialogConfirmListener listener) {
        showConfirm(activity, text(activity, titleRes), text(activity, contentRes), text(activity, cancelRes), text(activity, confirmRes), listener);
    }

    public static void showGuestConfirm(Activity activity, int titleRes, int contentRes, int cancelRes, int confirmRes, DialogConfirmListener listener) {
        showConfirmDialog(activity, titleRes, contentRes, cancelRes, confirmRes, listener);
    }

    /**
     * A dialog with one button.
     */
    public static void showConfirmDialog(Activity activity, String title, String content, String confirm, RetryDialogListener listener) {
        showConfirm(activity, title, content, confirm, listener);
    }

    public static void showConfirm(Activity activity, String title, String content, String confirm, RetryDialogListener listener) {
        showConfirm(activity, title, content, null, confirm, listener);
    }

    public static void showConfirm(Activity activity, String title, String content, String cancel, String confirm, final DialogConfirmListener listener) {
        showConfirm(activity, title, content, cancel, confirm, new RetryDialogListener() {
            @Override
            public void onRetry() {
                listener.onConfirm();
            }

            @Override
            public boolean onCancel() {
                listener.onCancel();
                return true;
            }
        });
    }

    /**
     * An empty title or cancel text leaves that part out.
     */
    private static void showConfirm(Activity activity, String title, String content, String cancel, String confirm, RetryDialogListener listener) {
        new AlertDialog(activity, title, content, cancel, confirm, listener).show();
    }

    private static String text(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    /**
     * Binds a third-party account to the logged-in one: 105 with the bind's JSON. Without a url
     * the bind page comes from the server for the game's ids.
     */
    public static void showThirdBindDialog(Activity activity, String url, String eskey, String orderId, NdCallbackListener<String> callback) {
        DialogManager.showDialog(ThirdBindDialog.class, activity, new Class[]{String.class, String.class, String.class, NdCallbackListener.class},
                new Object[]{url, eskey, orderId, callback});
    }

    /**
     * The account's binding with a platform: 103 and the bind's JSON when it is verified, 104 when
     * it is unbound. activityExtra is handed to the server with the verification.
     */
    public static void showThirdPlatformInfo(Activity activity, int platformType, String url, String gameParam, String activityExtra, NdCallbackListener<String> callback) {
        DialogManager.showDialog(ThirdPlatformInfoDialog.class, activity, new Class[]{int.class, String.class, String.class, String.class, NdCallbackListener.class},
                new Object[]{platformType, url, gameParam, activityExtra, callback});
    }

    /**
     * A page of the account server for the game, opened with a token for this device (act 91).
     * The callback hears 0 when the page is done.
     */
    public static void openWebTokenDialog(Activity activity, String url, String gameParam, NdCallbackListener<String> callback) {
        DialogManager.showLoadingDialog(activity);
        new GetWebTokenAct(activity, webPageListener(activity, url, callback)).requestWebToken(gameParam);
    }

    /**
     * The account cancellation page (act 101).
     */
    public static void showAccountCancellation(Activity activity, String url, String language, String cooperation, String gameType, NdCallbackListener<String> callback) {
        DialogManager.showLoadingDialog(activity);
        new WebTokenAct(activity, webPageListener(activity, url, callback)).request(language, cooperation, gameType);
    }

    /**
     * The account center page of the server for the game's parameters (act 98).
     */
    public static void showAccountCenterPage(final Activity activity, String gameParam, final NdCallbackListener<String> callback) {
        DialogManager.showLoadingDialog(activity);
        new GameParamAct(activity, new NdCallbackListener<BindTokenInfo>() {
            @Override
            public void callback(int code, BindTokenInfo page) {
                DialogManager.hideLoadingDialog();
                if (page != null && !TextUtils.isEmpty(page.getUrl())) {
                    showWebBindDialog(activity, page.getUrl(), page.getToken(), callback);
                } else {
                    webPageFailed(activity, code, this, callback);
                }
            }
        }).request(gameParam, SdkUtil.getDeviceId(activity));
    }

    /**
     * The page is the url with the query the server gave.
     */
    private static NdCallbackListener<BindTokenResponse> webPageListener(final Activity activity, final String url, final NdCallbackListener<String> callback) {
        return new NdCallbackListener<BindTokenResponse>() {
            @Override
            public void callback(int code, BindTokenResponse token) {
                DialogManager.hideLoadingDialog();
                if (token != null && !TextUtils.isEmpty(url)) {
                    String query = TextUtils.isEmpty(token.getQuery()) ? "" : (url.contains("?") ? "&" : "?") + token.getQuery();
                    showWebBindDialog(activity, url + query, token.getToken(), callback);
                } else {
                    webPageFailed(activity, code, this, callback);
                }
            }
        };
    }

    private static void webPageFailed(Activity activity, int code, NdCallbackListener<?> request, NdCallbackListener<String> callback) {
        NdToast.httpToast(activity, request, Res.string.nd_error_common);
        callback.setResult(request.getResult());
        callback.callback(code != 0 ? code : CODE_CANCEL, null);
    }

    /**
     * A page of the account server that binds something to the account, opened with its token.
     */
    public static void showWebBindDialog(Activity activity, String url, String token, NdCallbackListener<String> callback) {
        DialogManager.showDialog(WebBindDialog.class, activity, new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{url, token, callback});
    }
}
