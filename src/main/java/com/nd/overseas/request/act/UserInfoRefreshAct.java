/*
 * Refreshes the logged-in user's profile from the server and, when an account is stored under that
 * user name, updates and saves it. The reply is applied only when its Uin matches the current user
 * info. A login type is then derived and passed, with the user info, to updateAccount. Every path
 * reports the server's result code with no payload.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.account.AccountInfo;
import com.nd.overseas.account.AccountStore;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

import java.util.HashMap;

public class UserInfoRefreshAct extends BaseRequestAct<Void>
{

	public UserInfoRefreshAct(Context context, NdCallbackListener<Void> callback)
	{
		super(context, callback);
	}
	
	@Override
	protected boolean parseResponse(HttpResponse response)
	{
		NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
		if (userInfo != null)
		{
			String uin = response.getString("Uin");
			// A reply for a different user, or a null Uin against a set one, is reported without
			// touching any local data.
			if (!TextUtils.equals(uin, userInfo.getUin()))
			{
				notifyResult(response, response.getResultCode(), null);
				return true;
			}
			userInfo.setUin(uin);
			userInfo.setNickName(response.getString("NickName"));
			userInfo.setUserName(response.getString("UserName"));
			userInfo.setEmail(response.getString("Email"));
			userInfo.setGuest(response.getInt("IsGuest", 0) == 1 ? true : false);
			userInfo.setUserCode(response.getString("UserCode"));
			
			// 0: 游客, 1: 普通账号, 2: 第三方账号
			int userLoginType;
			// Guest takes precedence: a guest with a platform type still gets 0. A non-guest with
			// platform type -1 is a normal account and gets 1.
			if (userInfo.isGuest()) {
				userLoginType = 0;
			} else if (userInfo.getThirdPlatformType() != -1) {
				userLoginType = 2;
			} else {
				userLoginType = 1;
			}
			AccountInfo account = updateAccount(userInfo, userLoginType);
			if (account != null) {
				AccountStore.saveAccount(context, account);
			}
		}
		notifyResult(response, response.getResultCode(), null);

		return true;
	}

	@Override
	protected short getRequestCode()
	{
		return 11;
	}

	@Override
	protected int getRequestType()
	{
		return 2;
	}

	@Override
	protected HashMap<String, String> buildParams()
	{
		return null;
	}

	public int start() {
		return sendRequest();
	}
	
	/**
	 * Looks up the stored account by the freshly updated user name. It copies the uin, platform
	 * type and nickname into it, stamps the current time and adds one to the login count. It
	 * returns null when no account is stored under that name.
	 */
	private AccountInfo updateAccount(NdUserInfo userInfo, int userLoginType) {
		String userName = userInfo.getUserName();
		AccountInfo account = AccountStore.getAccount(context, userName);
		
		if (account == null) {
			return null;
		}
		
		account.setUin(userInfo.getUin());
		account.setThirdPlatformType(userInfo.getThirdPlatformType());
		account.setLastLoginTime(System.currentTimeMillis());
		account.setLoginCount(account.getLoginCount() + 1);
		account.setNickName(userInfo.getNickName());
		account.setLoginType(userLoginType);
		
		return account;
	}
	
}
