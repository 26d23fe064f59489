/*
 * Defines the string and integer constants that tag analytics (埋点) events. Each event has a
 * machine code in EventCode and a Chinese display name in EventName. The two are linked only by
 * sharing the same suffix after EVENT_CODE_ or EVENT_NAME_. The other nested interfaces add
 * category labels, purchase stages, error kinds, runtime environments and numeric share outcomes.
 * Every member is an implicitly public static final field of an interface, so there is no state,
 * instance or call order to respect. Because they are compile-time constants, their values are
 * inlined into any class that reads them, so a changed value only reaches callers after those
 * classes are recompiled.
 */
package com.nd.overseas.analy;

/**
 * 埋点数据常量类.
 */
public interface Event {

    // 事件代码，埋点逻辑根据 code 判断
    interface EventCode {

        // SHARE
        String EVENT_CODE_UNISDK_SHARE = "sdk_share";
        /**
         * The cancel and success codes extend the base "sdk_share" value with a suffix. Their
         * display names sit in EventName under the same suffixes. ShareEventType holds the numeric
         * form of the same three outcomes.
         */
        String EVENT_CODE_UNISDK_SHARE_CANCEL = "sdk_share_cancel";
        String EVENT_CODE_UNISDK_SHARE_SUCCESS = "sdk_share_success";

