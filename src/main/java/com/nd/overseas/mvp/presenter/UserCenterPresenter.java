/*
 * Backs the user-center screen: it answers what the view should show (email, bound platform,
 * display name, icons, which buttons appear) and runs the account actions behind its buttons
 * (bind, unbind, cancellation, logout, switch account). Most data comes from the SdkContext
 * singleton, while the launch parameters and a snapshot of the user are kept in fields. Network
 * work goes through BindRequest and UserInfoManager, and the results come back through callbacks
 * that update the view. loadThirdPlatforms must fill thirdPlatformList before toggleThirdPlatform
 * or refreshUserInfo use it. Results reach the host through userCallback as numeric status codes.
 */
package com.nd.overseas.mvp.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.LoginReporter;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.internal.UserInfoManager;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.presenter.ipresenter.RetryDialogListener;
import com.nd.overseas.mvp.presenter.ipresenter.UserCenterActions;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.iview.UserCenterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.request.entity.AccountStatus;
import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  用户中心页面
 */
public class UserCenterPresenter extends BasePresenter implements UserCenterActions {

    /**
     * Screen this presenter drives; every callback below uses it for the Activity context and to
     * redraw, so it must outlive any pending request.
     */
    UserCenterView view;

    /**
     * Host listener for user-center outcomes; this class sends 100 after a bind, 102 after a
     * refresh, 107 after an unbind, 108 before a switch and -12 on logout.
     */
    private NdCallbackListener<NdUserInfo> userCallback;
    /**
     * Snapshot of the current user taken at construction; the bind and unbind callbacks and
     * nothing else re-read it from SdkContext, so other methods may see stale data.
     */
    private NdUserInfo userInfo;
    /**
     * Platforms listed on screen, in display order; stays null until the load runnable in
     * loadThirdPlatforms runs, and toggleThirdPlatform indexes it by row position.
     */
    private List<LoginConfig> thirdPlatformList;

    /**
     * Cancellation/unbind page address from the launch params; when empty, openAccountCenter falls
     * back to the account-center page and isShowUnBind returns false.
     */
    String url;
    /**
     * Only the value "1" has an effect: it hides the cancellation entry whatever the login config
     * says.
     */
    private String hideCancelButton;
    /**
     * JSON string from the launch params; openAccountCenter reads Language, Cooperation and
     * GameType from it, and unbind requests forward it unchanged.
     */
    String gameParam;

    /**
     * A null params map leaves url, gameParam and hideCancelButton null, which the TextUtils
     * checks treat the same as empty.
     */
    public UserCenterPresenter(UserCenterView view, Map<String, String> params, NdCallbackListener<NdUserInfo> callback) {
        this.view = view;
        if( params != null){
            if( params.containsKey("url")){
                url = params.get("url");
            }

            if( params.containsKey("gameParam")){
                gameParam = params.get("gameParam");
            }

            // The key is read with this exact spelling, so a caller passing a differently spelled
            // key leaves the button shown.
            if(params.containsKey("hideCancellButton")){
                hideCancelButton = params.get("hideCancellButton");
            }
        }
        // Taken once here; later changes to the SdkContext user are not seen until a bind or
        // unbind callback reassigns this field.
        userInfo = SdkContext.getInstance().getUserInfo();
        userCallback = callback;
    }

    @Override
    public boolean isShowCancellation() {
        // Checked before the login config so the launch parameter always wins; any other value,
        // including null, falls through to the config flag.
        if( "1".equals(hideCancelButton)) {
            return false;
        }
        // A missing login config counts as "do not show".
        return SdkContext.getInstance().getLoginConfig() != null ? SdkContext.getInstance().getLoginConfig().isShowCancellationInUs() : false;
    }

    @Override
    public boolean isShowUnBind() {
        // All three conditions must hold: the config flag, a url to open the unbind page, and a
        // gameParam to send with the token request. With a null config the whole result is false.
        return (SdkContext.getInstance().getLoginConfig() != null ? SdkContext.getInstance().getLoginConfig().isShowUnBindInUs() : false) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(gameParam);
    }

    @Override
    public void openAccountCenter() {
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_cancellation"
                , "会员中心-注销"
                , "{}"
                , "用户中心");

