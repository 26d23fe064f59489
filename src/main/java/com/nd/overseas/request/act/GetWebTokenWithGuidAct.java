/*
 * Follows the same flow as GetWebTokenAct, but takes ClientGuid from the caller and uses action
 * code 87 instead of 91. requestWebToken stores both strings and calls send(), and buildParams
 * sends them as given. parseResponse wraps AccessToken and ResultData in a BindTokenResponse for
 * the listener with code 0.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 和{@link GetWebTokenAct}接口几乎一样
 * 增加ClientGuid参数上报
 */

public class GetWebTokenWithGuidAct extends BaseRequestAct<BindTokenResponse> {

	private String clientGuid;
	private String gameParam;
	
    public GetWebTokenWithGuidAct(Context context, NdCallbackListener<BindTokenResponse> listener) {
        super(context, listener);
    }

    public int requestWebToken(String clientGuid, String gameParam) {
    	this.clientGuid = clientGuid;
    	this.gameParam = gameParam;
    	
        return send();
    }
    
	@Override
	protected HashMap<String, String> buildParams() {
		HashMap<String, String> param = new HashMap<String, String>();
        param.put("ClientGuid", clientGuid);
        param.put("GameParam", gameParam);
		
		return param;
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		// Both values are logged under the GetWebTokenAct tag, with the token shown only as "***"
		// or null, so entries from both classes share one tag.
		String accessToken = response.getString("AccessToken");
		String resultData = response.getString("ResultData");
		// 不在日志中输出令牌本身
		Log.e("GetWebTokenAct", "accessToken=" + (accessToken != null ? "***" : null) + ";resultData=" + resultData);
		
		notifyListener(response, 0, new BindTokenResponse(accessToken, resultData, null));
		
		return true;
	}

	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected short getActionCode() {
		return 87;
	}

}
