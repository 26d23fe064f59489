/*
 * Sends a third-party open id and photo URL to the server and passes only the response's result
 * code, with no payload, to the callback. request stores both values, and buildParams puts them
 * into the map unchanged, nulls included.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

public class BindThirdPhotoAct extends BaseRequestAct<Void>{
	
	private String thirdOpenId;
	private String thirdPhotoUrl;
	
	public BindThirdPhotoAct(Context context,
			NdCallbackListener<Void> callback) {
		super(context, callback);
	}

	public int request(String thirdOpenId, String thirdPhotoUrl){
		this.thirdOpenId = thirdOpenId;
		this.thirdPhotoUrl = thirdPhotoUrl;
		return sendRequest();
	}

	@Override
	protected HashMap<String, String> buildParams() {
		
		HashMap<String, String> map = new HashMap<String,String>();
		
		map.put("ThirdOpenId", thirdOpenId);
		map.put("ThirdPhotoUrl", thirdPhotoUrl);
		
		return map;
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		notifyResult(response, response.getResultCode(), null);
		return true;
	}

	@Override
	protected short getRequestCode() {
		return 102;
	}

	@Override
	protected int getRequestType() {
		return 0;
	}

}
