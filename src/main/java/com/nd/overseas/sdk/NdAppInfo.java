/*
 * Holds one app's SDK configuration: its id and key, API hosts, device identifiers, flags that
 * switch login, bind, pay and user-centre screens on or off, a default third-party login list and
 * a per-platform bind policy. Callers fill it through the setters and other code reads it through
 * the getters, and most of these just store or return a field. State is derived in three places:
 * setAppId also resets forgetPwdUrl, the default login list can be appended to, replaced or
 * rebuilt from ThirdManager's login configs, and getPlatformBindPolicy combines policyMap with
 * showThirdLogin. Because setAppId overwrites forgetPwdUrl, call setForgetPwdUrl after it if a
 * custom value must stay.
 */
package com.nd.overseas.sdk;

import android.text.TextUtils;

import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.manager.ThirdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain mutable holder with no synchronisation; every field keeps its initialiser default until
 * a setter runs.
 */
public class NdAppInfo {

    /**
     * appId and appKey are the two values invalid() checks: appId 0 or a null or empty appKey
     * marks the object incomplete.
     */
    private int appId;
    private String appKey;
    private String uniDeviceId;
    private String deviceIdentifier;
    /**
     * Platforms to offer by default; the list stays null until addDefaultThirdLoginList,
     * setDefaultThirdLoginList or setAllDefaultThirdLoginList fills it.
     */
    private List<Platform> defThirdLoginList;
    private boolean debug = false;      // sdk debug mode
    private boolean mdShadow;           // material design shadow

    private boolean isLite;
    /**
     * Defaults to true and is read through showNotch(), which lacks the is-prefix the other flag
     * getters use.
     */
    private boolean showNotch = true;

    private boolean showLoginCloseIcon = true;      // 显示登录窗口关闭按钮
    private boolean showFastLogin = true;           // 显示快速注册按钮
    private boolean showThirdLogin = true;          // 显示第三方登陆选项
    private boolean showThirdLoginItems = false;    // 显示已有直接两步关联快捷登陆入口
    private boolean showGuestLogin = true;          // 显示游客登陆按钮
    private boolean defaultGuestLogin = false;      // 默认游客登录
    private boolean vtcLoginBehind = true;          // vtc登录后续
    private boolean isGuestPay = true;              // 支持游客支付

    private String apiHost;
    private String apiHostInner;
    private String fbLoginWithPermissions;
    private String theme;
    private String forgetPwdUrl;
    private String payChannel;

    /**
     * Keyed text overrides, each value a two-dimensional string array; the setter stores the
     * caller's map object itself and the getter returns that same object, so later changes made
     * through either are shared.
     */
    private Map<String, String[][]> customerTextMap;
    /**
     * Starts as THIRD_LOGIN until setMainLoginType changes it; the setter accepts null as well.
     */
    private MainLoginType mMainLoginType = MainLoginType.THIRD_LOGIN;

    private boolean showFastLoginList = false;      // 显示注册快速登陆列表
    private boolean showConfirmBeforeBind = true;
    private boolean showNonGuestBindDialog = true;   // 绑定第三方登录, 是否弹窗提示
    private boolean showScreenshot = false;         // 显示截屏
    private boolean showOfficialLogo = true;        // 显示官方logo
    private boolean isShowPrivacyAgree = true;      // 显示隐私协议

    /**
     * Bind policy per platform; the null key, which HashMap permits, holds the entry that
     * setShowBindEmailAlert toggles. The map is read only through getPlatformBindPolicy, which
     * turns a missing or null value into NONE.
     */
    private Map<Platform, BindPolicy> policyMap = new HashMap<>();

    /**
     * Stays 0 until setBindPlatformGiftRes stores another int.
     */
    private int bindPlatformGiftRes = 0;            // 绑定第三方登录领取礼品

    private boolean showGuestPayConfirmDialog = true;       // 游客支付时显示提示弹窗
    /**
     * Zero until setLoginTimeOut sets it; no range is checked here, so zero or negative values
     * reach readers unchanged.
     */
    private double loginTimeOut = 0;                        // 登录超时时间

    private boolean isShowLoginInfoInUserCenter = true;     // 是否显示账号登录信息到用户中心
    private boolean isShowPaymentChannel = false;           // 是否显示支付渠道

