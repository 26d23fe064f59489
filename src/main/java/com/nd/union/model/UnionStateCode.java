/*
 * Collects the integer result codes that the SDK passes to callbacks. Zero means success, small
 * positive values cover account changes, binding, ad video and browser events, negative values are
 * failures, and 4800-range values are server errors. Codes are not unique across groups. For
 * example, -7 is both ORDER_LOCK and ERROR_ADMOB_NOT_INIT, and -6 is both
 * SDK_INTERFACE_PARAM_INVALID and ERROR_GET_AD_LIST_FAILED. A value therefore has meaning only
 * together with the call that reported it.
 */
package com.nd.union.model;

/**
 * 提供了一系列的回调事件code
 */
public final class UnionStateCode {
    /**
     * 操作成功
     */
    public final static int SUCCESS = 0;
    /**
     * 登录后，又成功注销，接口返回status int 1
     */
    public final static int SUCCESS_ON_LOGOUT = 1;
    /**
     * 不注销,切换账号成功，接口返回status int 2
     */
    public final static int SUCCESS_ON_SWITCH = 2;
    /**
     * 用户信息发生变化 (比如用户绑定了实名注册)，接口返回status int 3
     */
    public final static int USER_INFO_CHANGE = 3;

    /**
     * 取消操作
     */
    public final static int CANCEL = -1;
    /**
     * 通用失败，接口返回-2
     */
    public final static int COMMON_FAILED = -2;
    /**
     * 参数非法
     */
    public final static int PARAM_INVALID = -3;
    /**
     * 实名认证无效
     */
    public final static int REAL_NAME_INVALID = -4;
    /**
     * 订单被锁定，创建订单接口返回
     */
    public final static int ORDER_LOCK = -7;
    /**
     * 未初始化，接口返回-8
     */
    public final static int NO_INIT = -8;
    /**
     * 未登录，接口返回-9
     */
    public final static int NO_LOGIN = -9;
    /**
     * 账号异常或存在风险，禁止登录, 接口返回-10
     */
    public final static int LOGIN_FAILED_HAVE_RISKY = -10;
    /**
     * 登录过期，接口返回-11
     */
    public final static int LOGIN_EXPIRED = -11;

    /**
     * Has the same value as LOGIN_EXPIRED, so a receiver comparing a result against -11 cannot
     * tell the two apart.
     */
    public final static int TERMINATE = -11;

    /**
     * refresh token过期
     */
    public final static int REFRESH_TOKEN_EXPIRED = -12;

    /**
     * SDK接口调用参数非法
     */
    public final static int SDK_INTERFACE_PARAM_INVALID = -6;

    /**
     * Admob拉取失败
     */
    public static final int ERROR_GET_AD_LIST_FAILED = -6;
    /**
     * Admob未初始化
     */
    public static final int ERROR_ADMOB_NOT_INIT = -7;
    /**
     * Admob未填充
     */
    public static final int ERROR_ADMOB_NOT_FILL = -8;
    /**
     * 广告激励充值时，创建订单失败
     */
    public static final int ERROR_ADVERT_RECHARGE_FAIL = -9;
    /**
     * 生成Admob订单失败
     */
    public static final int ADMOB_CREATE_ORDER_FAIL = -10;

    /**
     * 获取活动详情失败
     */
    public static final int GET_ACTIVITY_DETAIL_FAILED = -5;

    /**
     * These payment failures reuse values from the top-level set: -5 equals
     * GET_ACTIVITY_DETAIL_FAILED, and -6 and -7 match other codes. They must be read in the
     * context of a payment result.
     */
    public interface PayError {
        /**
         * 未登录
         */
        int UNLOGIN = -5;
        /**
         * 缺少角色信息
         */
        int WITHOUT_ROLE_INFO = -6;
        /**
         * 缺少支付账户信息
         */
        int WITHOUT_PAY_ACCOUNT = -7;
    }

    /**
     * Server error numbers. ERROR_4801 has the same value as AUTH_TOKEN_INVALID below.
     */
    public interface SdkError {
        /**
         * 通用失败
         */
        int ERROR_4801 = 4801;
        /**
         * 通用失败
         */
        int ERROR_4802 = 4802;
        /**
         * 通用失败
         */
        int ERROR_4803 = 4803;
        /**
         * 通用失败
         */
        int ERROR_4812 = 4812;
    }
    /**********************第三方绑定相关回调************************/
    /**
     * 绑定成功
     */
    public static final int BIND_PLATFORM_SUCCESS = 0x0004;
    /**
     *  查询状态(已绑定)
     */
    public static final int PLATFORM_THIRD_PLATFORM_CHECK = 0x0005;
    /**
     *获取第三方平账号信息成功(未绑定)
     */
    public static final int PLATFORM_THIRD_PLATFORM_UN_BIND = 0x0006;
    /**
     * 绑定成功,抛出奖励结果
     */
    public static final int BIND_PLATFORM_SUCCESS_WITH_AWARD = 0x0007;
    /**
     *  查询状态(已绑定),抛出奖励结果
     */
    public static final int PLATFORM_THIRD_PLATFORM_CHECK_WITH_AWARD = 0x0008;
    /**
     * 绑定facebook账号回调
     */
    public static final int BIND_THIRD_PLATFORM_FB = 11;

    /**********************广告相关回调************************/
    /**
     * 观看完视频回调(第一次)
     */
    public static final int USER_PLAY_VIDEO_COMPLETE_WITH_REWARD = 0x0009;
    /**
     * Decimal 10 is a separate completion code next to USER_PLAY_VIDEO_COMPLETE_WITH_REWARD (9).
     */
    public static final int USER_PLAY_VIDEO_COMPLETE = 10;
    /**
     * 观看视频开始播放
     */
    public static final int USER_PLAY_VIDEO_START_WITH_PRE = 16;
    /**
     * Start code 13 is distinct from USER_PLAY_VIDEO_START_WITH_PRE (16). Values in this class are
     * not ordered by meaning.
     */
    public static final int USER_PLAY_VIDEO_START = 13;

    /**
     * 未安装或不支持第三方渠道
     */
    public static final int INSTALL_THIRD_PLATFORM_FB = 12;
    /**
     * 确认
     */
    public static final int CONFIRM = 14;
    /**
     * 解绑成功
     */
    public static final int UN_BIND_PLATFORM_SUCCESS = 15;
    /**
     * 修改密码
     */
    public static final int CHANGE_PASSWORD = 17;

    /**
     * Codes 18 to 20 are the ND_BROWSER open, close and message events, numbered consecutively
     * after CHANGE_PASSWORD (17).
     */
    public static final int ND_BROWSER_OPEN = 18;

    public static final int ND_BROWSER_CLOSE = 19;

    public static final int ND_BROWSER_MESSAGE = 20;

    /**
     * Value 21 is the next free code after the browser events.
     */
    public static final int RETURN_LOG_URL_FROM_OSS=21;

    /**
     * Equals SdkError.ERROR_4801, so a 4801 result can be checked through either name.
     */
    public final static int AUTH_TOKEN_INVALID = 4801;
}
