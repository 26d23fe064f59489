/*
 * Drives guest login, choosing among a stored silent-login result, a direct login, a
 * storage-permission request, or a reminder dialog followed by that request. loginSilently is the
 * entry point, and loginWithPlatform sends the guest platform back to it and other platforms to
 * third-party login. Every guest path ends in doLogin, which wraps the caller's listener and calls
 * guestLogin. ActivityView supplies the current Activity and loading dialog to shared helpers.
 * GuestReminderTask and ReminderConfirmListener call back into requestStorePermission once the
 * reminder is confirmed.
 */
package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.iview.BaseView;
import com.nd.overseas.permission.Permission;
import com.nd.overseas.permission.PermissionHelper;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SilenceGuestLoginResult;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.AccountInfoHelper;
import com.nd.overseas.util.CarrierUtil;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LocaleUtils;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * 游客登录的Presenter
 */

public class GuestLoginPresenter extends BaseLoginPresenter {

    /**
     * Created once in the constructor. Each loginSilently call that skips the stored silent result
     * replaces its Activity, and loginWithPlatform reads that Activity back.
     */
    private ActivityView view;

    public GuestLoginPresenter(Activity activity) {
        view = new ActivityView(activity);
    }

    /**
     * Minimal BaseView over an Activity so base-presenter helpers can run without a real dialog.
     * closeDialog, hide and hideMainVIew do nothing, and loading uses DialogManager's shared
     * loading dialog.
     */
    class ActivityView implements BaseView {

        private Activity activity;

        public ActivityView(Activity activity) {
            this.activity = activity;
        }

        public void setActivityContext(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void closeDialog() {

        }

        @Override
        public Activity getActivityContext() {
            return activity;
        }

        @Override
        public void hide() {

        }

        @Override
        public void hideMainVIew() {

        }

        @Override
        public void hideLoading() {
            DialogManager.hideLoadingDialog();
        }

        @Override
        public void showLoading() {
            DialogManager.showLoadingDialog(activity, true);
        }
    }