        // A non-empty url selects the cancellation web page; otherwise the generic account-center
        // page is opened in logout mode.
        if( !TextUtils.isEmpty(url)){
            //show by url
            Intent intent = new Intent("OPEN_ACCOUNT_CANCELLATION");
            // These stay empty strings if gameParam cannot be parsed, because the outer catch
            // skips every assignment below.
            String language = "";
            String cooperation = "";
            String gameType = "";
            try{
                JSONObject jsonObject = new JSONObject(gameParam);
                // optString turns a present value of any type into text, so the optInt fallback
                // only runs when the key is missing or empty and then yields "0"; e.g.
                // {"Language":"en"} gives "en", while {} gives "0".
                language = jsonObject.optString("Language", "");
                try{
                    if( TextUtils.isEmpty(language)) {
                        language = String.valueOf(jsonObject.optInt("Language"));
                    }
                    cooperation = jsonObject.optString("Cooperation", "");
                    if( TextUtils.isEmpty(cooperation)) {
                        cooperation = String.valueOf(jsonObject.optInt("Cooperation"));
                    }
                    gameType = jsonObject.optString("GameType", "");
                    if( TextUtils.isEmpty(gameType)) {
                        gameType = String.valueOf(jsonObject.optInt("GameType"));
                    }
                }catch (Exception e){
                    // A failure here keeps whatever fields were already read and leaves the rest
                    // empty instead of dropping the whole intent.
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            intent.putExtra("url", url);
            intent.putExtra("language", language);
            intent.putExtra("cooperation", cooperation);
            intent.putExtra("gameType", gameType);
            // The extra action's result is ignored; its callback does nothing.
            NdOverseasSdk.extraAction(view.getActivityContext(), intent, new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void data) {

                }
            });

        } else {
            Intent intent = new Intent("OPEN_ACCOUNT_CENTER_PAGE");
            // Fixed payload that asks the account-center page for its logout view; no launch
            // parameters are passed on this path.
            intent.putExtra("gameParam", "{\"UrlType\":\"Logout\"}");
            NdOverseasSdk.extraAction(view.getActivityContext(), intent, new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void data) {

                }
            });
        }
    }

    @Override
    public String getEmail() {
        // Two lookup modes chosen by the login config: the newer account-status query or the email
        // stored on the user object.
        if( SdkContext.getInstance().getLoginConfig() != null && SdkContext.getInstance().getLoginConfig().isUseNewEmailBind() ){
            //使用新版邮箱绑定信息查询接口
            if( SdkContext.getInstance().getBindInfo() != null ){
                // Cached bind info answers at once with no request.
                return SdkContext.getInstance().getBindInfo().getEmail();
            } else {
                //查询邮箱绑定信息
                BindRequest.queryAccountStatus(view.getActivityContext(), new NdCallbackListener<AccountStatus>() {
                    @Override
                    public void callback(int statusCode, AccountStatus data) {
                        if( data != null ){
                            view.refreshEmailDisplay(data.getEmail());
                        }
                    }
                });

                // Returned before the query finishes, so the view must accept a blank email first.
                return "";
            }

        } else {
            // Legacy mode reads from the snapshot taken in the constructor.
            String email = userInfo.getEmail();
            if( !TextUtils.isEmpty(email) ){
                return email;
            }

            //触发查询
            BindRequest.queryEmail(view.getActivityContext(), new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void data) {
                    // Reads the same userInfo object again, so the view changes only if the query
                    // has stored an email on it; a failed query leaves the display as it is.
                    String refreshedEmail = userInfo.getEmail();
                    if( !TextUtils.isEmpty(refreshedEmail) ){
                        view.refreshEmailDisplay(refreshedEmail);
                    }
                }
            });
        }
        return "";
    }

    @Override
    public Platform getBindPlatform() {
        // A missing user or empty account map both end with null, meaning no third-party binding.
        HashMap<Platform, String> thirdAccountList = (userInfo != null) ? userInfo.getThirdAccountList() : null;
        if (thirdAccountList != null && !thirdAccountList.isEmpty()) {
            // Fixed priority order: the first bound platform in this list wins, e.g. an account
            // bound to both LINE and FACEBOOK reports FACEBOOK. A platform absent from this array
            // is never returned.
            for (Platform type : new Platform[]{Platform.GOOGLE, Platform.FACEBOOK, Platform.LINE, Platform.WE_CHAT, Platform.INSTAGRAM, Platform.VTC, Platform.GOOGLE_GAME, Platform.VK}) {
                if (thirdAccountList.containsKey(type)) {
                    return type;
                }
            }
        }

        return null;
    }

    @Override
    public boolean isGuest() {
        return userInfo.isGuest();
    }

    @Override
    public String getDisplayName(Platform platform) {
        // Fallback chain: the name stored for that platform, then the nickname, then the user
        // name.
        HashMap<Platform, String> thirdAccountList = userInfo.getThirdAccountList();
        if ( !thirdAccountList.isEmpty() && thirdAccountList.containsKey(platform)) {
            return thirdAccountList.get(platform);
        } else if (!TextUtils.isEmpty(userInfo.getNickName())) {
            return userInfo.getNickName();
        } else {
            return userInfo.getUserName();
        }
    }

    @Override
    public void loadThirdPlatforms(boolean reloadUserInfo) {
        // When asked, account status is refreshed in the background while the list below is still
        // drawn at once from current data, so the list may be drawn twice.
        if( reloadUserInfo ){
            NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
            if( userInfo != null ) {
                BindRequest.refreshAccountStatus(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int statusCode, Void data) {
                        // On failure the stale bound and unbound lists are cleared so the redraw
                        // does not show bindings that could not be confirmed.
                        if (statusCode != 0 && SdkContext.getInstance().getUserInfo() != null) {
                            //查询失败，清空当前用户持有的绑定信息
                            SdkContext.getInstance().getUserInfo().cleanHasBindPlatform();
                            SdkContext.getInstance().getUserInfo().cleanUnBindPlatform();
                        }

                        // Passing false redraws with the refreshed state without starting another
                        // refresh, which keeps the recursion to one level.
                        loadThirdPlatforms(false);
                    }
                }, userInfo.getUserName());
            }
        }

        Runnable load = new Runnable() {
            @Override
            public void run() {

                // Merges the locally known login configs with the server's third-login list; the
                // result is kept in the field so toggleThirdPlatform can map a row position back
                // to its config.
                thirdPlatformList = SdkUtil.parsePlatformList(ThirdManager.getLoginConfigs(), SdkContext.getInstance().getConfig().thirdLoginList, true);
                view.showThirdPlatformInfo(thirdPlatformList);
            }
        };

        // An empty or missing server list means it has not been fetched yet, so it is queried
        // first behind a loading indicator.
        if (SdkContext.getInstance().getConfig().thirdLoginList == null || SdkContext.getInstance().getConfig().thirdLoginList.isEmpty()) {
            view.showLoading();

            BindRequest.queryPlatformList(view.getActivityContext(), new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void data) {
                    // Loading is hidden and the list drawn whatever the status, so a failed query
                    // still shows whatever the local configs yield.
                    view.hideLoading();
                    load.run();

                    // An error toast appears only when there is no default third-login list to
                    // fall back on, the query failed and a message is available.
                    if( SdkContext.getInstance().getLoginConfig().isDefaultThirdLoginEmpty() && statusCode != 0 && !TextUtils.isEmpty(getResult())){
                        NdToast.showToast(view.getActivityContext(), getResult());
                    }
                }
            });
        } else {
            load.run();
        }
    }

    @Override
    public void refreshUserInfo() {

        // Failures are ignored: the view keeps its current content and the host is not told.
        UserInfoManager.getInstance().refreshUserInfo(view.getActivityContext(), new NdCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String response) {

                if (statusCode == 0) {
                    view.refreshDisplay();
                    // Re-shows the cached platform list without reloading it, so binding states
                    // come from the refreshed user info.
                    view.showThirdPlatformInfo(thirdPlatformList);

                    userCallback.callback(102, SdkContext.getInstance().getUserInfo());
                }
            }
        });
    }

    @Override
    public void logout() {
        // Dialogs are cleared before the host is told, so the host's logout handling starts with
        // no user-center dialogs on screen.
        DialogManager.clear();

        if( userCallback != null) {
            userCallback.callback(-12, SdkContext.getInstance().getUserInfo());
        }
    }

    @Override
    public void toggleThirdPlatform(final int position) {
        // Position must be a valid index into the list from the last load; the bind state is
        // judged from the snapshot's account map.
        final LoginConfig config = thirdPlatformList.get(position);
        if (userInfo != null && userInfo.getThirdAccountList().containsKey(config.getPlatform())) {
            //解绑
            if( isShowUnBind()){
                unbindThirdPlatform(config, new ThirdUnbindCallback() {
                    @Override
                    public void onUnbound(final LoginConfig config) {
                        userInfo = SdkContext.getInstance().getUserInfo();
                        if (userInfo != null) {
                            // The user's main bind type is reset to -1 only if it pointed at the
                            // platform just removed; other bindings keep it.
                            if (userInfo.getBindThirdPlatformType() == config.getPlatform().getCode()) {
                                userInfo.setBindThirdPlatformType(-1);
                            }
                        }

                        view.refreshDisplay();
                        view.showThirdPlatformInfo(thirdPlatformList);

                        if (userCallback != null) {
                            userCallback.callback(107, userInfo);
                        }
                    }
                });
            }

        } else {
            //绑定
            String bindUrl = "";
            String bindGameParam = "";

            // The unbind page settings are passed to the bind flow only when unbinding is enabled;
            // otherwise empty strings go in.
            if (isShowUnBind()) {
                bindUrl = url;
                bindGameParam = gameParam;
            }
            bindThirdPlatform(view, config, thirdPlatformList, true, bindUrl, bindGameParam, new ThirdBindCallback() {
                @Override
                public void onBound(final LoginConfig config) {
                    userInfo = SdkContext.getInstance().getUserInfo();
                    if (userInfo != null) {
                        // After a bind the newly bound platform becomes the user's bind type,
                        // replacing any earlier value.
                        userInfo.setBindThirdPlatformType(config.getPlatform().getCode());
                    }

                    view.refreshDisplay();
                    view.showThirdPlatformInfo(thirdPlatformList);

                    if (userCallback != null) {
                        userCallback.callback(100, userInfo);
                    }
                }
            });
        }
    }

    //解除绑定
    private void unbindThirdPlatform(final LoginConfig config, final ThirdUnbindCallback callback) {
        // Reads the live user instead of the snapshot; with no user the method returns quietly and
        // shows no dialog.
        final NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        HashMap<Platform, String> accountList = userInfo.getThirdAccountList();
        final Platform platform = config.getPlatform();
        String contentFormat = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_uc_un_bind_confirm_text);
        // Stays empty when the platform has no stored account name, so the confirm text is
        // formatted with a blank name.
        String accountName = "";
        if( accountList != null && accountList.containsKey(platform)){
            accountName = accountList.get(platform);
        }
        // The resource string is used as a format pattern with the account name as its single
        // argument.
        String content = String.format(contentFormat,accountName);
        String cancel = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_alert_default_cancel_tip);
        String confirm = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_alert_default_confirm_tip);

        final String finalAccountName = accountName;
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_unbind"
                , "会员中心-解绑"
                , "{\"source\":\"" + config.getAppId() + "\"}"
                , "用户中心");

        // Only the confirm button leads on; cancel just logs an analytics event.
        LoginDialogHelper.showConfirm(view.getActivityContext(), "", content, cancel, confirm, new DialogConfirmListener() {
            @Override
            public void onCancel() {
                super.onCancel();

                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_unbind_cancel"
                        , "会员中心-解绑取消"
                        , "{\"source\":\"" + platform.getName() + "\"}"
                        , "用户中心");
            }

            @Override
            public void onConfirm() {
                super.onConfirm();

                // The platform code and token are forwarded to the unbind token request. Cancel,
                // terminate and error are not handled here.
                thirdAuthorize(view, true, config, new BindContract.BindCallback() {
                    @Override
                    public void onAuthorized(int loginSource, String token) {
                        // Uses the presenter's url and gameParam fields, which isShowUnBind has
                        // required to be non-empty before this path can be reached.
                        requestUnbindWebToken(url, gameParam, loginSource, config, token, finalAccountName, callback);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onTerminate() {

                    }

                    @Override
                    public void onError(int errorCode, String result, String extra) {
                    }
                });

                // Logged as soon as authorization starts, before its outcome is known.
                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_unbind_confirm"
                        , "会员中心-解绑确认"
                        , "{\"source\":\"" + platform.getName() + "\"}"
                        , "三方平台关联");
            }
        });
    }

    //获取解绑的web token并显示webview
    private void requestUnbindWebToken(final String url, String gameParams, int platformType, final LoginConfig config, String token, final String accountName, final ThirdUnbindCallback callback) {
        LogDebug.d("", "getUnBindWebToken gameParam=" + gameParams, view.getActivityContext());

        // Captured once for all the analytics and exception messages below.
        final String platformName = config.getPlatform().getName();
        BindRequest.requestUnbindToken(view.getActivityContext(), platformType, token, gameParams, new NdCallbackListener<BindTokenResponse>() {
            @Override
            public void callback(int statusCode, BindTokenResponse response) {
                if (response != null) {
                    // The server's query string is appended to the page address with "?", e.g.
                    // base "P" and query "t=1" give "P?t=1"; a url that already contains "?" would
                    // get a second one.
                    String newUrl = url + "?" + response.getQuery();
                    LogDebug.d("ThirdBindInfoPresenter", "newUrl=" + newUrl, view.getActivityContext());

                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_success"
                            , "获取解绑的TOKEN成功"
                            , "{\"source\":\"" + platformName + "\"}"
                            , "三方平台关联");

                    // The type array and the argument array must stay aligned in order and length,
                    // with platformType passed as int.class.
                    DialogManager.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(),
                            new Class[]{String.class, String.class, int.class, NdCallbackListener.class},
                            new Object[]{newUrl, response.getToken(), platformType, new NdCallbackListener<PlatformBindInfo>() {
                                @Override
                                public void callback(int statusCode, PlatformBindInfo data) {
                                    // 104 is the only status treated as an unbind success; any
                                    // other status, including 0, goes to the failure branch.
                                    if (statusCode == 104) {
                                        //解绑成功，提示一下
                                        String message = String.format(LanguageUtils.getString(view.getActivityContext(), Res.string.nd_uc_un_bind_success_text), accountName);
                                        String confirm = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_alert_default_confirm_tip);
                                        LoginDialogHelper.showConfirm(view.getActivityContext(), "", message, confirm, new RetryDialogListener() {
                                            @Override
                                            public void onRetry() {
                                                // The confirm button of the success notice runs
                                                // through onRetry; retryUnbind receives config and
                                                // the caller's ThirdUnbindCallback, which is the
                                                // only place in this class that callback is passed
                                                // on.
                                                retryUnbind(view, config, null, callback);
                                            }

                                            @Override
                                            public boolean canDismiss() {
                                                // Lets the notice close without the confirm button
                                                // being pressed.
                                                return true;
                                            }
                                        });

                                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_success"
                                                , "三方解绑成功"
                                                , "{\"source\":\"" + platformName + "\"}"
                                                , "三方平台关联");

                                    } else {

                                        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_fail"
                                                , "三方解绑失败"
                                                , "{\"source\":\"" + platformName + "\"}"
                                                , "三方平台关联");

                                        // The message joins platform, status code and result with
                                        // "#" so the parts can be split apart later; the log level
                                        // is derived from the status code.
                                        AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("三方平台解绑失败#" + platformName + "#" + statusCode + "#" + getResult())
                                                , AnalyticsHelper.getExceptionLogLevel(statusCode)
                                                , "三方平台关联");
                                    }
                                }
                            }}
                    );
                } else {
                    // A null response means no token: the user gets a generic error and no dialog
                    // opens.
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);

                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_fail"
                            , "获取解绑的TOKEN失败"
                            , "{\"source\":\"" + platformName + "\",\"errorCode\":" + statusCode + ",\"errorMsg\":\"" + getResult() + "\"}"
                            , "三方平台关联");

                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("获取解绑的TOKEN失败#" + platformName + "#" + statusCode + "#" + getResult())
                            , AnalyticsHelper.getExceptionLogLevel(statusCode)
                            , "三方平台关联");
                }

                // Runs after either branch so a loading indicator never stays up past the token
                // request.
                view.hideLoading();
            }
        });
    }

    @Override
    public int getPlatformIcon(Platform platform) {
        // A null platform and any platform without its own icon both get the guest icon.
        if( null != platform) {
            switch (platform) {
                case GOOGLE:
                    return Res.drawable.nd_icon_uc_googleplay;
                case FACEBOOK:
                    return Res.drawable.nd_icon_uc_facebook;
                case LINE:
                    return Res.drawable.nd_icon_uc_line;
                case WE_CHAT:
                    return Res.drawable.nd_icon_uc_wechat;
                case INSTAGRAM:
                    return Res.drawable.nd_icon_uc_instagram;
                case VTC:
                    return Res.drawable.nd_icon_uc_vtc;
                case GOOGLE_GAME:
                    return Res.drawable.nd_icon_uc_google_game;
                case VK:
                    return Res.drawable.nd_icon_uc_vk;
                default:
                    return Res.drawable.nd_icon_uc_guest;
            }
        } else {
            return Res.drawable.nd_icon_uc_guest;
        }
    }

    @Override
    public void switchAccount() {
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_user_center_switch_account"
                , "会员中心-更换账号"
                , "{}"
                , "用户中心");

        // Shared by the guest and non-guest paths so both run the same steps after any
        // confirmation.
        final Runnable switchTask = new Runnable() {
            @Override
            public void run() {
                // The host hears 108 before logout starts, while userInfo still holds the outgoing
                // account.
                userCallback.callback(108, userInfo);

                view.showLoading();
                // The second argument is passed as true; the callback goes on whatever the logout
                // status is.
                SdkContext.getInstance().logout(view.getActivityContext(), true, new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int statusCode, Void response) {
                        LoginReporter.reportSwitchStart();
                        view.hideLoading();
                        // The user center closes before any login UI opens.
                        view.closeDialog();

                        // A missing login config defaults to showing the login UI; only an
                        // explicit hide flag skips it, leaving the host to handle login.
                        boolean showLogin = (SdkContext.getInstance().getLoginConfig() != null) ? !SdkContext.getInstance().getLoginConfig().isHideNdLoginUI() : true;
                        if (showLogin) {
                            SdkContext.getInstance().login(view.getActivityContext(), new NdCallbackListener<NdUserInfo>() {
                                @Override
                                public void callback(int statusCode, NdUserInfo data) {
                                    // The login result text is copied onto the host listener, but
                                    // the new user is only reported, not passed to userCallback.
                                    userCallback.setResult(getResult());
                                    if (statusCode == 0) {
                                        LoginReporter.reportLogin(data);
                                    } else if (statusCode == CODE_TERMINATE) {
                                        // A terminated login is only logged; no report or callback
                                        // follows.
                                        LogDebug.d("", "UserCenterPresenter switchAccount ND_COM_PLATFORM_ERROR_TERMINATE", null);
                                    } else if (statusCode == -12) {
                                        LoginReporter.reportLogout();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };

        // Guests must confirm before switching; dismissing the dialog does nothing, since only
        // onConfirm is overridden.
        if( userInfo.isGuest() ) {
            LoginDialogHelper.showGuestConfirm(view.getActivityContext(), 0, Res.string.nd_alert_guest_logout_content, Res.string.nd_alert_guest_logout_cancel, Res.string.nd_alert_guest_logout_confirm, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    switchTask.run();

                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_confirm"
                            , "切换游客账号时--点击二次确认登录按钮"
                            , "{}"
                            , "游客登录");
                }
            });

            // Logged when the confirm dialog is shown, separately from the confirm event logged
            // when the user accepts.
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_show"
                    , "切换游客账号时--弹出二次确认框"
                    , "{}"
                    , "游客登录");
        } else {
            switchTask.run();
        }
    }
}