        // ndsdk ---------------------------------------------
        String EVENT_CODE_NDSDK_USE_SILENCE_LOGIN = "ndsdk_use_silence_login"; // 外部使用静默登录接口
        /**
         * Most values are the part of the field name after EVENT_CODE_, in lower case:
         * NDSDK_CALL_SILENCE_LOGIN gives "ndsdk_call_silence_login". Exceptions include
         * EVENT_CODE_NDSDK_NDSDK_ACCOUNT_SUCCESS, whose value is "ndsdk_account_success" with a
         * single ndsdk. Further exceptions are noted at their own lines, so trace an event by its
         * string value, not by its field name.
         */
        String EVENT_CODE_NDSDK_CALL_SILENCE_LOGIN = "ndsdk_call_silence_login"; // 调用静默登录
        /**
         * This code marks the refresh attempt only. Its outcomes are separate codes further down
         * that add the _SUCCESS and _FAIL suffixes.
         */
        String EVENT_CODE_NDSDK_REFRESH_SESSION_ID = "ndsdk_refresh_session_id"; // 刷新SessionID
        String EVENT_CODE_NDSDK_CALL_CACHE_LOGIN = "ndsdk_call_cache_login"; // 调用缓存登录
        String EVENT_CODE_NDSDK_FASTREGISTER_SUBMIT = "ndsdk_fastregister_submit"; // 点击注册并登录
        /**
         * The guest login and guest find-account codes have no inline comment. Their display names
         * in EventName are 点击游客登录 and 点击找回游客账号.
         */
        String EVENT_CODE_NDSDK_GUEST_LOGIN = "ndsdk_guest_login";
        String EVENT_CODE_NDSDK_GUEST_FINDACCOUNT = "ndsdk_guest_findaccount";
        /**
         * These are the bind web token outcomes. The unbind counterparts,
         * EVENT_CODE_NDSDK_GET_UNBIND_WEB_TOKEN_SUCCESS and _FAIL, appear near the end of this
         * interface.
         */
        String EVENT_CODE_NDSDK_GET_BIND_WEB_TOKEN_SUCCESS = "ndsdk_get_bind_web_token_success"; // 获取绑定的TOKEN成功
        String EVENT_CODE_NDSDK_GET_BIND_WEB_TOKEN_FAIL = "ndsdk_get_bind_web_token_fail"; // 获取绑定的TOKEN失败
        // 弹出登录框
        // 登录界面显示
        String EVENT_CODE_NDSDK_LOGIN_SHOW = "ndsdk_login_show";
        // 点击第三方登录按钮
        String EVENT_CODE_NDSDK_THIRDLOGIN_CLICK = "ndsdk_thirdlogin_click";
        // 点击快速注册
        String EVENT_CODE_NDSDK_LOGIN_FASTREGISTER = "ndsdk_login_fastregister";
        // 账号密码页面，点击登录
        String EVENT_CODE_NDSDK_LOGIN_SUBMIT = "ndsdk_login_submit";
        // 第三方登录成功
        String EVENT_CODE_NDSDK_THIRDLOGIN_SUCCESS = "ndsdk_thirdlogin_success";
        // 第三方登录失败
        String EVENT_CODE_NDSDK_THIRDLOGIN_FAIL = "ndsdk_thirdlogin_fail";
        // 第三方登录取消
        String EVENT_CODE_NDSDK_THIRDLOGIN_CANCEL = "ndsdk_thirdlogin_cancel";
        // 登录成功
        String EVENT_CODE_NDSDK_NDSDK_ACCOUNT_SUCCESS = "ndsdk_account_success";
        // 登录失败
        String EVENT_CODE_NDSDK_LOGIN_FAIL = "ndsdk_login_fail";
        // 外部调用登录接口
        String EVENT_CODE_NDSDK_LOGIN = "ndsdk_login";
        // 注册成功
        String EVENT_CODE_NDSDK_REGISTER_SUCCESS = "ndsdk_register_success";
        // 账号登录页面，点击添加新账号
        String EVENT_CODE_NDSDK_RELOGIN_NEWACCOUNT = "ndsdk_relogin_newaccount";
        // 账号登录页面，点击其他账号登录
        String EVENT_CODE_NDSDK_RELOGIN_OTHERACCOUNT = "ndsdk_relogin_otheraccount";
        // 账号登录页面，点击自动登录账号
        String EVENT_CODE_NDSDK_RELOGIN_AUTOLOGIN = "ndsdk_relogin_autologin";
        // 支付界面显示
        String EVENT_CODE_NDSDK_PAYMENT_SHOW = "ndsdk_payment_show";
        // 渠道支付页面，点击支付渠道
        String EVENT_CODE_NDSDK_PAYMENT_CHANNEL_CLICK = "ndsdk_payment_channel_click";
        // 显示渠道支付页面
        String EVENT_CODE_NDSDK_PAYMENT_CHANNEL_SHOW = "ndsdk_payment_channel_show";
        // 渠道支付成功
        String EVENT_CODE_NDSDK_PAYMENT_SUCCESS = "ndsdk_payment_success";
        // 渠道支付失败
        String EVENT_CODE_NDSDK_PAYMENT_FAIL = "ndsdk_payment_fail";
        String EVENT_CODE_NDSDK_GUEST_LOGIN_SHOW = "ndsdk_guest_login_show";    // 切换游客账号时--弹出二次确认框
        String EVENT_CODE_NDSDK_GUEST_LOGIN_CONFIRM = "ndsdk_guest_login_confirm";  // 切换游客账号时--点击二次确认登录按钮
        /**
         * Guest login success has no comment of its own. Its failure counterpart follows under the
         * 游客登录失败 comment.
         */
        String EVENT_CODE_NDSDK_GUEST_LOGIN_SUCCESS = "ndsdk_guest_login_success";
        // 游客登录失败
        String EVENT_CODE_NDSDK_GUEST_LOGIN_FAIL = "ndsdk_guest_login_fail";
        // 绑定第三方，点击立即绑定 / 以后绑定
        String EVENT_CODE_NDSDK_GUEST_BIND_OK = "ndsdk_guest_bind_ok";
        /**
         * BIND_OK and BIND_CANCEL are the two buttons from the comment above. The EventName texts
         * map OK to 立即绑定 and CANCEL to 以后绑定.
         */
        String EVENT_CODE_NDSDK_GUEST_BIND_CANCEL = "ndsdk_guest_bind_cancel";
        // 游客绑定
        String EVENT_CODE_NDSDK_GUEST_BIND_SUCCESS = "ndsdk_guest_bind_success";
        String EVENT_CODE_NDSDK_GUEST_BIND_FAIL = "ndsdk_guest_bind_fail";
        // UserCenter
        // 点击会员中心绑定按钮
        String EVENT_CODE_NDSDK_USER_CENTER_BIND = "ndsdk_user_center_bind";
        /**
         * Confirm and cancel follow the bind button in the same user-center flow. Unbind below has
         * the same three-code shape: button, confirm and cancel.
         */
        String EVENT_CODE_NDSDK_USER_CENTER_BIND_CONFIRM = "ndsdk_user_center_bind_confirm";
        String EVENT_CODE_NDSDK_USER_CENTER_BIND_CANCEL = "ndsdk_user_center_bind_cancel";

        // 点击会员中心解绑按钮
        String EVENT_CODE_NDSDK_USER_CENTER_UNBIND = "ndsdk_user_center_unbind";
        // 点击关联解绑后弹窗 确定按钮
        String EVENT_CODE_NDSDK_USER_CENTER_UNBIND_CONFIRM = "ndsdk_user_center_unbind_confirm";
        String EVENT_CODE_NDSDK_USER_CENTER_UNBIND_CANCEL = "ndsdk_user_center_unbind_cancel";
        /**
         * This is account switching started from the user center. It is separate from
         * EVENT_CODE_NDSDK_SWITCH_THIRD_CLICK, which records the third-party login button during a
         * switch.
         */
        String EVENT_CODE_NDSDK_USER_CENTER_SWITCH_ACCOUNT = "ndsdk_user_center_switch_account";
        String EVENT_CODE_NDSDK_USER_CENTER_CANCELLATION = "ndsdk_user_center_cancellation"; // 会员中心-注销
        /**
         * The value is "ndsdk_switch_login_click", not a lower-cased form of the field name, so
         * searching stored event data for "switch_third" finds nothing.
         */
        String EVENT_CODE_NDSDK_SWITCH_THIRD_CLICK = "ndsdk_switch_login_click";    // 切换账号点击第三方登录按钮

