/*
 * Asks the server to send a code to an email address. request stores the address, and it is sent
 * as Email. parseResponse reports only the server's result code with no payload.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

public class SendEmailCodeAct extends BaseRequestAct<Void> {

	private String email;
	
	public SendEmailCodeAct(Context context, NdCallbackListener<Void> callback) {
		super(context, callback);
	}

	public int request(String email){
		this.email = email;
		return sendRequest();
	}
	@Override
	protected HashMap<String, String> buildParams()
	{
		HashMap<String, String> params=new HashMap<String, String>();
		// The address is put as given, with no null or format check here.
		params.put("Email",email);
		return params;
	}

	@Override
	protected boolean parseResponse(HttpResponse baseResponse)
	{
		notifyResult(baseResponse,baseResponse.getResultCode(),null );
		return true;
	}

	@Override
	protected short getRequestCode()
	{
		return 63;
	}

	@Override
	protected int getRequestType()
	{
		return 2;
	}
}
