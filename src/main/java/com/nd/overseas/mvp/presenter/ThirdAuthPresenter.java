package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.analy.Event;
import com.nd.overseas.mvp.view.iview.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;

/**
 * Has the player sign in with a third platform, to log in, bind, verify or unbind with it.
 */
public class ThirdAuthPresenter {

    /** The SDK's code for a platform the app has no sign-in for. */
    static final int CODE_PLATFORM_NOT_SUPPORTED = -7;
    /** The SDK's code for a sign-in that was broken off. */
    static final int CODE_TERMINATE = -15;

    public interface BindCallback {

        /**
         * loginSource is the platform's code and result what the server needs to check the
         * sign-in.
         */
        void onSuccess(int loginSource, String result);

        void onCancel();

        void onError(int errorCode, String result, String message);

        void onTerminate();
    }

    /**
     * The loading shown stays after a sign-in, for the request that follows; a failure is toasted
     * here.
     */
    protected void thirdAuthorize(final BaseView view, final boolean showLoading, final LoginConfig config, final BindCallback callback) {
        final Activity activity = view.getActivityContext();
        if (config == null) {
            String message = LanguageUtils.getString(activity, Res.string.nd_error_platform_no_support);
            NdToast.showToast(activity, message);
            callback.onError(CODE_PLATFORM_NOT_SUPPORTED, message, null);
            return;
        }
        if (showLoading) {
            view.showLoading();
        }
        final String source = "{\"source\":\"" + config.getName() + "\"}";
        ThirdManager.login(activity, config, new ThirdLoginCallback() {
            @Override
            public void onSuccess(String oauthParams) {
                callback.onSuccess(config.getPlatform().getCode(), oauthParams);
            }

            @Override
            public void onCancel() {
                if (showLoading) {
                    view.hideLoading();
                }
                AnalyticsHelper.customEvent(activity, Event.EventCode.EVENT_CODE_NDSDK_THIRD_AUTH_CANCEL, "三方授权取消", source, Event.Category.THIRD_LOGIN);
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, String detail) {
                if (showLoading) {
                    view.hideLoading();
                }
                if (code == CODE_TERMINATE) {
                    callback.onTerminate();
                    return;
                }
                NdToast.showToast(activity, TextUtils.isEmpty(message) ? LanguageUtils.getString(activity, Res.string.nd_error_common) : message);
                AnalyticsHelper.customEvent(activity, Event.EventCode.EVENT_CODE_NDSDK_THIRD_AUTH_FAIL, "三方授权失败", source, Event.Category.THIRD_LOGIN);
                callback.onError(code, message, detail);
            }
        });
    }
}