        // 游客密码错误时，弹出提示引导
        String EVENT_CODE_NDSDK_TOURIST_PASSWORD_ERROR_TO_GUIDE = "tourist_password_error_to_guide";
        // 游客密码错误时，弹出提示引导--点击OK
        String EVENT_CODE_NDSDK_TOURIST_PASSWORD_ERROR_GUIDE_OK = "tourist_password_error_guide_ok";
        /**
         * The three tourist codes have values without the "ndsdk_" prefix that the other NDSDK
         * codes around them carry, so a filter on "ndsdk_" leaves them out.
         */
        String EVENT_CODE_NDSDK_TOURIST_PASSWORD_ERROR_GUIDE_CREATE_NEW = "tourist_password_error_guide_create_new";
        // 第三方登录超时
        String EVENT_CODE_NDSDK_THIRD_LOGIN_FAIL_TO_GUIDE = "ndsdk_third_login_timeout_to_guide";
        /**
         * The string value of FAIL_TO_GUIDE says timeout rather than fail. The two codes here
         * record which choice the guide got: logging in as a guest, or trying the third-party
         * login again.
         */
        String EVENT_CODE_NDSDK_THIRD_LOGIN_FAIL_TRY_GUEST = "ndsdk_third_login_fail_try_guest";
        String EVENT_CODE_NDSDK_THIRD_LOGIN_FAIL_TRY_AGAIN = "ndsdk_third_login_fail_try_again";
        //  游客登录申请权限提示确认
        String EVENT_CODE_NDSDK_GUEST_PERMISSION_CONFIRM = "ndsdk_guest_permission_confirm";
        // 允许游客登录申请权限
        String EVENT_CODE_NDSDK_GUEST_PERMISSION_ALLOW = "ndsdk_guest_permission_allow";
        // 拒绝游客登录申请权限
        String EVENT_CODE_NDSDK_GUEST_PERMISSION_REJECT = "ndsdk_guest_permission_reject";
        // 游客账号首次登录存入相册
        String EVENT_CODE_NDSDK_GUEST_SCREENSHOT_CONFIRM = "ndsdk_guest_screenshot_confirm";

        /**
         * These are the avatar upload screen codes: one for showing the screen, and one each for
         * its cancel button, its Facebook button and an error.
         */
        String EVENT_CODE_NDSDK_SHOW_UPLOAD_USER_AVATAR = "ndsdk_show_upload_user_avatar";
        String EVENT_CODE_NDSDK_SHOW_UPLOAD_USER_AVATAR_CLICK_CANCEL = "ndsdk_show_upload_user_avatar_click_cancel";
        String EVENT_CODE_NDSDK_SHOW_UPLOAD_USER_AVATAR_CLICK_FACEBOOK = "ndsdk_show_upload_user_avatar_click_facebook";
        String EVENT_CODE_NDSDK_SHOW_UPLOAD_USER_AVATAR_ERROR = "ndsdk_show_upload_user_avatar_error";

        /**
         * Fetching the avatar address reports only success or error. No separate attempt code is
         * declared for it.
         */
        String EVENT_CODE_NDSDK_GET_USER_AVATAR_SUCCESS = "ndsdk_get_user_avatar_success";
        String EVENT_CODE_NDSDK_GET_USER_AVATAR_ERROR = "ndsdk_get_user_avatar_error";


        String EVENT_CODE_NDSDK_99_ACCOUNT_REGISTER = "ndsdk_99_account_register"; // 快速注册成功
        String EVENT_CODE_NDSDK_99_ACCOUNT_PRE_ACCOUNT = "ndsdk_99_account_pre_account"; // 快速注册获取预注册账号密码成功
        /**
         * These are the outcome codes for the REFRESH_SESSION_ID attempt code declared near the
         * top of this interface.
         */
        String EVENT_CODE_NDSDK_REFRESH_SESSION_ID_SUCCESS = "ndsdk_refresh_session_id_success"; // 刷新SessionID成功
        String EVENT_CODE_NDSDK_REFRESH_SESSION_ID_FAIL = "ndsdk_refresh_session_id_fail"; // 刷新SessionID失败
        /**
         * The field says CANCELLATION but the value uses "logoff". The user-center button for the
         * same action is EVENT_CODE_NDSDK_USER_CENTER_CANCELLATION, whose value does say
         * cancellation.
         */
        String EVENT_CODE_NDSDK_GET_CANCELLATION_TOKEN_SUCCESS = "ndsdk_get_logoff_web_token_success"; // 获取注销的Token成功
        String EVENT_CODE_NDSDK_GET_CANCELLATION_TOKEN_FAIL = "ndsdk_get_logoff_web_token_fail"; // 获取注销的Token失败
        String EVENT_CODE_NDSDK_GET_BIND_EMAIL_PWD_PROTECT_URL_SUCCESS = "ndsdk_get_bind_email_pwd_protect_url_success"; // 获取邮箱绑定密保网页链接成功
        String EVENT_CODE_NDSDK_GET_BIND_EMAIL_PWD_PROTECT_URL_FAIL = "ndsdk_get_bind_email_pwd_protect_url_fail"; // 获取邮箱绑定密保网页链接失败
        /**
         * Unlike its neighbours, this is a single result code with no success/fail split. The code
         * alone therefore does not tell one outcome from another.
         */
        String EVENT_CODE_NDSDK_BIND_EMAIL_PWD_PROTECT_URL_RESULT = "ndsdk_bind_email_pwd_protect_url_result"; // 邮箱绑定密保网页链接处理结果
        String EVENT_CODE_NDSDK_GET_BIND_PHONE_WEB_TOKEN_SUCCESS = "ndsdk_get_bind_phone_web_token_success"; // 获取绑定手机的Token成功
        String EVENT_CODE_NDSDK_GET_BIND_PHONE_WEB_TOKEN_FAIL = "ndsdk_get_bind_phone_web_token_fail"; // 获取绑定手机的Token失败