    private boolean userNewGuestLogin = false;              // 是否使用新版游客登录

    private boolean shouldSaveFBPhotoPic = false;           // 是否保存FB头像
    private boolean isPreGetPlatformInfo = true;            // 预先获取渠道信息 (默认true)

    /**
     * Both photo sizes default to 50, and their setters accept any int, including zero or
     * negative.
     */
    private int thirdFbPhotoWidth = 50;
    private int thirdFbPhotoHeight = 50;

    private boolean showCancellationInUs = false;

    private boolean showUnBindInUs = false;        // 是否显示解绑
    private boolean closeLoginLoading = false;      // 是否关闭登录转菊花
    private boolean show99AccountAgree = true;      // 是否弹窗账号登录协议

    private boolean showGameEndUserAgree = false; // 是否展示游戏最终用户协议入口
    private boolean showGamePrivacyPolicy = false;      // 是否展示游戏隐私政策入口
    private boolean useNewEmailBind = false;        // 是否使用新邮箱绑定
    /**
     * Both agreement URLs start as empty strings rather than null, though their setters can still
     * store null.
     */
    private String gameEndUserAgreeUrl = "";                // 游戏最终用户协议链接
    private String gamePrivacyPolicyUrl = "";               // 游戏隐私政策链接
    private boolean showFindAccount = true;                 // 是否展示游客找回账号入口

    private boolean isOkHttp = true;

    private boolean useSDKPaymentNew = false;             // 使用新版本支付系统
    private boolean isHideNdLoginUI = false;              // 是否仅使用纯服务模式(无UI)

    private boolean isSupportTokenLogin = false;         // 是否支持token登录

    /**
     * The login platforms the account server offers this app, filled by its platform list.
     */
    public List<Platform> thirdLoginList;

    /**
     * Seeds policyMap so that the null key and VTC both start as ALERT; every other platform has
     * no entry and so reads as NONE.
     */
    public NdAppInfo() {
        // default key
        policyMap.put(null, BindPolicy.ALERT);

        policyMap.put(Platform.VTC, BindPolicy.ALERT);
    }

