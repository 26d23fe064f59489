package com.nd.paysdk.model;

/**
 *   错误码定义
 */
public class ErrorCode {

    /**
     * 付款成功
     */
    public static final int SUCCESS = 0;

    /**
     * 参数错误
     */
    public static final int DATA_ERROR = -1;

    /**
     * 付款已取消
     */
    public static final int CANCEL = -2;

    /**
     * 未知错误
     */
    public static final int UNKNOWN = -3;

    /**
     * 解析失败
     */
    public static final int DATA_PARSE_ERROR = -4;

    /**
     * 没安装微信
     */
    public static final int NOT_INSTALL_WX = -7;

    /**
     * 不支持的付款方式
     */
    public static final int PAYMENT_NOT_SUPPORTED = -8;

    /**
     * 付款SDK初始化失败
     */
    public static final int PAY_SDK_INIT_FAILED = -9;

    /**
     * 付款配置错误
     */
    public static final int CONFIG_INVALID = -10;

    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = -11;

    /**
     * 连接错误
     */
    public static final int CONNECT_ERROR = -12;
}