        // 三方账户相关的统计
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND = "ndsdk_third_account_bind"; // 三方账户绑定
        /**
         * The third-account codes come as attempt/success/fail triples for bind, verify and
         * unbind. BIND_DISABLE covers binding being unavailable.
         */
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND_SUCCESS = "ndsdk_third_account_bind_success"; // 三方绑定成功;
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND_FAIL = "ndsdk_third_account_bind_fail"; // 三方绑定失败
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND_DISABLE = "ndsdk_third_account_bind_disable"; // 三方绑定活动不可用
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_VERIFY = "ndsdk_third_account_verify"; // 三方账户验证
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_VERIFY_SUCCESS = "ndsdk_third_account_verify_success"; // 三方验证成功
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_VERIFY_FAIL = "ndsdk_third_account_verify_fail"; // 三方验证失败
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_UNBIND = "ndsdk_third_account_unbind"; // 三方解绑
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_UNBIND_SUCCESS = "ndsdk_third_account_unbind_success"; //三方解绑成功
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_UNBIND_FAIL = "ndsdk_third_account_unbind_fail"; // 三方解绑失败
        /**
         * These values spell "thirdauth" as one word, while the field names split it as
         * THIRD_AUTH.
         */
        String EVENT_CODE_NDSDK_THIRD_AUTH_CANCEL = "ndsdk_thirdauth_cancel"; // 三方授权取消
        String EVENT_CODE_NDSDK_THIRD_AUTH_FAIL = "ndsdk_thirdauth_fail"; // 三方授权失败
        String EVENT_CODE_NDSDK_USER_GET_EMAIL = "ndsdk_user_get_email";

        /**
         * The slider codes have no "ndsdk_" prefix. Getting a ticket and verifying the slider each
         * have a success and a fail code.
         */
        String EVENT_CODE_VERIFY_SLIDER_VERIFY_TICKET_SUCCESS = "verify_slider_verify_ticket_success"; //验证图形验证码的滑块成功
        String EVENT_CODE_VERIFY_SLIDER_VERIFY_TICKET_FAIL = "verify_slider_verify_ticket_fail";//验证图形验证码的滑块失败
        String EVENT_CODE_GET_SLIDER_VERIFY_TICKET_SUCCESS = "get_slider_verify_ticket_success"; // 获取滑块验证码票据成功
        String EVENT_CODE_GET_SLIDER_VERIFY_TICKET_FAIL = "get_slider_verify_ticket_fail"; // 获取滑块验证码票据失败

        /**
         * The unbind token outcomes mirror the bind token pair declared near the top of this
         * interface.
         */
        String EVENT_CODE_NDSDK_GET_UNBIND_WEB_TOKEN_SUCCESS = "ndsdk_get_unbind_web_token_success"; // 获取解绑的TOKEN成功
        String EVENT_CODE_NDSDK_GET_UNBIND_WEB_TOKEN_FAIL = "ndsdk_get_unbind_web_token_fail"; // 获取解绑的TOKEN失败

        /**
         * The customer-center and web picture codes start with "sdk_" rather than "ndsdk_", like
         * the share codes at the top.
         */
        String EVENT_CODE_SDK_OPEN_CUSTOMER_CENTER_SUCCESS = "sdk_open_customer_center_success";
        String EVENT_CODE_SDK_OPEN_CUSTOMER_CENTER_FAIL = "sdk_open_customer_center_fail";

        String EVENT_CODE_SDK_WEB_SELECT_PICTURE = "sdk_web_select_picture"; // h5打开相册
        String EVENT_CODE_SDK_WEB_SELECT_PICTURE_CONFIRM = "sdk_web_select_picture_confirm"; // h5选择相册
        String EVENT_CODE_SDK_WEB_SELECT_PICTURE_CANCEL = "sdk_web_select_picture_cancel"; // h5取消选择相册

    }