    /**
     * Appends in argument order, creating the list on first use; a null or empty argument leaves
     * the list as it was. Duplicates are not filtered, so adding VTC twice stores it twice, and a
     * list handed in through setDefaultThirdLoginList is appended to in place.
     */
    public void addDefaultThirdLoginList(Platform... platforms) {

        if (platforms == null || platforms.length == 0) {
            return;
        }

        if (defThirdLoginList == null) {
            defThirdLoginList = new ArrayList<Platform>();
        }

        // Indexed loop over the varargs array; a null element is appended like any other.
        for (int i = 0; i < platforms.length; ++i) {
            defThirdLoginList.add(platforms[i]);
        }
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getApiHostInner() {
        return apiHostInner;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getBindPlatformGiftRes() {
        return bindPlatformGiftRes;
    }

    public Map<String, String[][]> getCustomerTextMap() {
        return customerTextMap;
    }

    /**
     * Returns the stored list itself or null, not a copy, so a caller can change the stored list
     * through it; check isDefaultThirdLoginEmpty before iterating.
     */
    public List<Platform> getDefaultThirdLoginList() {
        return defThirdLoginList;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getFbLoginWithPermissions() {
        return fbLoginWithPermissions;
    }

    public String getForgetPwdUrl() {
        return forgetPwdUrl;
    }

    public String getGameEndUserAgreeUrl() {
        return gameEndUserAgreeUrl;
    }

    public String getGamePrivacyPolicyUrl() {
        return gamePrivacyPolicyUrl;
    }

    public double getLoginTimeOut() {
        return loginTimeOut;
    }

    public MainLoginType getMainLoginType() {
        return mMainLoginType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    /**
     * Looks up the exact key and falls back to NONE when there is no entry, when the stored value
     * is null, or when showThirdLogin is false, which overrides every entry. Example: on a fresh
     * object with showThirdLogin true, VTC gives ALERT, null gives ALERT and any other platform
     * gives NONE; after setShowThirdLogin(false) all three give NONE.
     */
    public BindPolicy getPlatformBindPolicy(Platform platform) {
        BindPolicy bindPolicy = policyMap.get(platform);

        if (bindPolicy == null || !showThirdLogin) {
            bindPolicy = BindPolicy.NONE;
        }

        return bindPolicy;
    }

    public String getTheme() {
        return theme;
    }

    public int getThirdFbPhotoHeight() {
        return thirdFbPhotoHeight;
    }

    public int getThirdFbPhotoWidth() {
        return thirdFbPhotoWidth;
    }

    public String getUniDeviceId() {
        return uniDeviceId;
    }

    // 支持属性是否填写完整
    public boolean invalid() {

        // Example: appId 0 with a non-empty key is invalid, and so is any appId paired with a null
        // or empty key.
        if (TextUtils.isEmpty(appKey) || appId == 0) {
            return true;
        }

        return false;
    }

    public boolean isCloseLoginLoading() {
        return closeLoginLoading;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDefaultGuestLogin() {
        return defaultGuestLogin;
    }

    public boolean isDefaultThirdLoginEmpty() {
        // Treats a null list and an empty list alike, so callers need not null-check first.
        return defThirdLoginList == null || defThirdLoginList.isEmpty();
    }

    public boolean isGuestPay() {
        return isGuestPay;
    }

    public boolean isHideNdLoginUI() {
        return isHideNdLoginUI;
    }

    public boolean isLite() {
        return isLite;
    }

    public boolean isMdShadow() {
        return mdShadow;
    }

    public boolean isOkHttp() {
        return isOkHttp;
    }

    public boolean isPreGetPlatformInfo() {
        return isPreGetPlatformInfo;
    }

    public boolean isShouldSaveFBPhotoPic() {
        return shouldSaveFBPhotoPic;
    }

    public boolean isShow99AccountAgree() {
        return show99AccountAgree;
    }

    public boolean isShowCancellationInUs() {
        return showCancellationInUs;
    }

    public boolean isShowConfirmBeforeBind() {
        return showConfirmBeforeBind;
    }

    public boolean isShowFastLogin() {
        return showFastLogin;
    }

    public boolean isShowFastLoginList() {
        return showFastLoginList;
    }

    public boolean isShowFindAccount() {
        return showFindAccount;
    }

    public boolean isShowGameEndUserAgree() {
        return showGameEndUserAgree;
    }

    public boolean isShowGamePrivacyPolicy() {
        return showGamePrivacyPolicy;
    }

    public boolean isShowGuestLogin() {
        return showGuestLogin;
    }

    public boolean isShowGuestPayConfirmDialog() {
        return showGuestPayConfirmDialog;
    }

    public boolean isShowLoginCloseIcon() {
        return showLoginCloseIcon;
    }

    public boolean isShowLoginInfoInUserCenter() {
        return isShowLoginInfoInUserCenter;
    }

    public boolean isShowNonGuestBindDialog() {
        return showNonGuestBindDialog;
    }

    public boolean isShowOfficialLogo() {
        return showOfficialLogo;
    }

    public boolean isShowPaymentChannel() {
        return isShowPaymentChannel;
    }

    public boolean isShowPrivacyAgree() {
        return isShowPrivacyAgree;
    }

    public boolean isShowScreenshot() {
        return showScreenshot;
    }

    public boolean isShowThirdLogin() {
        return showThirdLogin;
    }

    public boolean isShowThirdLoginItems() {
        return showThirdLoginItems;
    }

    public boolean isShowUnBindInUs() {
        return showUnBindInUs;
    }

    public boolean isSupportTokenLogin() {
        return isSupportTokenLogin;
    }

    public boolean isUseNewEmailBind() {
        return useNewEmailBind;
    }

    public boolean isUseSDKPaymentNew() {
        return useSDKPaymentNew;
    }

    public boolean isUserNewGuestLogin() {
        return userNewGuestLogin;
    }

    public boolean isVtcLoginBehind() {
        return vtcLoginBehind;
    }

    /**
     * Replaces the default list with the platform of each non-null config from ThirdManager, in
     * the set's iteration order; a null or empty set returns early and keeps whatever list was
     * there before.
     */
    public void setAllDefaultThirdLoginList() {
        Set<LoginConfig> configSet = ThirdManager.getLoginConfigs();
        if (configSet == null || configSet.isEmpty()) {
            return;
        }

        // A new list is built, so a list handed in through setDefaultThirdLoginList is replaced,
        // not cleared or added to.
        defThirdLoginList = new ArrayList<>();

        for (LoginConfig config : configSet) {
            if (config == null) {
                continue;
            }

            // The platform is added as returned, with no null or duplicate check.
            defThirdLoginList.add(config.getPlatform());
        }
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setApiHostInner(String apiHostInner) {
        this.apiHostInner = apiHostInner;
    }

    /**
     * Besides storing the id, resets forgetPwdUrl: two specific ids select a preset URL and every
     * other id sets it to null, wiping any value stored earlier by setForgetPwdUrl.
     */
    public void setAppId(int appId) {
        this.appId = appId;

        if (appId == 302007) {
            forgetPwdUrl = "https://account.example/v3/Handler/?business=Common&action=redirect&pageflag=1";
        } else if (appId == 303000) {
            forgetPwdUrl = "https://account.example/v3/forgetpwV2.htm";
        } else {
            forgetPwdUrl = null;
        }
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBindPlatformGiftRes(int bindPlatformGiftRes) {
        this.bindPlatformGiftRes = bindPlatformGiftRes;
    }

    public void setCloseLoginLoading(boolean closeLoginLoading) {
        this.closeLoginLoading = closeLoginLoading;
    }

    public void setCustomerTextMap(Map<String, String[][]> customerTextMap) {
        this.customerTextMap = customerTextMap;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDefaultGuestLogin(boolean defaultGuestLogin) {
        this.defaultGuestLogin = defaultGuestLogin;
    }

    /**
     * Stores the caller's list object itself; null is allowed, and isDefaultThirdLoginEmpty then
     * reports it as empty.
     */
    public void setDefaultThirdLoginList(List<Platform> defThirdLoginList) {
        this.defThirdLoginList = defThirdLoginList;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setFbLoginWithPermissions(String permissions) {
        this.fbLoginWithPermissions = permissions;
    }

    /**
     * The value is kept only if this runs after setAppId, which overwrites this field.
     */
    public void setForgetPwdUrl(String forgetPwdUrl) {
        this.forgetPwdUrl = forgetPwdUrl;
    }

    public void setGameEndUserAgreeUrl(String gameEndUserAgreeUrl) {
        this.gameEndUserAgreeUrl = gameEndUserAgreeUrl;
    }

    public void setGamePrivacyPolicyUrl(String gamePrivacyPolicyUrl) {
        this.gamePrivacyPolicyUrl = gamePrivacyPolicyUrl;
    }

    public void setGuestPay(boolean guestPay) {
        isGuestPay = guestPay;
    }

    public void setHideNdLoginUI(boolean hideNdLoginUI) {
        isHideNdLoginUI = hideNdLoginUI;
    }

    public void setLite(boolean isLite) {
        this.isLite = isLite;
    }

    public void setLoginTimeOut(double loginTimeOut) {
        this.loginTimeOut = loginTimeOut;
    }

    public void setMainLoginType(MainLoginType mainLoginType) {
        this.mMainLoginType = mainLoginType;
    }

    public void setMdShadow(boolean mdShadow) {
        this.mdShadow = mdShadow;
    }

    public void setOkHttp(boolean okHttp) {
        isOkHttp = okHttp;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPreGetPlatformInfo(boolean isPreGetPlatformInfo) {
        this.isPreGetPlatformInfo = isPreGetPlatformInfo;
    }

    public void setShouldSaveFBPhotoPic(boolean shouldSaveFBPhotoPic) {
        this.shouldSaveFBPhotoPic = shouldSaveFBPhotoPic;
    }

    public void setShow99AccountAgree(boolean show99AccountAgree) {
        this.show99AccountAgree = show99AccountAgree;
    }

    public boolean showNotch() {
        return showNotch;
    }

    /**
     * Writes the null-key entry of policyMap: true stores ALERT and false stores NONE, so
     * getPlatformBindPolicy(null) follows it while showThirdLogin is true.
     */
    public void setShowBindEmailAlert(boolean show) {
        policyMap.put(null, show ? BindPolicy.ALERT : BindPolicy.NONE);
    }

    public void setShowCancellationInUs(boolean showCancellationInUs) {
        this.showCancellationInUs = showCancellationInUs;
    }

    public void setShowConfirmBeforeBind(boolean showConfirmBeforeBind) {
        this.showConfirmBeforeBind = showConfirmBeforeBind;
    }

    public void setShowFastLogin(boolean showFastLogin) {
        this.showFastLogin = showFastLogin;
    }

    public void setShowFastLoginList(boolean showFastLoginList) {
        this.showFastLoginList = showFastLoginList;
    }

    public void setShowFindAccount(boolean showFindAccount) {
        this.showFindAccount = showFindAccount;
    }

    public void setShowGameEndUserAgree(boolean showGameEndUserAgree) {
        this.showGameEndUserAgree = showGameEndUserAgree;
    }

    public void setShowGamePrivacyPolicy(boolean showGamePrivacyPolicy) {
        this.showGamePrivacyPolicy = showGamePrivacyPolicy;
    }

    public void setShowGuestLogin(boolean showGuestLogin) {
        this.showGuestLogin = showGuestLogin;
    }

    public void setShowGuestPayConfirmDialog(boolean showGuestPayConfirmDialog) {
        this.showGuestPayConfirmDialog = showGuestPayConfirmDialog;
    }

    public void setShowLoginCloseIcon(boolean showLoginCloseIcon) {
        this.showLoginCloseIcon = showLoginCloseIcon;
    }

    public void setShowLoginInfoInUserCenter(boolean showLoginInfoInUserCenter) {
        isShowLoginInfoInUserCenter = showLoginInfoInUserCenter;
    }

    public void setShowNonGuestBindDialog(boolean showNonGuestBindDialog) {
        this.showNonGuestBindDialog = showNonGuestBindDialog;
    }

    public void setShowNotch(boolean showNotch) {
        this.showNotch = showNotch;
    }

    public void setShowOfficialLogo(boolean showOfficialLogo) {
        this.showOfficialLogo = showOfficialLogo;
    }

    public void setShowPaymentChannel(boolean showPaymentChannel) {
        isShowPaymentChannel = showPaymentChannel;
    }

    public void setShowPrivacyAgree(boolean showPrivacyAgree) {
        isShowPrivacyAgree = showPrivacyAgree;
    }

    public void setShowScreenshot(boolean showScreenshot) {
        this.showScreenshot = showScreenshot;
    }

    /**
     * Beyond the flag itself, false makes getPlatformBindPolicy return NONE for every platform,
     * whatever policyMap holds.
     */
    public void setShowThirdLogin(boolean showThirdLogin) {
        this.showThirdLogin = showThirdLogin;
    }

    public void setShowThirdLoginItems(boolean showThirdLoginItems) {
        this.showThirdLoginItems = showThirdLoginItems;
    }

    public void setShowUnBindInUs(boolean showUnBindInUs) {
        this.showUnBindInUs = showUnBindInUs;
    }

    public void setSupportTokenLogin(boolean supportTokenLogin) {
        isSupportTokenLogin = supportTokenLogin;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setThirdFbPhotoHeight(int thirdFbPhotoHeight) {
        this.thirdFbPhotoHeight = thirdFbPhotoHeight;
    }

    public void setThirdFbPhotoWidth(int thirdFbPhotoWidth) {
        this.thirdFbPhotoWidth = thirdFbPhotoWidth;
    }

    public void setUniDeviceId(String uniDeviceId) {
        this.uniDeviceId = uniDeviceId;
    }

    public void setUseNewEmailBind(boolean useNewEmailBind) {
        this.useNewEmailBind = useNewEmailBind;
    }

    // 使用新版支付系统
    public void setUseSDKPaymentNew(boolean value) {
        useSDKPaymentNew = value;
    }

    public void setUserNewGuestLogin(boolean userNewGuestLogin) {
        this.userNewGuestLogin = userNewGuestLogin;
    }

    /**
     * Overwrites the VTC entry set in the constructor; passing null stores null, which
     * getPlatformBindPolicy reads as NONE.
     */
    public void setVtcBindPolicy(BindPolicy bindPolicy) {
        policyMap.put(Platform.VTC, bindPolicy);
    }

    public void setVtcLoginBehind(boolean vtcLoginBehind) {
        this.vtcLoginBehind = vtcLoginBehind;
    }
}
