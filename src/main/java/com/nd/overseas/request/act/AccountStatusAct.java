/*
 * Asks the server whether the account has password info and a bound email, using an empty
 * parameter map, and wraps the reply in an AccountStatus. start sends the request, and
 * parseResponse reads three fields from the reply.
 */
package com.nd.overseas.request.act;

import android.content.Context;

import com.nd.overseas.request.entity.AccountStatus;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

public class AccountStatusAct extends BaseRequestAct<AccountStatus>{

	public AccountStatusAct(Context context, NdCallbackListener<AccountStatus> callback) {
		super(context, callback);
	}

	@Override
	protected boolean parseResponse(HttpResponse response) {
		// A reply without IsHavePwdInfo or IsBindEmail yields 0 for that flag.
		int isHavePwdInfo = response.getInt("IsHavePwdInfo", 0);
		int isBindEmail = response.getInt("IsBindEmail", 0);
		String email = response.getString("Email");
		
		AccountStatus accountStatus = new AccountStatus(isHavePwdInfo, isBindEmail, email);
		// The callback always gets code 0 here, not the response's own result code, together with
		// the parsed status.
		notifyResult(response, 0, accountStatus);
		return true;
	}

	@Override
	protected HashMap<String, String> buildParams() {
		return new HashMap<String,String>();
	}

	public int start() {		
		return sendRequest();
	}
	
	@Override
	protected short getRequestCode() {
		return 67;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}

}