    // 事件code 对应的 name
    interface EventName {

        /**
         * Each EVENT_NAME_ field pairs with the EVENT_CODE_ field of the same suffix; for example,
         * EVENT_NAME_UNISDK_SHARE pairs with EVENT_CODE_UNISDK_SHARE = "sdk_share". Fields here
         * are ordered differently from EventCode, so match pairs by suffix, not by position.
         */
        String EVENT_NAME_UNISDK_SHARE = "分享";
        String EVENT_NAME_UNISDK_SHARE_CANCEL = "分享取消";
        String EVENT_NAME_UNISDK_SHARE_SUCCESS = "分享成功";

        String EVENT_NAME_SDK_OPEN_CUSTOMER_CENTER_SUCCESS = "打开客服成功";
        String EVENT_NAME_SDK_OPEN_CUSTOMER_CENTER_FAIL = "打开客服失败";

        String EVENT_NAME_SDK_WEB_SELECT_PICTURE = "打开相册";
        String EVENT_NAME_SDK_WEB_SELECT_PICTURE_CONFIRM = "选择相册";
        String EVENT_NAME_SDK_WEB_SELECT_PICTURE_CANCEL = "取消相册";

        /**
         * The quick-register and session-refresh outcome names pair with the EventCode block whose
         * values start with "ndsdk_99_account" and "ndsdk_refresh_session_id".
         */
        String EVENT_NAME_NDSDK_99_ACCOUNT_REGISTER = "快速注册成功"; // 快速注册成功
        String EVENT_NAME_NDSDK_99_ACCOUNT_PRE_ACCOUNT = "快速注册获取预注册账号密码成功"; // 快速注册获取预注册账号密码成功
        String EVENT_NAME_NDSDK_REFRESH_SESSION_ID_SUCCESS = "刷新SessionID成功"; // 刷新SessionID成功
        String EVENT_NAME_NDSDK_REFRESH_SESSION_ID_FAIL = "刷新SessionID失败"; // 刷新SessionID失败
        String EVENT_NAME_NDSDK_GET_CANCELLATION_TOKEN_SUCCESS = "获取注销的Token成功"; // 获取注销的Token成功
        String EVENT_NAME_NDSDK_GET_CANCELLATION_TOKEN_FAIL = "获取注销的Token失败"; // 获取注销的Token失败
        String EVENT_NAME_NDSDK_GET_BIND_EMAIL_PWD_PROTECT_URL_SUCCESS = "获取绑定邮箱密保页面成功"; // 获取邮箱绑定密保网页链接成功
        String EVENT_NAME_NDSDK_GET_BIND_EMAIL_PWD_PROTECT_URL_FAIL = "获取绑定邮箱密保页面失败"; // 获取邮箱绑定密保网页链接失败
        String EVENT_NAME_NDSDK_BIND_EMAIL_PWD_PROTECT_URL_RESULT = "绑定邮箱密保页面处理结果"; // 邮箱绑定密保网页链接处理结果
        String EVENT_NAME_NDSDK_GET_BIND_PHONE_WEB_TOKEN_SUCCESS = "获取绑定手机的Token成功"; // 获取绑定手机的Token成功
        String EVENT_NAME_NDSDK_GET_BIND_PHONE_WEB_TOKEN_FAIL = "获取绑定手机的Token失败"; // 获取绑定手机的Token失败

        /**
         * These names pair with the slider codes that lack the "ndsdk_" prefix. The field names
         * here likewise carry no NDSDK part.
         */
        String EVENT_NAME_VERIFY_SLIDER_VERIFY_TICKET_SUCCESS = "验证图形验证码的滑块成功"; //验证图形验证码的滑块成功
        String EVENT_NAME_VERIFY_SLIDER_VERIFY_TICKET_FAIL = "验证图形验证码的滑块失败";//验证图形验证码的滑块失败
        String EVENT_NAME_GET_SLIDER_VERIFY_TICKET_SUCCESS = "获取滑块验证码票据成功"; // 获取滑块验证码票据成功
        String EVENT_NAME_GET_SLIDER_VERIFY_TICKET_FAIL = "获取滑块验证码票据失败"; // 获取滑块验证码票据失败

        String EVENT_NAME_NDSDK_GET_BIND_WEB_TOKEN_SUCCESS = "获取绑定的TOKEN成功"; // 获取绑定的TOKEN成功
        String EVENT_NAME_NDSDK_GET_BIND_WEB_TOKEN_FAIL = "获取绑定的TOKEN失败"; // 获取绑定的TOKEN失败

        String EVENT_NAME_NDSDK_GET_UNBIND_WEB_TOKEN_SUCCESS = "获取解绑的TOKEN成功"; // 获取解绑的TOKEN成功
        String EVENT_NAME_NDSDK_GET_UNBIND_WEB_TOKEN_FAIL = "获取解绑的TOKEN失败"; // 获取解绑的TOKEN失败

