/*
 * Requests a third-party OAuth login URL. requestOAuthUrl stores its four arguments in fields and
 * then calls send(), and buildParams turns those fields into the request map. parseResponse wraps
 * the returned Url and AccessCookie in a BindTokenInfo, which goes to the listener with code 0.
 * GetOAuthUrlAct builds the same fields and differs only in its action code, 106 instead of 107.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdLanguageManager;

import java.util.HashMap;

public class GetOAuthLoginUrlAct extends BaseRequestAct<BindTokenInfo> {

    private GameParam gameParam;
    private String clientGuid;
    private int thirdPlatformType;
    private String oauthParams;

    public GetOAuthLoginUrlAct(Context context, NdCallbackListener<BindTokenInfo> listener) {
        super(context, listener);
    }

    /**
     * The fields must be set before send(), because buildParams takes every value from them.
     * Reusing one instance overwrites the values of the previous call.
     */
    public int requestOAuthUrl(GameParam gameParam, String clientGuid, int thirdPlatformType, String oauthParams) {
        this.gameParam = gameParam;
        this.clientGuid = clientGuid;
        this.thirdPlatformType = thirdPlatformType;
        this.oauthParams = oauthParams;
        this.clientGuid = clientGuid;

        return send();
    }

    @Override
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("ThirdPlatformType", String.valueOf(thirdPlatformType));
        param.put("OAuthParams", oauthParams);
        param.put("ClientGuid", clientGuid);
        param.put("Language", String.valueOf(NdLanguageManager.getLanguage(context)));
        // With a null gameParam only the four fixed keys are sent. Area code, server ID and role
        // ID are each added only when non-empty, so an empty server ID leaves the ServerId key out
        // of the map.
        if (gameParam != null) {
            if (!TextUtils.isEmpty(gameParam.getAreaCode())) {
                param.put("AreaCode", gameParam.getAreaCode());
            }
            if (!TextUtils.isEmpty(gameParam.getServerId())) {
                param.put("ServerId", gameParam.getServerId());
            }
            if (!TextUtils.isEmpty(gameParam.getRoleId())) {
                param.put("RoleId", gameParam.getRoleId());
            }
        }

        return param;
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {

        String url = response.getString("Url");
        String accessCookie = response.getString("AccessCookie");

        notifyListener(response, 0, new BindTokenInfo(url, accessCookie));

        return true;
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    @Override
    protected short getActionCode() {
        return 107;
    }

}
