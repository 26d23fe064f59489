/*
 * Lets a signed-in user link a third-party account: it loads the platforms the user hasn't bound,
 * authorizes the chosen one through thirdAuthorize, trades that authorization for a bind token
 * over BindRequest, and opens ThirdPlatformWebTokenDialog to finish. The platforms field is the
 * shared state: loadThirdPlatforms fills it from the SDK user info and shows it, and both bind
 * methods look up the chosen row by index, so the list must be loaded first. bindWithUrl goes
 * through requestWebBindToken and bindWithGameParam through requestBindToken; both end by handing
 * the dialog's outcome to the listener, as Gson JSON on success.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.BindPresenter;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.iview.ThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * 第三方平台绑定
 */
public class ThirdBindPresenter extends BasePresenter implements BindPresenter {

    private ThirdBindView view;
    /**
     * Gets the final bind outcome: code 105 with JSON of PlatformBindInfo, or the dialog's other
     * code with the result text.
     */
    private NdCallbackListener<String> listener;
    /**
     * Unbound platforms in the order the view shows them; null until the first refresh that finds
     * user info.
     */
    private List<LoginConfig> platforms;

    public ThirdBindPresenter(ThirdBindView view, NdCallbackListener<String> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void loadThirdPlatforms() {
        // If user info is null when this runs, platforms keeps its previous value and the view is
        // shown that value.
        final Runnable refreshList = new Runnable() {
            @Override
            public void run() {
                if (SdkContext.getInstance().getUserInfo() != null) {
                    platforms = SdkUtil.bindListToPlatformList(ThirdManager.getLoginConfigs(), SdkContext.getInstance().getUserInfo().getUnBinPlatformList());
                }
                view.showThirdLoginList(platforms);
            }
        };
        // Fetches from the server only when there is no user info or no cached unbound list; an
        // empty list also counts as missing, so a user with nothing left to bind triggers a
        // request on each call.
        if (SdkContext.getInstance().getUserInfo() == null ||
                SdkContext.getInstance().getUserInfo().getUnBinPlatformList() == null ||
                SdkContext.getInstance().getUserInfo().getUnBinPlatformList().isEmpty()) {
            view.showLoading();
            // With no user info the request is sent with an empty user name.
            String userName = "";
            if (SdkContext.getInstance().getUserInfo() != null) {
                userName = SdkContext.getInstance().getUserInfo().getUserName();
            }
            BindRequest.loadBindPlatforms(view.getActivityContext(), new NdCallbackListener<Void>() {
                @Override
                public void callback(int resultCode, Void aVoid) {
                    view.hideLoading();
                    if (resultCode == 0) {
                        //更新UI
                        refreshList.run();
                    } else {
                        // On failure both cached lists are cleared, so the next call fetches
                        // again, and the list shown is not refreshed.
                        if (SdkContext.getInstance().getUserInfo() != null) {
                            SdkContext.getInstance().getUserInfo().cleanHasBindPlatform();
                            SdkContext.getInstance().getUserInfo().cleanUnBindPlatform();
                        }
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                }
            }, userName);
        } else {
            refreshList.run();
        }
    }

    @Override
    public void bindWithUrl(String url, String eskey, int position, String orderId) {
        // position is an index into platforms, not a platform id. A null entry leaves the
        // analytics source as "".
        final LoginConfig config = platforms.get(position);
        String source = "";
        if (config != null) {
            source = config.getPlatform().getName();
        }
        final String platformName = source;
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind", "三方账号绑定", "{\"source\":\"" + platformName + "\"}", "三方平台关联");

        // Only a successful authorization continues; cancel, error and terminate end the flow
        // without calling the listener. The platform code is passed on as the platform
        // argument of the token request.
        thirdAuthorize(view, true, config, new BindContract.BindCallback() {
            @Override
            public void onAuthorized(int loginSource, String token) {
                requestWebBindToken(url, eskey, loginSource, platformName, token, orderId);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int errorCode, String errorMsg, String result) {
            }

            @Override
            public void onTerminate() {
            }
        });
    }


    @Override
    public void bindWithGameParam(final GameParam gameParam, final int position, final String orderId) {
        // Same lookup and analytics as bindWithUrl; only the token request made after
        // authorization differs.
        final LoginConfig config = platforms.get(position);
        String source = "";
        if (config != null) {
            source = config.getPlatform().getName();
        }
        final String platformName = source;
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind", "三方账号绑定", "{\"source\":\"" + platformName + "\"}", "三方平台关联");

        thirdAuthorize(view, true, config, new BindContract.BindCallback() {
            @Override
            public void onAuthorized(int loginSource, String token) {
                requestBindToken(gameParam, loginSource, platformName, token, orderId);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int errorCode, String errorMsg, String result) {
            }

            @Override
            public void onTerminate() {
            }
        });
    }


    /**
     * Any non-null response counts as success whatever resultCode is; the dialog URL is the
     * caller's url, a '?' and the response's query string, so "/bind" and "a=1&b=2" give
     * "/bind?a=1&b=2".
     */
    private void requestWebBindToken(String url, final String eskey, final int platform, final String platformName, String token, final String orderId) {
        BindRequest.getWebBindToken(view.getActivityContext(), platform, token, eskey, orderId, new NdCallbackListener<BindTokenResponse>() {
            @Override
            public void callback(int resultCode, final BindTokenResponse tokenInfo) {
                if (tokenInfo != null) {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_success", "获取绑定的TOKEN成功", "{\"source\":\"" + platformName + "\"}", "三方平台关联");

                    // The Class array and the Object array are matched by position, so the order
                    // URL, token, platform, listener must stay the same in both.
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(), new Class[]{
                            String.class, String.class, int.class, NdCallbackListener.class}, new Object[]{
                            url + "?" + tokenInfo.getUrlParams(), tokenInfo.getToken(), platform, new NdCallbackListener<PlatformBindInfo>() {
                        @Override
                        public void callback(int resultCode, PlatformBindInfo data) {
                            // Only code 105 with data counts as bound; the activity receipt from
                            // the token response is copied into the data before it is serialized
                            // for the listener.
                            if (resultCode == 105 && data != null) {
                                view.closeDialog();
                                data.setActivityReceipt(tokenInfo.getActivityReceipt());
                                String result = new Gson().toJson(data);
                                listener.callback(resultCode, result);
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_success", "三方绑定成功", "{\"source\":\"" + platformName + "\"}", "三方平台关联");

                            } else {//绑定失败的回调
                                // Any other outcome, including 105 with null data, is forwarded
                                // with the dialog's own code and the result text, and
                                // view.closeDialog is not called.
                                listener.callback(resultCode, getResult());
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_fail", "三方绑定失败", "{\"source\":\"" + platformName + "\",\"errorCode\":" + resultCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");

                            }
                        }
                    }});
                } else {
                    // A null response shows a toast and logs an analytics event plus an exception
                    // whose log level depends on resultCode; the listener is not called.
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_fail", "获取绑定的TOKEN失败", "{\"source\":\"" + platformName + "\",\"errorCode\":" + resultCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("获取绑定的TOKEN失败#" + platformName + "#" + resultCode + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(resultCode), "三方平台关联");
                }
                // Runs in both branches, after the dialog is opened or the error is reported.
                view.hideLoading();
            }
        });

    }


    private void requestBindToken(final GameParam gameParam, final int platform, final String platformName, final String token, final String orderId) {
        // The device id is sent as the guid with the token request.
        String guid = SdkUtil.getDeviceId(view.getActivityContext());
        BindRequest.getBindToken(view.getActivityContext(), gameParam, platform, token, guid, new NdCallbackListener<BindTokenInfo>() {
            @Override
            public void callback(int resultCode, final BindTokenInfo tokenInfo) {
                // Unlike the web flow, success here also needs a non-empty URL and token, because
                // the dialog is opened with them directly instead of with a caller-supplied URL.
                if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getUrl()) && !TextUtils.isEmpty(tokenInfo.getToken())) {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_success", "获取绑定的TOKEN成功", "{\"source\":\"" + platformName + "\"}", "三方平台关联");
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(), new Class[]{
                            String.class, String.class, int.class, NdCallbackListener.class}, new Object[]{
                            tokenInfo.getUrl(),
                            tokenInfo.getToken(),
                            platform, new NdCallbackListener<PlatformBindInfo>() {
                        @Override
                        public void callback(int resultCode, PlatformBindInfo data) {
                            //绑定成功
                            if (resultCode == 105 && data != null) {
                                view.closeDialog();
                                // This flow has no activity receipt, so an empty string is set
                                // before serialization.
                                data.setActivityReceipt("");
                                String result = new Gson().toJson(data);
                                listener.callback(resultCode, result);
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_success", "三方绑定成功", "{\"source\":\"" + platformName + "\"}", "三方平台关联");

                            } else {//绑定失败的回调
                                listener.callback(resultCode, getResult());//这个也要传递结果回去
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_fail", "三方绑定失败", "{\"source\":\"" + platformName + "\",\"errorCode\":" + resultCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                            }
                        }
                    }});
                } else {
                    // Same error reporting as the web flow; a response missing its URL or token
                    // also lands here, with whatever resultCode came back.
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_bind_web_token_fail", "获取绑定的TOKEN失败", "{\"source\":\"" + platformName + "\",\"errorCode\":" + resultCode + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("获取绑定的TOKEN失败#" + platformName + "#" + resultCode + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(resultCode), "三方平台关联");
                }
                view.hideLoading();
            }
        });

    }

}
