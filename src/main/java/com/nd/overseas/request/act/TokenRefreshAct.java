/*
 * Refreshes a session by sending the last session id together with a token. request stores both
 * values and sends. Only the server's result code is reported, with no payload.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;

import java.util.HashMap;

public class TokenRefreshAct extends BaseRequestAct<Void>{
    private String lastSessionId;
    private String token;
    
    public TokenRefreshAct(Context context,NdCallbackListener<Void> callback) {
        super(context,callback);
    }    

	public int request(String lastSessionId, String token) {
		this.lastSessionId = lastSessionId;
		this.token = token;
		return sendRequest();
	}
    
    @Override
    protected HashMap<String, String> buildParams() {
    	HashMap<String, String> map = new HashMap<String,String>();            
        // Both values go in as given, null included.
        map.put("LastSessionId", lastSessionId);
        map.put("Token", token);
        // 只记录参数名，不记录会话和令牌
		LogDebug.d("", "act->" + getRequestCode() + " getReqParam:" + map.keySet().toString(), null);
    	return map;
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        notifyResult(response,response.getResultCode(), null);
        return true;
    }
    
    @Override
    protected short getRequestCode() {
        return 130;
    }
    @Override
    protected int getRequestType() {
        return 2;
    }
}
