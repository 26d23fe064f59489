/*
 * Receives the result of a login risk check for the login held in a LoginAccessCheck. Result 0
 * continues with the token step by the same rule as checkLoginAccess: verify a valid cached token,
 * otherwise request or refresh. On failure it hides the dialogs, shows the risk dialog or a
 * network toast with logout, and reports an onException message.
 */
package com.nd.union;

import android.os.Bundle;

import com.nd.union.model.UnionStateCode;
import com.nd.union.view.UnionToast;

class LoginRiskCallback extends UnionCallback<String> {
    final LoginAccessCheck loginAccessCheck;
    /**
     * Only used to tag the onException report.
     */
    final String userId;

    LoginRiskCallback(LoginAccessCheck loginAccessCheck, String userId) {

        this.loginAccessCheck = loginAccessCheck;
        this.userId = userId;
    }

    @Override
    public void callback(int resultCode, String data) {
        if (resultCode == 0) {
            if (loginAccessCheck.verifyToken && !loginAccessCheck.sdk.isTokenExpire) {
                loginAccessCheck.sdk.doVerifyUnionToken();
            } else {
                loginAccessCheck.sdk.requestUnionToken(loginAccessCheck.context, loginAccessCheck.info, loginAccessCheck.code, loginAccessCheck.callback);
            }
        } else {
            loginAccessCheck.sdk.hideLoginLoadingAndMastDialog();
            // -10: 登录存在风险
            if(resultCode == UnionStateCode.LOGIN_FAILED_HAVE_RISKY) {
                if(loginAccessCheck.callback != null) {
                    loginAccessCheck.callback.setResultCode(getResultCode());
                    loginAccessCheck.callback.setMessage(getMessage());
                }
                loginAccessCheck.sdk.showRiskDialog(loginAccessCheck.context, resultCode, this.getMessage(), loginAccessCheck.callback);
            }else {
                UnionToast.showToast(loginAccessCheck.context, R.string.nd_union_net_error);
                // A null callback means a cached login already reported to the game, so the
                // session ends through notifyLogout instead.
                if (loginAccessCheck.callback != null) {
                    loginAccessCheck.sdk.logout(loginAccessCheck.context);
                    loginAccessCheck.callback.setResultCode(getResultCode());
                    loginAccessCheck.callback.setMessage(getMessage());
                    loginAccessCheck.callback.callback(resultCode,null);
                } else {
                    loginAccessCheck.sdk.notifyLogout();
                }

            }
            // Sent for every failed check, including the risky case, with the code and server
            // message in the error text.
            Bundle extra = new Bundle();
            extra.putString("error", "请求风控信息失败\n" + "code:" + resultCode + "#" + "msg:" + this.getMessage());
            extra.putString("category", "");
            extra.putString("userId", userId);
            loginAccessCheck.sdk.sendMessage(loginAccessCheck.context, "onException", extra, null);
        }
    }
}
