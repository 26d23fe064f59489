/*
 * Logs out and, when the global setting enables token login, also obtains a fresh session. In that
 * mode buildParams generates and stores a new key, sent as NewDesKey. parseResponse then stores
 * the returned SessionId in SdkContext, fills the shared OrderInfo and reports code 0 with the
 * session id. Otherwise no parameters are sent, and only the result code is reported.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.internal.OrderInfo;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.request.util.CryptoUtil;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;

import java.util.HashMap;

public class LogoutAct extends BaseRequestAct<String>{
	/**
	 * Read once in the constructor and stays false when no global setting is loaded. Both
	 * buildParams and parseResponse branch on it, so they always agree on the mode.
	 */
	private boolean tokenLoginEnabled = false;
	public LogoutAct(Context context,NdCallbackListener<String> callback) {
		super(context,callback);
		if (SdkContext.getInstance().getGlobalSetting() != null) {
			tokenLoginEnabled = SdkContext.getInstance().getGlobalSetting().isSupportTokenLogin();
		} 
	}	
	
	@Override
	protected boolean parseResponse(HttpResponse response) {
		if (tokenLoginEnabled) {//如果支持了tokenlogin模式，则取新的sessionid
			String sessionId = response.getString("SessionId");
			SdkContext.getInstance().setSessionId(sessionId);
			//交易参数
			OrderInfo info = SdkContext.getInstance().getOrderInfo();
			info.orderSerial = response.getString("ServerTime");
			info.channel = response.getString("AppName");
			
			notifyResult(response, 0, sessionId);
		} else {
			notifyResult(response,response.getResultCode(), null);
		}		
		return true;
	}



	@Override
	protected HashMap<String, String> buildParams() {
		if (tokenLoginEnabled) {
			HashMap<String, String> map = new HashMap<String,String>();			
			map.put("NewDesKey", CryptoUtil.generateAndStoreKey(context));
			// 只记录参数名，不记录密钥
			LogDebug.d("", "LogoutAct req:" + map.keySet().toString(), null);
			return map;
		}
		return null;		
	}

	@Override
	protected short getRequestCode() {
		return 100;
	}
	@Override
	protected int getRequestType() {
		return 0;
	}

	public int start() {
		return sendRequest();
	}

}