        // 三方账户相关统计
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND = "三方账号绑定"; // 三方账户绑定
        /**
         * Each third-account code in EventCode, including THIRD_AUTH_CANCEL, THIRD_AUTH_FAIL and
         * USER_GET_EMAIL, has a name here under the same suffix.
         */
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND_SUCCESS = "三方绑定成功"; // 三方绑定成功;
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND_FAIL = "三方绑定失败"; // 三方绑定失败
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND_DISABLE = "三方绑定活动不可用"; // 三方绑定不可用
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_VERIFY = "三方账号验证"; // 三方账户验证
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_VERIFY_SUCCESS = "三方验证成功"; // 三方验证成功
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_VERIFY_FAIL = "三方验证失败"; // 三方验证失败
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_UNBIND = "三方账号解绑"; // 三方解绑
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_UNBIND_SUCCESS = "三方解绑成功"; // 三方解绑成功
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_UNBIND_FAIL = "三方解绑失败"; // 三方解绑失败
        String EVENT_NAME_NDSDK_THIRD_AUTH_CANCEL = "三方授权取消"; // 三方授权取消
        String EVENT_NAME_NDSDK_THIRD_AUTH_FAIL = "三方授权失败"; // 三方授权失败
        String EVENT_NAME_NDSDK_USER_GET_EMAIL = "用户获取邮箱";


        // 弹出登录框
        // 登录界面显示
        String EVENT_NAME_NDSDK_LOGIN_SHOW = "弹出登录框";
        // 点击第三方登录按钮
        String EVENT_NAME_NDSDK_THIRDLOGIN_CLICK = "点击第三方登录按钮";
        // 第三方登录成功
        String EVENT_NAME_NDSDK_THIRDLOGIN_SUCCESS = "第三方登录成功";
        // 第三方登录失败
        String EVENT_NAME_NDSDK_THIRDLOGIN_FAIL = "第三方登录失败";
        // 第三方登录取消
        String EVENT_NAME_NDSDK_THIRDLOGIN_CANCEL = "第三方登录取消";
        // 点击快速注册
        String EVENT_NAME_NDSDK_LOGIN_FASTREGISTER = "点击快速注册";
        // 账号密码页面，点击登录
        String EVENT_NAME_NDSDK_LOGIN_SUBMIT = "账号密码页面，点击登录";
        // 登录成功
        String EVENT_NAME_NDSDK_NDSDK_ACCOUNT_SUCCESS = "账号登录成功";
        // 登录失败
        String EVENT_NAME_NDSDK_LOGIN_FAIL = "帐号登录失败";
        // 外部调用登录接口
        String EVENT_NAME_NDSDK_LOGIN = "外部调用登录接口";
        // 注册成功
        String EVENT_NAME_NDSDK_REGISTER_SUCCESS = "注册成功";
        // 账号登录页面，点击添加新账号
        String EVENT_NAME_NDSDK_RELOGIN_NEWACCOUNT = "点击添加新账号";
        // 账号登录页面，点击其他账号登录
        String EVENT_NAME_NDSDK_RELOGIN_OTHERACCOUNT = "点击其他账号登录";
        // 账号登录页面，点击自动登录账号
        String EVENT_NAME_NDSDK_RELOGIN_AUTOLOGIN = "账号自动登录页面，点击登录";
        // 支付界面显示
        String EVENT_NAME_NDSDK_PAYMENT_SHOW = "显示收银台";
        // 渠道支付页面，点击支付渠道
        String EVENT_NAME_NDSDK_PAYMENT_CHANNEL_CLICK = "点击支付渠道";
        // 显示渠道支付页面
        String EVENT_NAME_NDSDK_PAYMENT_CHANNEL_SHOW = "显示渠道支付页面";
        // 渠道支付成功
        String EVENT_NAME_NDSDK_PAYMENT_SUCCESS = "渠道支付成功";
        // 渠道支付失败
        String EVENT_NAME_NDSDK_PAYMENT_FAIL = "渠道支付失败";
        // 游客登录
        String EVENT_NAME_NDSDK_GUEST_LOGIN = "点击游客登录";
        /**
         * This name pairs with EVENT_CODE_NDSDK_GUEST_FINDACCOUNT. The name for
         * EVENT_CODE_NDSDK_GUEST_LOGIN sits just above, under the 游客登录 comment.
         */
        String EVENT_NAME_NDSDK_GUEST_FINDACCOUNT = "点击找回游客账号";
        String EVENT_NAME_NDSDK_GUEST_LOGIN_SHOW = "切换游客账号时--弹出二次确认框";    // 切换游客账号时--弹出二次确认框
        String EVENT_NAME_NDSDK_GUEST_LOGIN_CONFIRM = "切换游客账号时--点击二次确认登录按钮";  // 切换游客账号时--点击二次确认登录按钮
        String EVENT_NAME_NDSDK_GUEST_LOGIN_SUCCESS = "游客登录成功";
        // 游客登录失败
        String EVENT_NAME_NDSDK_GUEST_LOGIN_FAIL = "游客登录失败";
        // 游客绑定
        String EVENT_NAME_NDSDK_GUEST_BIND_SUCCESS = "游客绑定成功";
        String EVENT_NAME_NDSDK_GUEST_BIND_FAIL = "游客绑定失败";
        // 绑定第三方，点击立即绑定 / 以后绑定
        String EVENT_NAME_NDSDK_GUEST_BIND_OK = "绑定第三方，点击立即绑定";
        /**
         * Together with BIND_OK above, this gives each half of the slash in the shared comment its
         * own display text.
         */
        String EVENT_NAME_NDSDK_GUEST_BIND_CANCEL = "绑定第三方，点击以后绑定";

