/*
 * Manages a signed-in user's links to third-party platforms: it finds existing links, maps
 * platforms to icons, checks whether a bind campaign is open, and runs the unbind and verify
 * flows. Unbind and verify each re-authorize through the inherited thirdAuthorize, send the
 * resulting source and token to the server, then act on the reply. Unbind opens
 * ThirdPlatformWebTokenDialog with a server-issued token to finish in a web page; verify ends with
 * one request. Outcomes go to the caller's string callback and to analytics events, and every flow
 * stops early when no user is signed in.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.IThirdBindPresenter;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.iview.IThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

public class ThirdBindPresenter2 extends BasePresenter implements IThirdBindPresenter {

    private IThirdBindView view;
    /**
     * Receives final results: the unbind code with an empty string or the listener's message, and
     * 103 with the serialized bind info after a verification.
     */
    private NdCallbackListener<String> callback;

    public ThirdBindPresenter2(IThirdBindView view, NdCallbackListener<String> callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public PlatformBindInfo getBindInfo(int platformType) {
        NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (null == userInfo) {
            return null;
        }

        List<PlatformBindInfo> bindInfos = userInfo.getHasBindPlatformList();

        if (null == bindInfos || bindInfos.isEmpty()) {
            return null;
        }

        for (PlatformBindInfo bindInfo : bindInfos) {
            if (null == bindInfo) {
                continue;
            }

            int sourceType = bindInfo.getThirdType();
            if (platformType == sourceType) {
                return bindInfo;
            }
        }

        return null;
    }

    @Override
    public int getPlatformIcon(final int platformType) {
        final Platform platform = Platform.getPlatform(platformType);
        int res ;
        // Platforms without a dedicated icon fall to the default branch and show the guest icon.
        switch (platform) {
            case GUEST:
                res = Res.drawable.nd_icon_login_guest;
                break;
            case GOOGLE:
                res = Res.drawable.nd_icon_login_googleplay;
                break;
            case FACEBOOK:
                res = Res.drawable.nd_icon_login_facebook;
                break;
            case LINE:
                res = Res.drawable.nd_icon_login_line;
                break;
            case WE_CHAT:
                res = Res.drawable.nd_icon_login_wechat;
                break;
            case INSTAGRAM:
                res = Res.drawable.nd_icon_login_instagram;
                break;
            case VTC:
                res = Res.drawable.nd_icon_login_vtc;
                break;
            case GOOGLE_GAME:
                res = Res.drawable.nd_icon_login_google_game;
                break;
            case VK:
                res = Res.drawable.nd_icon_login_vk;
                break;
            default:
                res = Res.drawable.nd_icon_login_guest;
        }
        return res;
    }

    @Override
    public void unbindThirdPlatform(final String url, final String gameParam, final int platformType) {
        NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (null == userInfo) {
            return;
        }

        final Platform platform = Platform.getPlatform(platformType);
        LoginConfig loginConfig = SdkUtil.findPlatform(ThirdManager.getLoginConfigs(), platform, "", false);
        // Only a successful authorization continues; cancel, error and terminate end the flow
        // without calling the caller's callback.
        thirdAuthorize(view, true, loginConfig, new ThirdAuthPresenter.BindCallback() {
            @Override
            public void onSuccess(int loginSource, String result) {
                // The loginSource reported by authorization, not the caller's platformType, is
                // what reaches the server as the platform type.
                requestUnbindWebToken(url, gameParam, loginSource, platform.getName(), result);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int errorCode, String result, String message) {
            }

            @Override
            public void onTerminate() {
            }
        });

        // Logged as soon as authorization starts, before its outcome is known.
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind",
                "\u4e09\u65b9\u8d26\u53f7\u89e3\u7ed1",
                "{\"source\":\"" + platform.getName() + "\"}",
                "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
    }

    @Override
    public void unbindWithGameParam(final GameParam gameParam, final int platformType) {
        NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (null == userInfo) {
            return;
        }

        final Platform platform = Platform.getPlatform(platformType);
        LoginConfig loginConfig = SdkUtil.findPlatform(ThirdManager.getLoginConfigs(), platform, "", false);
        thirdAuthorize(view, true, loginConfig, new ThirdAuthPresenter.BindCallback() {
            @Override
            public void onSuccess(int loginSource, String result) {
                // As in the url-based flow, the authorization's loginSource and token are what get
                // forwarded.
                requestUnbindWebTokenWithParam(gameParam, loginSource, platform.getName(), result);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int errorCode, String result, String message) {
            }

            @Override
            public void onTerminate() {
            }
        });

        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind",
                "\u4e09\u65b9\u8d26\u53f7\u89e3\u7ed1",
                "{\"source\":\"" + platform.getName() + "\"}",
                "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
    }

    private void requestUnbindWebToken(final String url, final String gameParam, final int platformType, final String platformName, String token) {
        LogDebug.d("", "getUnBindWebToken gameParam1=" + gameParam, view.getActivityContext());

        BindRequest.getUnbindWebToken(view.getActivityContext(), platformType, token, gameParam, new NdCallbackListener<BindTokenResponse>() {
            @Override
            public void callback(final int code, final BindTokenResponse info) {

                if (null != info) {
                    // The server's query string is appended to the caller's base url; for example
                    // base "u" and query "a=1&b=2" give "u?a=1&b=2".
                    String newUrl = url + "?" + info.getQuery();
                    LogDebug.d("ThirdBindInfoPresenter", "newUrl=" + newUrl, view.getActivityContext());

                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_success",
                            "\u83b7\u53d6\u89e3\u7ed1\u7684TOKEN\u6210\u529f",
                            "{\"source\":\"" + platformName + "\"}",
                            "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");

                    // Dialog constructor arguments are matched by these types: page URL, token,
                    // platform type, and the listener that receives the page's result.
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(),
                            new Class[] {String.class, String.class, int.class, NdCallbackListener.class},
                            new Object[] {newUrl, info.getToken(), platformType, new NdCallbackListener<PlatformBindInfo>() {
                                @Override
                                public void callback(int code, PlatformBindInfo bindInfo) {
                                    // 104: unbind succeeded
                                    if (code == 104) {
                                        // Success closes the bind view and returns an empty
                                        // message; any other code forwards that code together with
                                        // the message held by the dialog's listener.
                                        view.closeDialog();
                                        callback.callback(code, "");

                                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_success",
                                                "\u4e09\u65b9\u89e3\u7ed1\u6210\u529f",
                                                "{\"source\":\"" + platformName + "\"}",
                                                "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                                    } else {
                                        callback.callback(code, getResult());

                                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_fail",
                                                "\u4e09\u65b9\u89e3\u7ed1\u5931\u8d25",
                                                "{\"source\":\"" + platformName + "\"}",
                                                "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");

                                        AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception(
                                                "\u4e09\u65b9\u5e73\u53f0\u89e3\u7ed1\u5931\u8d25#" + platformName
                                                        + "#" + code
                                                        + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                                    }
                                }
                            }});
                } else {
                    // A null reply takes the failure path: a toast built from this listener and
                    // the common error string, a failure event carrying code and message, and an
                    // exception event whose log level comes from the code.
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_fail",
                            "\u83b7\u53d6\u89e3\u7ed1\u7684TOKEN\u5931\u8d25",
                            "{\"source\":\"" + platformName + "\",\"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}",
                            "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception(
                            "\u83b7\u53d6\u89e3\u7ed1\u7684TOKEN\u5931\u8d25#" + platformName
                                    + "#" + code
                                    + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                }

                // Runs after both branches, so loading ends whether or not the dialog opened.
                view.hideLoading();
            }
        });
    }

    private void requestUnbindWebTokenWithParam(final GameParam gameParam, final int platformType, final String platformName, String token) {
        // The device id is sent as guid alongside the game parameters, authorization source and
        // token.
        String guid = SdkUtil.getDeviceId(view.getActivityContext());

        BindRequest.getUnbindWebTokenByParam(view.getActivityContext(), gameParam, platformType, token, guid, new NdCallbackListener<BindTokenInfo>() {
            @Override
            public void callback(final int code, final BindTokenInfo tokenInfo) {

                // A reply is usable only when it carries both a non-empty URL and a non-empty
                // token; anything else, including a null reply, takes the failure branch.
                if (null != tokenInfo
                        && !TextUtils.isEmpty(tokenInfo.getUrl())
                        && !TextUtils.isEmpty(tokenInfo.getToken())) {

                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_success",
                            "\u83b7\u53d6\u89e3\u7ed1\u7684TOKEN\u6210\u529f",
                            "{\"source\":\"" + platformName + "\"}",
                            "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");

                    // The page URL comes straight from the server reply rather than from a
                    // caller-supplied base.
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(),
                            new Class[] {String.class, String.class, int.class, NdCallbackListener.class},
                            new Object[] {tokenInfo.getUrl(), tokenInfo.getToken(), platformType, new NdCallbackListener<PlatformBindInfo>() {
                                @Override
                                public void callback(int code, PlatformBindInfo bindInfo) {
                                    // 104: unbind succeeded
                                    if (code == 104) {
                                        view.closeDialog();
                                        callback.callback(code, "");

                                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_success",
                                                "\u4e09\u65b9\u89e3\u7ed1\u6210\u529f",
                                                "{\"source\":\"" + platformName + "\"}",
                                                "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                                    } else {
                                        // Non-success codes reach the caller together with the
                                        // dialog listener's message and are logged both as a
                                        // custom event and as an exception event.
                                        callback.callback(code, getResult());

                                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_fail",
                                                "\u4e09\u65b9\u89e3\u7ed1\u5931\u8d25",
                                                "{\"source\":\"" + platformName + "\"}",
                                                "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");

                                        AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception(
                                                "\u4e09\u65b9\u5e73\u53f0\u89e3\u7ed1\u5931\u8d25#" + platformName
                                                        + "#" + code
                                                        + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                                    }
                                }
                            }});
                } else {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_fail",
                            "\u83b7\u53d6\u89e3\u7ed1\u7684TOKEN\u5931\u8d25",
                            "{\"source\":\"" + platformName + "\",\"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}",
                            "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception(
                            "\u83b7\u53d6\u89e3\u7ed1\u7684TOKEN\u5931\u8d25#" + platformName
                                    + "#" + code
                                    + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                }

                view.hideLoading();
            }
        });
    }

    @Override
    public void verifyThirdPlatform(final int platformType, final String extraData) {
        // Verification needs a signed-in user; without one the method returns before authorizing
        // or logging anything.
        NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (null == userInfo) {
            return;
        }

        final Platform platform = Platform.getPlatform(platformType);
        LoginConfig loginConfig = SdkUtil.findPlatform(ThirdManager.getLoginConfigs(), platform, "", false);
        thirdAuthorize(view, true, loginConfig, new ThirdAuthPresenter.BindCallback() {
            @Override
            public void onSuccess(int loginSource, String result) {
                // Sends the authorization's loginSource and token together with the caller's
                // extraData to the server for checking.
                BindRequest.verifyThirdPlatform(view.getActivityContext(), new NdCallbackListener<PlatformBindInfo>() {
                    @Override
                    public void callback(int code, PlatformBindInfo info) {
                        // Server code 0 is success, yet the caller receives 103 with the bind info
                        // as JSON, or an empty string when the info is null.
                        if (code == 0) {
                            view.hideLoading();
                            Gson gson = new Gson();
                            String jsonStr = info != null ? gson.toJson(info) : "";
                            // The callback fires before the view closes.
                            callback.callback(103, jsonStr);
                            view.closeDialog();

                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify_success",
                                    "\u4e09\u65b9\u9a8c\u8bc1\u6210\u529f",
                                    "{\"source\":\"" + platform.getName() + "\"}",
                                    "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");

                        } else {
                            view.hideLoading();
                            // Failure keeps the view open and shows a toast; the caller's callback
                            // is not invoked on this branch.
                            NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_verify_faild);

                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify_fail",
                                    "\u4e09\u65b9\u9a8c\u8bc1\u5931\u8d25",
                                    "{\"source\":\"" + platform.getName() + "\", \"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}",
                                    "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");

                            AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception(
                                    "\u4e09\u65b9\u9a8c\u8bc1\u5931\u8d25#" + platform.getName()
                                            + "#" + code
                                            + "#" + getResult()), AnalyticsHelper.getExceptionLogLevel(code), "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
                        }
                    }
                }, loginSource, result, extraData);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int errorCode, String result, String message) {

            }

            @Override
            public void onTerminate() {

            }
        });

        // Logged when verification starts, whatever its later outcome.
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify",
                "\u4e09\u65b9\u8d26\u53f7\u9a8c\u8bc1",
                "{\"source\":\"" + platform.getName() + "\"}",
                "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");
    }

    @Override
    public boolean isBindAvailable(int gameId, int switchStatus, long serverTime, long startTime, long endTime) {
        if (gameId == 1) {
            long curTime;
            // A server time of 0 is treated as absent, so the device clock is used instead.
            if (0 != serverTime) {
                curTime = serverTime;
            } else {
                curTime = System.currentTimeMillis();
            }

            // Bounds are exclusive: with startTime 1000 and endTime 2000, a time of 1500 passes
            // while 1000 or 2000 fails.
            if (curTime > startTime && curTime < endTime
                    && switchStatus == 1) {
                return true;
            }
        }

        AnalyticsHelper.customEvent(
                view.getActivityContext(), "ndsdk_third_account_bind_disable",
                "\u4e09\u65b9\u7ed1\u5b9a\u6d3b\u52a8\u4e0d\u53ef\u7528",
                "{\"source\" : \"platform_verify\"}",  "\u4e09\u65b9\u5e73\u53f0\u5173\u8054");

        return false;
    }

}
