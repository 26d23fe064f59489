/*
 * Provides the guest, account and third-party login flows that login presenters inherit. Each flow
 * reports through an NdCallbackListener<NdUserInfo> and copies the request's result text onto it
 * before calling back. On success the screen stack is cleared first. On a third-party failure or
 * cancel the callback hears only when no screen is left open, while a terminate always reaches it.
 */
package com.nd.overseas.mvp.presenter;

import android.app.Activity;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.analy.Event;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.view.AccountLoginDialog;
import com.nd.overseas.mvp.view.iview.BaseView;
import com.nd.overseas.mvp.view.iview.ILoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.request.entity.LoginCredentials;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.util.AccountInfoHelper;
import com.nd.overseas.widget.NdToast;

/**
 * The logins the login screens share. A successful login closes every screen before the callback
 * gets the user.
 */
public class BaseLoginPresenter extends BasePresenter {

    protected void guestLogin(BaseView view, NdCallbackListener<NdUserInfo> callback, boolean silent, boolean showLoading) {
        // New-guest is off, and the login timeout follows silent: a silent call uses it, one from
        // a screen does not.
        guestLogin(view, callback, silent, showLoading, false, silent);
    }

    /**
     * Logs in with this device's guest account. silent: the game asked for it without a login
     * screen; newGuest: a new guest account instead of this device's; useLoginTimeout: the
     * config's login timeout applies.
     */
    protected void guestLogin(final BaseView view, final NdCallbackListener<NdUserInfo> callback, boolean silent, final boolean showLoading,
                              boolean newGuest, boolean useLoginTimeout) {
        Activity activity = view.getActivityContext();
        if (showLoading) {
            view.showLoading();
        }
        // The event code tells a silent call apart from a guest login chosen on a screen.
        AnalyticsHelper.customEvent(activity, silent ? Event.EventCode.EVENT_CODE_NDSDK_CALL_SILENCE_LOGIN : Event.EventCode.EVENT_CODE_NDSDK_GUEST_LOGIN,
                "游客登录", "", Event.Category.GUEST_LOGIN);
        BindRequest.guestLogin(activity, newGuest, useLoginTimeout, new NdCallbackListener<LoginCredentials>() {
            @Override
            public void callback(int code, LoginCredentials credentials) {
                // Hidden only when this call showed it, so a spinner the caller shows itself is
                // left alone.
                if (showLoading) {
                    view.hideLoading();
                }
                // Copied before either branch so the callback can read the request's result text
                // on success and on failure.
                callback.setResult(getResult());
                if (code == 0) {
                    // Screens close before finishLogin so the game gets the user with no SDK
                    // screen left.
                    DialogManager.clear();
                    AccountInfoHelper.finishLogin(view, credentials.getUserName(), credentials.getPassword(), callback);
                } else {
                    // A failed guest login always reaches the callback, with no user, and leaves
                    // the screens open.
                    callback.callback(code, null);
                }
            }
        });
    }

    /**
     * The account login of the "cop" themes, over the entry screen; withHistory: the saved
     * accounts are offered when there are any.
     */
    protected void showThemeLoginDialog(ILoginView view, NdCallbackListener<NdUserInfo> callback, boolean hideCurrent, boolean withHistory) {
        // With history, the helper picks the saved-accounts screen when any exist; without it, the
        // plain account login always opens with an empty name.
        if (withHistory) {
            LoginDialogHelper.showAccountLogin(view.getActivityContext(), "", hideCurrent, callback);
        } else {
            DialogManager.showDialog(AccountLoginDialog.class, view.getActivityContext(), hideCurrent,
                    new Class[]{String.class, NdCallbackListener.class}, new Object[]{"", callback});
        }
    }

    /**
     * Logs in with a third platform. A failure is toasted; the callback hears it (or a cancel,
     * -12) only when no login screen is left open to try again.
     */
    protected void thirdLogin(final BaseView view, final LoginConfig config, final NdCallbackListener<NdUserInfo> callback) {
        final Activity activity = view.getActivityContext();
        thirdAuthorize(view, true, config, new ThirdAuthPresenter.BindCallback() {
            @Override
            public void onSuccess(int loginSource, String result) {
                BindRequest.thirdLogin(activity, loginSource, result, new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void data) {
                        view.hideLoading();
                        callback.setResult(getResult());
                        // The platform name goes into the JSON label of both the success and the
                        // failure event.
                        String source = "{\"source\":\"" + config.getName() + "\"}";
                        if (code == 0) {
                            AnalyticsHelper.customEvent(activity, Event.EventCode.EVENT_CODE_NDSDK_THIRDLOGIN_SUCCESS, "第三方登录成功", source, Event.Category.THIRD_LOGIN);
                            DialogManager.clear();
                            // The user comes from the SDK context, as the login request hands back
                            // no data.
                            callback.callback(0, SdkContext.getInstance().getUserInfo());
                            return;
                        }
                        AnalyticsHelper.customEvent(activity, Event.EventCode.EVENT_CODE_NDSDK_THIRDLOGIN_FAIL, "第三方登录失败", source, Event.Category.THIRD_LOGIN);
                        NdToast.httpToast(activity, this, Res.string.nd_error_login_failed);
                        // With a login screen still open the player can try again there, so the
                        // callback stays silent and only the toast shows.
                        if (DialogManager.isEmpty()) {
                            callback.callback(code, null);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                if (DialogManager.isEmpty()) {
                    // -12 is the same cancel code LoginDialogHelper uses for a closed dialog.
                    callback.callback(-12, null);
                }
            }

            @Override
            public void onError(int errorCode, String result, String message) {
                // Stored even when the callback is not called.
                callback.setResult(result);
                if (DialogManager.isEmpty()) {
                    callback.callback(errorCode, null);
                }
            }

            @Override
            public void onTerminate() {
                // A terminate reaches the callback whether or not screens are open.
                callback.callback(CODE_TERMINATE, null);
            }
        });
    }
}
