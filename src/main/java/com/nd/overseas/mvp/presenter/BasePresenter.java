/*
 * Carries the steps that bind a third-party platform to an account and that finish an unbind,
 * building on the authorization ThirdAuthPresenter provides. A bind first runs sign-in with the
 * platform, then a server request for a bind token, then the server's bind page in a dialog. When
 * that page reports 105, the account's platform lists are reloaded and the ThirdBindCallback hears
 * onBound. The requests run under the view's spinner; failures along the way end in a toast or
 * just a hidden spinner, and the bind callback is told nothing then.
 */
package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.iview.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * The binding steps the account screens share.
 */
public class BasePresenter extends ThirdAuthPresenter {

    /**
     * Ends an unbind the web page made: the account's platform lists are loaded again, then the
     * callback hears it. userName null means the logged-in account.
     */
    protected void retryUnbind(final BaseView view, final LoginConfig config, String userName, final ThirdUnbindCallback callback) {
        // A null userName falls back to the logged-in account's name; with no one logged in it
        // stays null and is passed on as is.
        NdUserInfo user = SdkContext.getInstance().getUserInfo();
        if (userName == null && user != null) {
            userName = user.getUserName();
        }
        view.showLoading();
        BindRequest.loadBindPlatforms(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                view.hideLoading();
                // A failed reload is toasted only when it carries text; onUnbound is called
                // whatever the code.
                if (code != 0 && !TextUtils.isEmpty(getResult())) {
                    NdToast.showToast(view.getActivityContext(), getResult());
                }
                callback.onUnbound(config);
            }
        }, userName);
    }

    /**
     * Binds the platform to the logged-in account: after the player signs in with it (and
     * confirms, when confirm is asked and the config wants it), the server's bind page opens
     * with the sign-in's token: the url with the query the server gives, or without a url the
     * page the server gives for the game's ids. When the page reports the bind (105), the
     * account's platform lists are loaded again and the callback hears it.
     */
    protected void bindThirdPlatform(final BaseView view, final LoginConfig config, List<LoginConfig> platforms, boolean confirm,
                                     final String url, String gameParam, final ThirdBindCallback callback) {
        final Activity activity = view.getActivityContext();
        // Held in a Runnable so it can run at once or from the confirm dialog's confirm button.
        final Runnable bind = new Runnable() {
            @Override
            public void run() {
                thirdAuthorize(view, true, config, new BindContract.BindCallback() {
                    @Override
                    public void onAuthorized(final int platform, String token) {
                        // Without a url the server chooses the page: the token request carries the
                        // SDK's game parameters and this device's id, and the reply holds the page
                        // url and token.
                        if (TextUtils.isEmpty(url)) {
                            String guid = SdkUtil.getDeviceId(activity);
                            BindRequest.getBindToken(activity, SdkContext.getInstance().getGameParam(), platform, token, guid, new NdCallbackListener<BindTokenInfo>() {
                                @Override
                                public void callback(int code, BindTokenInfo info) {
                                    openBindPage(view, config, info != null ? info.getUrl() : null, info != null ? info.getToken() : null, this, callback);
                                }
                            });
                        } else {
                            BindRequest.getWebBindToken(activity, platform, token, null, null, new NdCallbackListener<BindTokenResponse>() {
                                @Override
                                public void callback(int code, BindTokenResponse info) {
                                    // The page is the given url, then '?', then the reply's
                                    // urlParams: url bind with params a=1 gives bind?a=1. A null
                                    // reply passes a null page, which openBindPage turns into a
                                    // toast.
                                    openBindPage(view, config, info != null ? url + "?" + info.getUrlParams() : null, info != null ? info.getToken() : null, this, callback);
                                }
                            });
                        }
                    }

                    // A cancel, error or terminate of the sign-in only hides the spinner; the bind
                    // callback hears nothing.
                    @Override
                    public void onCancel() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String result, String message) {
                        view.hideLoading();
                    }

                    @Override
                    public void onTerminate() {
                        view.hideLoading();
                    }
                });
            }
        };
        // Asked only when the caller wants it and the config turns it on; otherwise the bind
        // starts at once.
        if (confirm && SdkContext.getInstance().getConfig().isShowConfirmBeforeBind()) {
            String content = LanguageUtils.getString(activity, Res.string.nd_uc_bind_confirm_text, config.getName());
            // The title is empty, so the dialog shows none.
            LoginDialogHelper.showConfirm(activity, "", content, activity.getString(Res.string.nd_alert_default_cancel_tip),
                    activity.getString(Res.string.nd_alert_default_confirm_tip), new DialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AnalyticsHelper.customEvent(activity, "ndsdk_user_center_bind_confirm", "会员中心-绑定确认", "{\"source\":\"" + config.getName() + "\"}", "用户中心");
                            bind.run();
                        }

                        @Override
                        public void onCancel() {
                            // A cancel is only logged: the bind does not run and the callback is
                            // not told.
                            AnalyticsHelper.customEvent(activity, "ndsdk_user_center_bind_cancel", "会员中心-绑定取消", "{\"source\":\"" + config.getName() + "\"}", "用户中心");
                        }
                    });
        } else {
            bind.run();
        }
    }

    private void openBindPage(final BaseView view, final LoginConfig config, String page, String token, NdCallbackListener<?> request,
                              final ThirdBindCallback callback) {
        view.hideLoading();
        // A reply without a page or token ends here with a toast built from the request's result.
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(token)) {
            NdToast.httpToast(view.getActivityContext(), request, Res.string.nd_error_common);
            return;
        }
        // The page dialog is built with (Activity, page, token, platform code, listener), matching
        // that order in the two arrays.
        DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(),
                new Class[]{String.class, String.class, int.class, NdCallbackListener.class},
                new Object[]{page, token, config.getPlatform().getCode(), new NdCallbackListener<PlatformBindInfo>() {
                    @Override
                    public void callback(int code, PlatformBindInfo info) {
                        // 105 is the page's report of a finished bind; any other code only shows
                        // the result text, when there is some.
                        if (code == 105) {
                            reloadBound(view, config, callback);
                        } else if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                }});
    }

    private void reloadBound(final BaseView view, final LoginConfig config, final ThirdBindCallback callback) {
        // With no logged-in user an empty name is sent.
        NdUserInfo user = SdkContext.getInstance().getUserInfo();
        view.showLoading();
        BindRequest.loadBindPlatforms(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                view.hideLoading();
                // onBound is called whatever code the reload returns.
                callback.onBound(config);
            }
        }, user != null ? user.getUserName() : "");
    }
}