    public void loginSilently(Context context, final boolean isSilentLogin, final NdCallbackListener<NdUserInfo> userInfoListener) {

        // A stored silent result is used only when it has a listener and the caller passed one.
        // Otherwise the normal flow below runs.
        if (SdkContext.getInstance().getSilenceGuestLoginResult() != null
                && SdkContext.getInstance().getSilenceGuestLoginResult().getListener() != null
                && userInfoListener != null) {
            // 已有外部静默登录的结果，直接使用该结果
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_use_silence_login", "外部使用静默登录", "", "登录");
            final SilenceGuestLoginResult silenceResult = SdkContext.getInstance().getSilenceGuestLoginResult();
            // Posted to a Handler, so the caller's listener is invoked after loginSilently returns
            // rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    userInfoListener.setResult(silenceResult.getListener().getResult());
                    AccountInfoHelper.handleSilenceLogin(view, silenceResult.getExtra(), userInfoListener);
                    // Clearing the stored result means it is consumed once, and the next call
                    // takes the normal flow.
                    SdkContext.getInstance().setSilenceGuestLoginResult(null);
                }
            });
            return;
        }

        // The context must be an Activity for this cast. It becomes the view's Activity for
        // dialogs and toasts during this login.
        view.setActivityContext((Activity) context);
        if (CarrierUtil.shouldLoginDirectly(context)) {
            doLogin(context, 0, isSilentLogin, userInfoListener);
            return;
        }

        // The permission step runs only when storage access is missing and account screenshots are
        // enabled. With permission already granted, or screenshots off, login goes straight
        // through.
        if (!PermissionHelper.hasStoragePermission(context) && SdkContext.getInstance().getConfig().isShowScreenshot()) {
            // 用户没有授予权限
            if (LocaleUtils.isShowPermissionReminder(context)) {
                if (SdkContext.getInstance().getConfig().isLite()) {
                    // Lite版本先弹框提醒
                    showGuestReminder(context, isSilentLogin, userInfoListener);
                } else {
                    // Non-Lite builds skip the reminder dialog and go straight to the permission
                    // request.
                    requestStorePermission(context, isSilentLogin, userInfoListener);
                }
            } else {
                doLogin(context, 0, isSilentLogin, userInfoListener);
            }
        } else {
            // 已有权限或无需截图保存账号时直接登录
            doLogin(context, 0, isSilentLogin, userInfoListener);
        }
    }

    /**
     * 显示游客登录的一些提醒，主要是授权提醒
     */
    private void showGuestReminder(Context context, boolean isSilentLogin, NdCallbackListener<NdUserInfo> userInfoListener) {
        // Posting defers the reminder dialog until the current call has returned.
        // GuestReminderTask builds and shows it.
        new Handler().post(new GuestReminderTask(this, context, isSilentLogin, userInfoListener));
    }


    /**
     * 按照指定的渠道进行登录的api
     */
    public void loginWithPlatform(Platform platform, NdCallbackListener<NdUserInfo> userInfoListener){
        // A null platform is ignored, and the listener is never called.
        if(platform != null) {
            if (platform == Platform.GUEST) {
                // Guest login here always uses the non-silent flow, so failures show a toast.
                loginSilently(view.getActivityContext(), false, userInfoListener);
            } else {
                // Dropping any stored silent guest result keeps a later guest login from reusing
                // it after another platform was chosen.
                SdkContext.getInstance().setSilenceGuestLoginResult(null);
                LoginConfig loginConfig = ThirdManager.getLoginConfig(platform);
                // A platform with no login setup yields null. The caller then gets
                // CODE_PLATFORM_NOT_SUPPORTED, with the message set as its result.
                if (loginConfig == null) {
                    // 对于渠道接入异常，直接返回错误, 即 开发传递的枚举不在有渠道支持的枚举范围内
                    String errMsg = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_error_platform_no_support);
                    NdToast.showToast(view.getActivityContext(), errMsg, Toast.LENGTH_LONG);
                    if (userInfoListener != null) {
                        userInfoListener.setResult(errMsg);
                        userInfoListener.callback(CODE_PLATFORM_NOT_SUPPORTED, null);
                    }
                    return;
                }
                thirdLogin(view, loginConfig, userInfoListener);
            }
        }
    }

    public void doLogin(Context context, int loginWay, final boolean isSilentLogin, final NdCallbackListener<NdUserInfo> userInfoListener) {

        // The result text is copied first so the caller can read it inside callback. Failures pass
        // null user info. Success passes the user info after closeDialog, which does nothing in
        // ActivityView.
        NdCallbackListener<NdUserInfo> listener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo userInfo) {
                userInfoListener.setResult(this.getResult());
                if (code != 0) {
                    // Silent logins fail quietly; only visible logins show the localized failure
                    // toast.
                    if (!isSilentLogin) {
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                    }
                    userInfoListener.callback(code, null);
                } else {
                    view.closeDialog();
                    userInfoListener.callback(code, userInfo);
                }
            }
        };

        // The two calls differ only in the first and last flags, which follow isSilentLogin.
        if (isSilentLogin) {
            guestLogin(view, listener, true, true, false, true);
        } else {
            guestLogin(view, listener, false, true, false, false);
        }
    }

    /**
     * 申请存储权限，申请结束后再登录
     */
    void requestStorePermission(final Context context, final boolean isSilentLogin, final NdCallbackListener<NdUserInfo> userInfoListener) {
        String message = LanguageUtils.getString(context, Res.string.nd_guest_store_permission_msg);
        PermissionHelper.PermissionCallback permissionAction = new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(List<Permission> result) {
                if (PermissionHelper.hasStoragePermission(context)) {
                    AnalyticsHelper.customEvent(context,
                            "ndsdk_guest_permission_allow",
                            "允许游客登录申请权限",
                            "",
                            "游客登录权限申请");
                } else {
                    AnalyticsHelper.customEvent(context,
                            "ndsdk_guest_permission_reject",
                            "拒绝游客登录申请权限",
                            "",
                            "游客登录权限申请");
                }

                doLogin(context, 0, isSilentLogin, userInfoListener);
            }
        };

        // Lite直接申请权限，不弹框提示
        PermissionHelper.requestStoragePermission(context, message, !SdkContext.getInstance().getConfig().isLite(), permissionAction);
        // Runs after requestStoragePermission returns, outside the result callback, so the
        // reminder is turned off whatever the user answers.
        LocaleUtils.setShowPermissionReminder(context, false);  // 不再显示权限提示
    }
}
