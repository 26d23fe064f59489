package com.game.ndsupersdk;

/**
 *  * SDK回调信息处理
 **/
public interface Callback {
    /** SDK初始化回调信息
     * @param nStatus  (1:初始化成功, 0:初始化失败)
     */
    void OnInitResult(int nStatus, String strParam);

    /** SDK登录回调信息
     */
    void OnLogin(LoginCallbackParam param);

    /** SDK切换账号回调信息
     * @param nStatus 参见 Consts.UNISDK.LOGOUT_*
     */
    void OnLogout(int nStatus, String strParam);

    /** SDK退出回调信息
     * @param nStatus 参见 Consts.UNISDK.EXIT_*
     */
    void OnExit(int nStatus, String strParam);

    /** SDK支付回调信息
     */
    void OnRecharge(int nStatus, String strParam);

    /** 内置功能回调
     */
    void OnBuiltinAction(int actionType, int resultCode, String message);

    /**
     * Only a bare code and message arrive here; nothing in this interface maps the code to a
     * Consts value.
     */
    void OnExtraData(int code, String message);
}