        // UserCenter
        // 点击会员中心绑定按钮
        String EVENT_NAME_NDSDK_USER_CENTER_BIND = "会员中心-绑定";
        String EVENT_NAME_NDSDK_USER_CENTER_BIND_CONFIRM = "会员中心-绑定确认";
        String EVENT_NAME_NDSDK_USER_CENTER_BIND_CANCEL = "会员中心-绑定取消";
        // 点击会员中心解绑按钮
        String EVENT_NAME_NDSDK_USER_CENTER_UNBIND = "会员中心-解绑";
        // 点击关联解绑后弹窗 确定按钮
        String EVENT_NAME_NDSDK_USER_CENTER_UNBIND_CONFIRM = "会员中心-解绑确认";
        String EVENT_NAME_NDSDK_USER_CENTER_UNBIND_CANCEL = "会员中心-解绑取消";
        /**
         * This is the name for EVENT_CODE_NDSDK_USER_CENTER_SWITCH_ACCOUNT, whose code line has no
         * comment of its own.
         */
        String EVENT_NAME_NDSDK_USER_CENTER_SWITCH_ACCOUNT = "会员中心-更换账号";
        String EVENT_NAME_NDSDK_USER_CENTER_CANCELLATION = "会员中心-注销";
        /**
         * This pairs with the code whose value is "ndsdk_switch_login_click".
         */
        String EVENT_NAME_NDSDK_SWITCH_THIRD_CLICK = "切换账号点击第三方登录按钮";

        // 游客密码错误时，弹出提示引导
        String EVENT_NAME_NDSDK_TOURIST_PASSWORD_ERROR_TO_GUIDE = "游客密码修改弹出提示引导";
        // 游客密码错误时，弹出提示引导--点击OK
        String EVENT_NAME_NDSDK_TOURIST_PASSWORD_ERROR_GUIDE_OK = "引导游客密码修改-OK";
        /**
         * These are the tourist-password guide names, for the codes whose values begin with
         * "tourist_" rather than "ndsdk_".
         */
        String EVENT_NAME_NDSDK_TOURIST_PASSWORD_ERROR_GUIDE_CREATE_NEW = "引导游客密码修改-创建新游客";
        // 第三方登录超时
        String EVENT_NAME_NDSDK_THIRD_LOGIN_FAIL_TO_GUIDE = "三方登录超时弹出提示引导";
        /**
         * These are the display names for the two choices offered by the guide shown after a
         * third-party login timeout.
         */
        String EVENT_NAME_NDSDK_THIRD_LOGIN_FAIL_TRY_GUEST = "引导登录游客账号-游客登入";
        String EVENT_NAME_NDSDK_THIRD_LOGIN_FAIL_TRY_AGAIN = "引导登录游客账号-继续尝试";
        //  游客登录申请权限提示确认
        String EVENT_NAME_NDSDK_GUEST_PERMISSION_CONFIRM = "游客登录申请权限提示确认";
        // 允许游客登录申请权限
        String EVENT_NAME_NDSDK_GUEST_PERMISSION_ALLOW = "允许游客登录申请权限";
        // 拒绝游客登录申请权限
        String EVENT_NAME_NDSDK_GUEST_PERMISSION_REJECT = "拒绝游客登录申请权限";
        // 游客首次登录存入相册
        String EVENT_NAME_NDSDK_GUEST_SCREENSHOT_CONFIRM = "游客账号首次登录存入相册";

        /**
         * The avatar names come as the four upload-screen events followed by the two
         * avatar-address fetch outcomes, matching the layout of their codes.
         */
        String EVENT_NAME_NDSDK_SHOW_UPLOAD_USER_AVATAR = "点击头像上传界面";
        String EVENT_NAME_NDSDK_SHOW_UPLOAD_USER_AVATAR_CLICK_CANCEL = "点击头像上传界面取消按钮";
        String EVENT_NAME_NDSDK_SHOW_UPLOAD_USER_AVATAR_CLICK_FACEBOOK = "点击头像上传界面facebook按钮";
        String EVENT_NAME_NDSDK_SHOW_UPLOAD_USER_AVATAR_ERROR = "点击头像上传界面出错";

