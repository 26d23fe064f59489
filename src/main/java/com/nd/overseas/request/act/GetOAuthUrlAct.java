/*
 * Requests a third-party OAuth URL. requestOAuthUrl saves its arguments in fields, then calls
 * send(), and buildParams reads those fields to fill the request map. parseResponse packs the
 * returned Url and AccessCookie into a BindTokenInfo for the listener with code 0. Apart from
 * action code 106, the code matches GetOAuthLoginUrlAct, which uses 107.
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

public class GetOAuthUrlAct extends BaseRequestAct<BindTokenInfo> {

    private GameParam gameParam;
    private String clientGuid;
    private int thirdPlatformType;
    private String oauthParams;

    public GetOAuthUrlAct(Context context, NdCallbackListener<BindTokenInfo> listener) {
        super(context, listener);
    }

    /**
     * All four values are stored before send(), since buildParams reads nothing but these fields.
     * A second call on the same instance replaces the earlier values.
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
        // A null gameParam leaves only the fixed keys. Each optional key is skipped when its value
        // is empty, so a role with no ID sends no RoleId entry.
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
        return 106;
    }

}