        String EVENT_NAME_NDSDK_GET_USER_AVATAR_SUCCESS = "获取头像地址成功";
        String EVENT_NAME_NDSDK_GET_USER_AVATAR_ERROR = "获取头像地址出错";

        /**
         * The names for the codes declared at the top of EventCode are grouped here at the end:
         * fast-register submit, silent login, cached login and session refresh.
         */
        String EVENT_NAME_NDSDK_FASTREGISTER_SUBMIT = "点击注册并登录"; // 点击注册并登录
        String EVENT_NAME_NDSDK_CALL_SILENCE_LOGIN = "调用静默登录"; // 调用静默登录
        String EVENT_NAME_NDSDK_USE_SILENCE_LOGIN = "外部使用静默登录"; // 外部使用静默登录
        String EVENT_NAME_NDSDK_CALL_CACHE_LOGIN = "调用缓存登录"; // 调用缓存登录
        String EVENT_NAME_NDSDK_REFRESH_SESSION_ID = "刷新SessionID"; // 刷新SessionID

    }

    // 事件类型枚举(支付业务专用类型)
    interface PurchaseType {
        // 充值
        String RECHARGE = "RECHARGE";
        // 生成订单
        String CREATE = "CREATE";
        // 支付
        String PAY = "PAY";
        // 失败
        String FAIL = "FAIL";

    }

    // 错误类型
    interface ErrorType {
        // 崩溃错误
        int CRASH = 1;
        // 异常错误
        int EXCEPTION = 2;
        // 卡顿错误
        int STUCK = 3;
        // ANR(APPLICATION NOT RESPONDING) ，程序无响应错误
        int ANR = 4;
    }

    // 数据所在的运行环境
    interface RunEnv {
        /**
         * PRODUCT is 1 and SANDBOX is 2, so an int left at its Java default of 0 matches neither
         * environment. ErrorType likewise starts at CRASH = 1 and runs up to ANR = 4.
         */
        int PRODUCT = 1; // 生产环境数据
        int SANDBOX = 2; // 沙盒环境数据
    }

    /**
     * This is the numeric form of the three share codes. The values -1, 0 and 1 are ordered so
     * that a sign test separates cancel (negative), plain share (zero) and success (positive).
     */
    interface ShareEventType {
        int SHARE_CANCEL = -1;    // 分享取消
        int SHARE = 0;    // 分享
        int SHARE_SUCCESS = 1;    // 分享成功
    }

    /**
     * Category holds display labels for grouping events. Its values are Chinese text rather than
     * codes, and several equal EventName strings. SHARE and EVENT_NAME_UNISDK_SHARE are both 分享,
     * and LOGIN_DIALOG_SHOW equals EVENT_NAME_NDSDK_LOGIN_SHOW.
     */
    interface Category {

        String WEB_LOAD = "网页加载"; // 网页加载
        String WEB_PAGE = "Web页面"; // Web页面
        String SHARE = "分享"; // 分享
        String LOGIN = "登录"; // 登录
        String REGISTER_FINISH = "注册结束"; // 注册结束
        String PAY = "支付"; // 支付
        String USER_CENTER = "用户中心"; // 用户中心


        String THIRD_LOGIN = "第三方登录";
        String GUEST_LOGIN = "游客登录";
        /**
         * FAST_LOGIN holds 快速注册, the same string as FAST_REGISTER below. The two are equal under
         * equals() and cannot be told apart by value.
         */
        String FAST_LOGIN = "快速注册";
        String UPLOAD_CUSTOM_AVATAR = "头像上传";
        String GUEST_LOGIN_PERMISSION = "游客登录权限申请";
        // 快速注册类别
        String GET_PRE_ACCOUNT = "获取预注册账号密码";
        /**
         * This has the same value as FAST_LOGIN above, so comparing a category string against
         * either constant gives the same result.
         */
        String FAST_REGISTER= "快速注册";
        String LOGIN_DIALOG_SHOW = "弹出登录框";
        String NORMAL_LOGIN = "正常登录";
        /**
         * RE_LOGIN labels logging in again after a logout, as its value says. It is kept apart
         * from NORMAL_LOGIN and from LOGIN.
         */
        String RE_LOGIN = "退出登录后，重新登录";
        String BIND_EMAIL = "绑定邮箱";
        String BIND_PHONE = "手机号绑定";
        String BIND_THIRD_PLATFORM = "绑定第三方账户";
        /**
         * This is one label whose field name covers both binding and unbinding through the
         * third-party web flow, so the label alone does not say which direction occurred.
         */
        String THIRD_PLATFORM_WEB_BIND_AND_UN_BIND = "三方平台关联";
        String ACCOUNT_CANCELLATION = "注销";


    }

}
