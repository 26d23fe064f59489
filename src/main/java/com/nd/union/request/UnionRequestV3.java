/*
 * Client for the V3 server API; loadConfig must succeed first, since it stores the session id and
 * access secret that addCheckSum uses to sign every later request. Most request methods build a
 * JSON body, sign it, add Language and optional Authorization headers, and call postAsync.
 * postAsync checks the token, runs postSync off the UI thread and wraps the caller in
 * RefreshRetryCallback, which handles 4802 refresh and logout. postSync turns the server's code
 * field into callback codes 0, -7, -11 or -2 and delivers them on the UI thread. Session, device
 * and token values live in static fields shared by all calls.
 */
package com.nd.union.request;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.NdDeviceUtils;
import com.nd.net.stetho.NetworkListener;
import com.nd.net.utils.OkHttpManager;
import com.nd.union.BaseSDK;
import com.nd.union.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.DataUtils;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.ExtraActionManager;
import com.nd.union.util.LogUtils;
import com.nd.device.Md5Utils;
import com.nd.union.util.SortUtils;
import com.nd.union.util.StringUtils;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.util.UnionLanguageManager;
import com.nd.union.util.UnionTool;
import com.nd.union.util.advert.AdvertisingIdClient;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.callback.AlertCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联运接口V3
 */

public class UnionRequestV3 {
	/**
	 * Server code for a locked order, passed to callers unchanged as the callback code.
	 */
	private static final int V3_ORDER_LOCK_CODE = -7;
	/**
	 * Server code for success; postSync reports it to callers as 0.
	 */
	private static final int V3_SUCCESS_CODE = 1;
	/**
	 * When this is true and mDsid is set, initDeviceToken answers from the stored value without a
	 * request.
	 */
	static boolean initDeviceTokenSucess;
	/**
	 * Added to login and token-verify requests only when non-empty.
	 */
	static String deviceIdentifier;
	/**
	 * Set by LoadConfigCallback from maRegion and sent by postSync as the x-ma-region header.
	 */
	static String xMaRegion;
	/**
	 * Set by initDeviceToken and sent as unidid by later requests; while it is null the field is
	 * dropped, because org.json's put with a null value removes the key.
	 */
	private static String mUnionDeviceId;
	/**
	 * Session id and access secret come from the config load; the secret keys the checksum of
	 * every request after loadConfig.
	 */
	static String mDsid;
	static String mAccessSecret;
	/**
	 * Updated by login and refresh responses; doRefreshToken falls back to it when it is given
	 * null.
	 */
	private static String mRefreshToken;
	/**
	 * Lifetime parsed from expireIn, or -1 when expireIn is not an integer.
	 */
	private static int mExpireIn;
	private static Long mGmServerDiffTime;
	
	private static Handler mHandler;
	private static Runnable refreshTokenTask;
	
	/**
	 * 添加校验和 <br/>
	 * 拼接规则为KEY进行ASCII码从小到大排序（字典序），如果参数的值为空不参与签名<br/>
	 * 参数名ASCII码从小到大排序（字典序）；<br/>
	 * 如果参数的值为空不参与签名；<br/>
	 * 将参数值URL编码，以&字符连接到字符串中，然后再连接&key=呼叫key，得到字符串A<br/>
	 * 对字符串A进行md5加密
	 * @param jsonObject 请求参数
	 * @param key key
	 */
	public static void addCheckSum(JSONObject jsonObject, String key){
		// The signed copy keeps non-String values as they are, drops empty strings and URL-encodes
		// the rest; jsonObject itself keeps its raw values and only gains the checksum field.
		JSONObject useObject = new JSONObject();
		if(jsonObject == null){
			return;
		}
		Iterator<String> keysItr = jsonObject.keys();
		while(keysItr.hasNext()){
			String keyName = keysItr.next();
		    try {
		    	Object object = jsonObject.get(keyName);
		    	//如果不是String保持原有的值  数组等
		    	if(!(object instanceof String)) {
		    		useObject.put(keyName, jsonObject.get(keyName));
		    		continue;
				}
		    	if(!TextUtils.isEmpty(jsonObject.optString(keyName, ""))) {
		    		// URLEncoder writes a space as "+", leaves "*" as is and encodes "~" as "%7E".
		    		// With these replacements, "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
		    		useObject.put(keyName, URLEncoder.encode(jsonObject.optString(keyName), "UTF-8").replace("+", "%20").
							replace("*", "%2A").replace("%7E", "~"));
				}
			} catch (Exception e) {
				// A key whose value cannot be read is left out of the signed string but stays in
				// the request.
				e.printStackTrace();
			}
		}
		String paramsStr = SortUtils.getParamsAsciiAsc(useObject, false);
		// The key is appended after the sorted parameters and is never put into the body by this
		// method. Any field added to jsonObject after this call is not covered by the checksum.
		String signStr = paramsStr  + "&key=" + key;
		LogUtils.d("addCheckSum:" + paramsStr);
		String checkSum = Md5Utils.getMD5(signStr);
		try {
			jsonObject.put("checksum", checkSum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 验证checksum是否有效
	 * @param context  上下文
	 * @param jsonObject 	参数
	 * @return 返回是否有效
	 */
	public static boolean checkSumIsValid(final Context context, JSONObject jsonObject, String key, boolean isOrder, final boolean exitWhenError) {
		if(jsonObject == null){
			return false;
		}
		String serverCheckSum = jsonObject.optString("checksum", "");
		// The checksum field is removed from the caller's object before recomputing, so a caller
		// that still needs it, such as createOrder before onGetOrderExtra, passes a copy.
		jsonObject.remove("checksum");
		// The object goes to SortUtils as received, without the encoding and empty-value filtering
		// that addCheckSum applies; isOrder is forwarded as SortUtils' flag.
		String clientCheckSum = Md5Utils.getMD5(SortUtils.getParamsAsciiAsc(jsonObject, isOrder) + "&key=" + key);

		//判断是否被修改
		if(!serverCheckSum.equals(clientCheckSum)){
			// A missing server checksum compares as an empty string. On a mismatch the alert is
			// posted to the main looper, and with exitWhenError it exits the app on confirm.
			Log.e("hwsdk", "loadConfg->serverChecksum=" + serverCheckSum + ",clientCheckSum=" + clientCheckSum);
			(new Handler(context.getMainLooper())).post(new ChecksumDialogRunnable(context, exitWhenError));
			return false;
		}
		return true;
	}
	
	/**
	 * 请求UnionToken
	 * @param context 上下文
	 * @param userInfo 用户信息
	 * @param callback 回调
	 */
	public static void requestUnionToken(final Context context, final UnionUserInfo userInfo, final UnionCallback<String> callback){
		// The timestamp is in whole seconds since the epoch, as in the other requests.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = StringUtils.generateUUID(8);
		JSONObject params = new JSONObject();
		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel", UnionGameSDK.getSubChannel());
			params.put("unidid", mUnionDeviceId);
			// getToken3 turns the channel login data in userInfo into a JSON string.
			params.put("token3", getToken3(userInfo));
			String mac = DeviceUtils.getMac(context);
			if (TextUtils.isEmpty(mac)) {
				params.put("maddr", "");
			} else {
				// The MAC address is sent AES-encrypted, or as an empty string when it is
				// unavailable.
				params.put("maddr", new String(EncryptTool.AesEncrypt(mac)));
			}
			//如果不为空添加参数
			if(!TextUtils.isEmpty(deviceIdentifier)){
				params.put("deviceIdentifier", deviceIdentifier);
			}
			params.put("dsid", mDsid);
			params.put("ts", timestamp);
			params.put("nonce", nonce);
			params.put("os", "android");
			params.put("packageName", context.getPackageName());
			params.put("sdkVersion", UnionGameSDK.getSdkVersion());
			params.put("appVersion", UnionTool.getAppVersion(context));
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
		}
		// This is reached even when building params threw, in which case the body holds only the
		// fields added before the exception.
		Map<String, String> headers = new HashMap<String, String>();
		String language = getLanguage(context);
		headers.put("Language", language);
		
		// There is no Authorization header, so postAsync runs the request on a sub-thread, and the
		// reply reaches this callback on the UI thread.
		postAsync(context, getV3DynamicUrl("user/login"), params, headers, new UnionCallback<String>() {
			@Override
			public void callback(int resultCode, String data) {
				String message = getMessage();
				if(resultCode == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						String unionToken = jsonObject.optString("token");
						mRefreshToken = jsonObject.optString("refreshToken");
						// getString throws when expireIn is missing, which turns the success into
						// the common-error message.
						String expireIn = jsonObject.getString("expireIn");
						try{
							// A non-integer expireIn, such as "", sets mExpireIn to -1, while
							// userInfo still stores the raw string.
							mExpireIn = Integer.parseInt(expireIn);
						}catch(Exception e){
							mExpireIn = -1;
						}
						userInfo.token = unionToken; // 更新mUnionToken
						userInfo.refreshToken = mRefreshToken;
						userInfo.expireIn = expireIn;
						// The token time is in seconds, matching ts.
						userInfo.tokenTime = System.currentTimeMillis()/1000; // 设置联运服务器token 时间
						UnionTokenManager.getInstance().updateTokenV3(userInfo);
						callback.callback(resultCode,unionToken);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						message = context.getString(R.string.nd_union_error_common);
					}
				}
				// Failures forward the incoming resultCode instead of a fixed -2.
				callback.setMessage(message);
				callback.callback(resultCode, "");
			}
		});
	}
	
	/**
	 * 初始化设备
	 * @param context 上下文
	 * @param unionDeviceId 设备唯一ID
	 * @param dfidToken DFID Token
	 * @param callback 回调
	 */
	public static void initDeviceToken(final Context context,String unionDeviceId,
			String dfidMethod,
			final String dfidToken,final boolean retryOnFail,final UnionCallback<String> callback) {
		// In the stored-value path the existing dsid is returned without a request; this path
		// needs a non-null callback.
		if(UnionRequestV3.initDeviceTokenSucess && callback != null && !TextUtils.isEmpty(mDsid)){
			callback.callback(0,mDsid);
			return;
		}
		// It is stored before the request, so later calls send the same unidid even if init fails.
		mUnionDeviceId = unionDeviceId;
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		NdDeviceUtils.getImei(context);
		String mac = DeviceUtils.getMac(context);
		
		JSONObject params = new JSONObject();
		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel",UnionGameSDK.getSubChannel());
			params.put("subChannelId", "");
			params.put("channelAppId", UnionGameSDK.getAppId());
			params.put("os","android");
			params.put("unidid", mUnionDeviceId);
			params.put("oaid", "");
			params.put("idfv", "");
			params.put("mac", "");
			// Only the encrypted MAC is sent as maddr; the plain mac field is always empty.
			params.put("maddr", TextUtils.isEmpty(mac) ? "" : new String(EncryptTool.AesEncrypt(mac)));
			params.put("sdkVersion", UnionGameSDK.getSdkVersion());
			params.put("appVersion", UnionTool.getAppVersion(context));
			params.put("dfidToken", dfidToken);
			int dfidType = getDfidType(dfidMethod);
			// dfidType is sent only for the two recognised methods, as 2 or 1; any other method
			// leaves it out.
			if(dfidType > 0){
				params.put("dfidType", dfidType);
			}
			params.put("dsid", mDsid);
			params.put("ts", timestamp);
			params.put("nonce", StringUtils.generateUUID(8));
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
		}

		Map<String, String> headers = new HashMap<String, String>();
		String userlang = getLanguage(context);
		headers.put("Language", userlang);
		// InitDeviceTokenCallback keeps these arguments so that DeviceTokenRetryCallback can
		// repeat the call after reloading the config.
		postAsync(context, getV3DynamicUrl("init") , params, headers, new InitDeviceTokenCallback(callback, context, retryOnFail, unionDeviceId, dfidMethod, dfidToken));
	}

	/**
	 * Maps a dfidMethod name to a numeric type: "getNEDeviceToken" gives 1, and null or an unknown
	 * name gives 0.
	 */
	private static int getDfidType(String dfidMethod) {
		if("getTDDeviceToken".equals(dfidMethod)){
			return 2;
		}else if("getNEDeviceToken".equals(dfidMethod)){
			return 1;
		}
		return 0;
	}

	/**
	 * 加载配置文件
	 * @param context 上下文
	 * @param callback 回调
	 */
	public static void loadConfig(final Context context, final boolean retryOnFail, final UnionCallback<String> callback) {
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

		// A fresh 16-character key for each call. It signs this request, is sent AES-encrypted as
		// secret, and LoadConfigCallback uses it to decrypt the returned access secret.
		String aesKey = StringUtils.generateUUID(16);
		
		JSONObject params = new JSONObject();
		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel", UnionGameSDK.getSubChannel());
			params.put("platformId", UnionGameSDK.getPlatformId());
			params.put("subChannelId", "");
			params.put("channelAppId", UnionGameSDK.getAppId());
			// os is "2" here, while the other requests send "android".
			params.put("os","2");
			params.put("sdkVersion", UnionGameSDK.getSdkVersion());
			params.put("appVersion", UnionTool.getAppVersion(context));
			params.put("ts", timestamp);
			params.put("nonce", StringUtils.generateUUID(8));

			// The request is signed before secret is added, so secret is not part of the checksum.
			addCheckSum(params, aesKey);
			params.put("secret", new String(EncryptTool.AesEncrypt(aesKey)));
		} catch (Exception e) {
		}

		Map<String, String> headers = new HashMap<String, String>();
		String userlang = getLanguage(context);
		headers.put("Language", userlang);
		
		String systemLang = getSystemLanguage(context);
		// Only this request sends the system language alongside the SDK language.
		headers.put("SystemLanguage", systemLang);

		// The analytics upload for the attempt happens before the request starts.
		AnalyHelper.uploadLoadConfig(context, UnionGameSDK.getUniAppId(), UnionGameSDK.getPlatformId(), UnionGameSDK.getSubChannel(), UnionGameSDK.getSdkVersion());
		postAsync(context, getV3DynamicUrl("config/load"), params, headers, new LoadConfigCallback(context, aesKey, callback, retryOnFail));
	}

	/**
	 * Refreshes the login token, using the stored refresh token when none is given. On success it
	 * replaces mRefreshToken and mExpireIn and passes on the raw response JSON; any failure
	 * reports the incoming code with an empty string.
	 */
	public static void doRefreshToken(final Context context, String refreshToken, final UnionCallback<String> callback){
		if(refreshToken == null){
			refreshToken = mRefreshToken;
		}
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Unlike the other requests, the nonce is a full random UUID string.
		String nonce = UUID.randomUUID().toString();	
		
		JSONObject params = new JSONObject();
		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel", UnionGameSDK.getSubChannel());
			params.put("refreshToken", refreshToken);
			params.put("ts", timestamp);
			params.put("nonce", nonce);
			params.put("dsid", mDsid);
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> headers = new HashMap<String, String>();
		String language = getLanguage(context);
		headers.put("Language", language);

		postAsync(context, getV3DynamicUrl("user/token/refresh_token"), params, headers, new UnionCallback<String>() {
			@Override
			public void callback(int resultCode, String data) {
				String message = getMessage();
				if(resultCode == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						mRefreshToken = jsonObject.optString("refreshToken");
						// optString gives "" for a missing expireIn, which parseInt rejects, so
						// mExpireIn becomes -1.
						String expireIn = jsonObject.optString("expireIn");
						try{
							mExpireIn = Integer.parseInt(expireIn);
						}catch(Exception e){
							mExpireIn = -1;
						}
						callback.callback(0,data);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						message = context.getString(R.string.nd_union_error_common);
					}
				}
				callback.setMessage(message);
				callback.callback(resultCode, "");
			}
		});	
	}
	
	/**
	 * Creates a payment order on the pay host. The fields differ for multi-product and
	 * single-product orders, and productList and the sub-channel pick the endpoint. The response
	 * checksum is checked before a UnionOrderInfo is returned. -7 and -11 pass through with the
	 * server message; every other failure becomes -2 with null data.
	 */
	public static void createOrder(final Context context, final UnionPayInfo order, final UnionUserInfo userInfo, 
			JSONObject deliveryInfo, final UnionCallback<UnionOrderInfo> callback) {
		JSONObject params = new JSONObject();
		final boolean isDefaultOrder;

		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channelAppId", UnionGameSDK.getAppId());
			params.put("channel", UnionGameSDK.getSubChannel());
			params.put("subChannel", "");
			params.put("orderAmount", String.valueOf(order.amount));
			params.put("serverCode", order.serverId);
			params.put("roleId", order.roleId);
			// deliveryInfo must be non-null; otherwise the exception stops the filling of params.
			params.put("extraData", deliveryInfo.toString());
			
			params.put("customData", order.extra);
			
			params.put("gameOrderCode", order.orderId);
			params.put("packageName", context.getPackageName());
			params.put("channelSdkVersion", UnionGameSDK.getSdkVersion());
			params.put("uniSdkVersion", UnionGameSDK.getSdkVersion());
			params.put("mobileModel", Build.MODEL);
			params.put("osVersion", Build.VERSION.RELEASE);
			params.put("jailBreak", 0);
			params.put("osType", 2);
			params.put("currency",order.currency);
			params.put("realNameStatus", 0);
			
			params.put("uniqueIdentifier", mUnionDeviceId);
			params.put("uniqueVendorIdentifier", "");
			params.put("dsid", mDsid);
			params.put("unidid", mUnionDeviceId);
			params.put("userUniqueId", mUnionDeviceId);
			params.put("udId", NdDeviceUtils.getImei(context));
			params.put("openUdId", NdDeviceUtils.getAndroidId(context));
			params.put("idfa", "");
			params.put("aaId", AdvertisingIdClient.getInstance().getAdId(context));
			// A non-empty productList sends the list and uid3; otherwise the single-product fields
			// and thirdAccountId are sent.
			if(!TextUtils.isEmpty(order.productList)) {
				params.put("productList", order.productList);
				params.put("uid3", userInfo.accountId);
			}else {
				params.put("productId", order.productId);
				params.put("productName", order.productName);
				params.put("productCount", String.valueOf(order.count));
				params.put("thirdAccountId", userInfo.accountId);
			}
			
			params.put("idFv", "");
			params.put("buildSerial", "");
			params.put("reYunDeviceId", "");
			params.put("adChannelId", "");
			params.put("oaId", "");
			params.put("areaCode", order.zoneId);
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
		}

		final Map<String, String> headers = new HashMap<String, String>();
		// Because the Authorization header is present, postAsync checks and possibly renews the
		// token before posting.
		headers.put("Authorization", "Basic " + userInfo.token);
		String definLang = getLanguage(context);
		headers.put("Language", definLang);
		final String uri;
		if(!TextUtils.isEmpty(order.productList)) {
			uri = "multi/order/create";
			isDefaultOrder = false;
		}else {
			// One specific sub-channel value selects its own endpoint; only the plain order/create
			// path counts as the default order.
			if("amazon".equals(UnionGameSDK.getSubChannel())){
				uri = "amazon/order/create";
				isDefaultOrder = false;
			}else{
				uri = "order/create";
				isDefaultOrder = true;
			}
		}

		postAsync(context, getV3PayDynamicUrl(uri), params, headers, new UnionCallback<String>() {
			@Override
			public void callback(int resultCode, String data) {
				String message = getMessage();
				if(resultCode == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						String orderCode = jsonObject.optString("orderCode");
						// isOrder is true for multi-product and sub-channel orders and false for
						// the default one.
						boolean orderVerify = !isDefaultOrder;
						// A copy is checked, because checkSumIsValid removes checksum and
						// onGetOrderExtra still needs it in jsonObject.
						if(!checkSumIsValid(context, new JSONObject(data), mAccessSecret, orderVerify, false)){
							callback.setMessage(context.getString(R.string.nd_union_load_config_checksum_invalid));
							callback.callback(-2, null);
							return;
						}
						// An empty orderCode with a valid checksum falls through to -2 with the
						// server message.
						if(!TextUtils.isEmpty(orderCode)){
							UnionOrderInfo result = new UnionOrderInfo();
							result.orderId = orderCode;
							onGetOrderExtra(jsonObject, result);
							callback.callback(resultCode, result);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse errors use the order-specific error text.
						message = context.getString(R.string.nd_union_error_create_order);
					}
				}else if (resultCode == V3_ORDER_LOCK_CODE) {
					callback.setMessage(message);
					callback.callback(V3_ORDER_LOCK_CODE, null);
					return;
				}else if (resultCode == -11){
					callback.setMessage(message);
					callback.callback(-11, null);
					return;
				}
				callback.setMessage(message);
				callback.callback(-2, null);
			}
		});
	}
	
	/**
	 * Verifies userInfo.token with the server. A success whose checksum does not match becomes -2
	 * with the checksum message; otherwise the incoming code, server code and message are passed
	 * on with empty data.
	 */
	public static void verifyUnionToken(final Context context,final UnionUserInfo userInfo, final UnionCallback<String> callback){
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		
		JSONObject params = new JSONObject();
		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel",UnionGameSDK.getSubChannel());
			params.put("dsid",mDsid);
			String mac = DeviceUtils.getMac(context);
			if (TextUtils.isEmpty(mac)) {
				params.put("maddr", "");
			} else {
				params.put("maddr", new String(EncryptTool.AesEncrypt(mac)));
			}
			if(!TextUtils.isEmpty(deviceIdentifier)){
				params.put("deviceIdentifier", deviceIdentifier);
			}
			params.put("unidid", mUnionDeviceId);
			params.put("token", userInfo.token);
			params.put("ts", timestamp);
			params.put("nonce", StringUtils.generateUUID(8));
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
		}
		Map<String, String> headers = new HashMap<String, String>();
		String language = getLanguage(context);
		headers.put("Language", language);
		postAsync(context, getV3DynamicUrl("user/token/verify"), params, headers, new UnionCallback<String>() {
			@Override
			public void callback(int resultCode, String data) {
				if(resultCode == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						if(!checkSumIsValid(context, jsonObject, mAccessSecret, false, false)){
							callback.setMessage(context.getString(R.string.nd_union_load_config_checksum_invalid));
							callback.setResultCode(getResultCode());
							callback.callback(-2,null);
							return;
						}
					} catch (Exception e) {
						// A success body that is not JSON skips the checksum check and is reported
						// below as success.
						e.printStackTrace();
					}
				}
				String message = getMessage();
				callback.setResultCode(getResultCode());
				callback.setMessage(message);
				callback.callback(resultCode, "");
			}
		});
	}
	
	/**
	 * Sends a GET through OkHttp and delivers the result on the UI thread through
	 * UiThreadCallback. A non-200 status or a failure reading the body gives -2 with the
	 * exception's message; without OkHttp it fails at once with a fixed message.
	 */
	public static void getSync(String url, Map<String, String> headers, UnionCallback<String> callback) {
		final UiThreadCallback uiCallback = new UiThreadCallback(callback);
		if(UnionRequest.isUserOKHttp()) {
			LogUtils.d("use okhttp");
			Request.Builder builder = new Request.Builder().url(url);
			if(headers != null && headers.size() > 0){
				for(Iterator<String> itr = headers.keySet().iterator();itr.hasNext();){
					String key = itr.next();
					String value = headers.get(key);
					builder.addHeader(key, value);
				}
			}
			// Each request gets its own id and a client copy that carries a NetworkListener;
			// newBuilder keeps the shared client's connection pool.
			final int requestId = NetworkListener.getNextRequestId();
			OkHttpClient okHttpClient = OkHttpManager.getInstance().getOkHttpClient(UnionGameSDK.getContext());
			okHttpClient.newBuilder().eventListenerFactory(NetworkListener.get(String.valueOf(requestId))).build().newCall(builder.build()).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
					uiCallback.setMessage(message);
					uiCallback.callback(-2, "");
					UnionRequest.uploadLogRequestTime(requestId, url);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String json = response.body().string();
						// The body is read before the status check, and a non-200 status yields a
						// message such as "HTTP 404".
						if (response.code() != 200) {
							throw new IOException("HTTP " + response.code());
						}
						uiCallback.callback(0,json);
					}catch (Throwable ex){
						uiCallback.setMessage(ex.getMessage());
						uiCallback.callback(-2, "");
					}
				}
			});
		}else{
			String message = "暂不支持非OkHttp类型网络请求";
			uiCallback.setMessage(message);
			uiCallback.callback(-2, "");
		}
	}
	

	/**
	 * Sends one POST for each trimmed, non-blank URL, each on a background thread, with no body,
	 * headers or callback, and ignores the results. For example "a, ,b" posts to "a" and "b".
	 */
	static void requestTestUrls(final String[] urls){
		int size = 0;
		if(urls != null && (size = urls.length) > 0){
			for(int i=0;i<size;i++){
				final String url = urls[i].trim();
				if(!TextUtils.isEmpty(url)){
					ThreadUtils.runOnSubThread(new Runnable() {
						@Override
						public void run() {
							UnionRequestV3.postHttpJSON(url, null, null, null);
						}
					});
				}
			}
		}
			
	}

	/**
	 * Reads role and account values from the intent extras, adds pageIndexKey only when it is
	 * non-empty and Authorization only for a known user, and passes the raw success data through.
	 * Failures become -2 with the server message.
	 */
	public static void getCustomerCenterData(final Context context, final UnionUserInfo userInfo, final Intent intent, final UnionCallback<String> callback){
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = StringUtils.generateUUID(8);

		JSONObject params = new JSONObject();
		try {
			params.put("areaCode", intent.getStringExtra("areaCode"));
			params.put("serverCode", intent.getStringExtra("serverCode"));
			params.put("serverName", intent.getStringExtra("serverName"));
			params.put("roleId", intent.getStringExtra("roleId"));
			params.put("roleName", intent.getStringExtra("roleName"));
			params.put("accountId", intent.getStringExtra("accountId"));
			params.put("accountSign", intent.getStringExtra("accountSign"));
			params.put("gameSign", intent.getStringExtra("gameSign"));
			String pageIndexKey = intent.getStringExtra("pageIndexKey");
			if(!TextUtils.isEmpty(pageIndexKey)){
				params.put("pageIndexKey", pageIndexKey);
			}
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel", UnionGameSDK.getSubChannel());
			params.put("unidid", mUnionDeviceId);
			params.put("dsid", mDsid);
			params.put("ts", timestamp);
			params.put("nonce", nonce);
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
		}
		Map<String, String> headers = new HashMap<String, String>();
		String language = getLanguage(context);
		headers.put("Language", language);
		if(userInfo != null) {
			headers.put("Authorization", "Basic " + userInfo.token);
		}
		postAsync(context, getV3DynamicUrl("customer/generate-login-data"), params, headers, new UnionCallback<String>() {
			@Override
			public void callback(int resultCode, String data) {
				String message = getMessage();
				if(resultCode == 0){
					try {
						callback.callback(0,data);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						message = context.getString(R.string.nd_union_error_common);
					}
				}
				callback.setMessage(message);
				callback.callback(-2, "");
			}
		});
	}

	/**
	 * Signs the same base fields without any login data; on success only the url field is passed
	 * on, or "" when it is absent.
	 */
	public static void getCustomerCenterDataWithoutLogin(final Context context, final UnionCallback<String> callback){
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = StringUtils.generateUUID(8);

		JSONObject params = new JSONObject();
		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel", UnionGameSDK.getSubChannel());
			params.put("unidid", mUnionDeviceId);
			params.put("dsid", mDsid);
			params.put("ts", timestamp);
			params.put("nonce", nonce);
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
		}
		Map<String, String> headers = new HashMap<String, String>();
		String language = getLanguage(context);
		headers.put("Language", language);
		postAsync(context, getV3DynamicUrl("customer/generate-not-login-data"), params, headers, new UnionCallback<String>() {
			@Override
			public void callback(int resultCode, String data) {
				String message = getMessage();
				if(resultCode == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						String url = jsonObject.optString("url");
						callback.callback(0,url);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						message = context.getString(R.string.nd_union_error_common);
					}
				}
				callback.setMessage(message);
				callback.callback(-2, "");
			}
		});
	}

	/**
	 * userInfo and roleInfo must be non-null, since userInfo.token is read outside the try. On
	 * success it returns a new signed JSON holding appId, channel, dsid and the server's
	 * accessCode as oneTimeToken, for example accessCode "c1" gives oneTimeToken "c1" plus a
	 * checksum.
	 */
	public static void getOneTimeToken(final Context context, String accountId, String accountSign, String gameSign, final UnionUserInfo userInfo, final UnionRoleInfo roleInfo, final UnionCallback<String> callback){
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

		JSONObject params = new JSONObject();
		try {
			params.put("appId", UnionGameSDK.getUniAppId());
			params.put("channel", UnionGameSDK.getSubChannel());
			params.put("unidid", mUnionDeviceId);
			params.put("dsid", mDsid);
			params.put("uid3", userInfo.accountId);
			params.put("accountId", accountId);
			params.put("accountSign", accountSign);
			params.put("gameSign", gameSign);
			params.put("areaCode", roleInfo.zoneId);
			params.put("roleId", roleInfo.roleId);
			params.put("serverCode", roleInfo.serverId);
			params.put("ts", timestamp);
			params.put("nonce", StringUtils.generateUUID(8));
			addCheckSum(params, mAccessSecret);
		} catch (Exception e) {
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + userInfo.token);
		String language = getLanguage(context);
		headers.put("Language", language);
		postAsync(context, getV3DynamicUrl("user/token/getcode"), params, headers, new UnionCallback<String>() {
			@Override
			public void callback(int resultCode, String data) {
				String message = getMessage();
				if(resultCode == 0){
					try {
						JSONObject jsonObject = new JSONObject(data);
						String tokenCode = jsonObject.optString("accessCode");
						JSONObject tokenJson = new JSONObject();
						tokenJson.put("appId", UnionGameSDK.getUniAppId());
						tokenJson.put("channel", UnionGameSDK.getSubChannel());
						tokenJson.put("dsid", mDsid);
						tokenJson.put("oneTimeToken", tokenCode);
						addCheckSum(tokenJson, mAccessSecret);
						callback.callback(0,tokenJson.toString());
						return;
					} catch (Exception e) {
						e.printStackTrace();
						message = context.getString(R.string.nd_union_error_common);
					}
				}
				callback.setMessage(message);
				callback.callback(-2, "");
			}
		});
	}

	/**
	 * Same as the four-argument postSync with no extra headers.
	 */
	public static void postSync(final String url, final JSONObject params, UnionCallback<String> callback){
		postSync(url, params, null, callback);
	}

	/**
	 * Sends a request off the UI thread, and every outcome passes through RefreshRetryCallback. If
	 * headers carry a Basic Authorization token, UnionTokenManager.checkToken runs first; when it
	 * returns a different token the header is replaced before postSync, and a failed check goes
	 * straight to the wrapper with that result. Without a token, postSync runs on a sub-thread.
	 */
	public static void postAsync(final Context context, final String url, final JSONObject params, final Map<String, String> headers, final UnionCallback<String> callback){
		final UnionCallback refreshRetryCallback = new RefreshRetryCallback(headers, context, url, params, callback);
		String token = null;
		if (headers != null) {
			if (headers.get("Authorization") == null) {
				token = null;
			} else {
				// For example "Basic abc" gives the token "abc".
				token = headers.get("Authorization").replace("Basic ", "");
			}
		}
		if(!TextUtils.isEmpty(token)){
			final String currentToken = token;
			UnionTokenManager.getInstance().checkToken(context, UnionGameSDK.getUserInfo(), token, new UnionCallback<String>() {
				@Override
				public void callback(int resultCode, String data) {
					if(resultCode == 0) {
						if(!TextUtils.isEmpty(data) && !TextUtils.equals(data, currentToken)){
							headers.remove("Authorization");
							headers.put("Authorization","Basic " + data);
						}
						// Called directly from checkToken's callback, without the runOnSubThread
						// hop used in the no-token branch.
						postSync(url, params, headers, refreshRetryCallback);
					}
					else if(refreshRetryCallback != null) {
						refreshRetryCallback.setResultCode(getResultCode());
						refreshRetryCallback.setMessage(getMessage());
						refreshRetryCallback.callback(resultCode,null);
					}
				}
			});
		} else {
			ThreadUtils.runOnSubThread(new Runnable() {
				@Override
				public void run() {
					UnionRequestV3.postSync(url, params, headers, refreshRetryCallback);
				}
			});
		}

	}
	
	/**
	 * Sends one POST and turns the server envelope (code, message, data) into a callback code: 1
	 * gives 0 with data or "{}", -7 stays -7, login-expired codes give -11, and anything else
	 * gives -2. The OkHttp branch is asynchronous; the HttpURLConnection branch blocks the calling
	 * thread. Results reach the caller on the UI thread through SyncResultCallback.
	 */
	public static void postSync(String url, JSONObject params, Map<String, String> headers, UnionCallback<String> callback){
		final UnionCallback rawCallback = new SyncResultCallback(callback);
		if(UnionRequest.isUserOKHttp()) {
			LogUtils.d("use okhttp");

			final int requestId= NetworkListener.getNextRequestId();
			OkHttpClient  okHttpClient = OkHttpManager.getInstance().getOkHttpClient(UnionGameSDK.getContext());
			okHttpClient = okHttpClient.newBuilder().eventListenerFactory(NetworkListener.get(String.valueOf(requestId))).build();

			// A null params sends an empty body.
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), params != null ? params.toString() : "");
			Request.Builder builder = new Request.Builder()
					.url(url).post(requestBody);
			if(UnionRequest.getMdShadow()) {
				builder.addHeader("x-md-shadow", "1");
			}
			// Caller headers are added after x-md-shadow and before the trans-id and region
			// headers.
			if(headers != null && headers.size() > 0){
				for(Iterator<String> itr = headers.keySet().iterator();itr.hasNext();){
					String key = itr.next();
					String value = headers.get(key);
					builder.addHeader(key, value);
				}
			}
			if(!TextUtils.isEmpty(SdkManager.getInstance().getLoginTransId())) {
				builder.addHeader("x-req-trans-id", SdkManager.getInstance().getLoginTransId());
			}
			if(!TextUtils.isEmpty(UnionRequestV3.xMaRegion)) {
				builder.addHeader("x-ma-region", UnionRequestV3.xMaRegion);
			}
			okHttpClient.newCall(builder.build()).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
					String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
					rawCallback.setMessage(message);
					rawCallback.callback(-2, "");
					UnionRequest.uploadLogRequestTime(requestId, url);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						// The body is parsed whatever the HTTP status; a body that is not JSON, or
						// that has no code field, leaves resultCode at 0 and ends as -2 with an
						// empty message.
						String json = response.body().string();
						String message = "";
						int resultCode = 0;
						JSONObject data = null;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							resultCode = jsonObject.optInt("code", 0);
							message = jsonObject.optString("message");
							data = jsonObject.optJSONObject("data");
						} catch (Exception e) {
						}
						rawCallback.setResultCode(resultCode);
						// For example {"code":1,"data":{"orderCode":"X"}} gives callback(0,
						// "{\"orderCode\":\"X\"}"), while {"code":4802,"message":"m"} sets result
						// code 4802 and gives callback(-2, "") with message "m".
						if (resultCode == V3_SUCCESS_CODE) {
							rawCallback.callback(0, data == null ? "{}" : data.toString());
						} else if (resultCode == V3_ORDER_LOCK_CODE) {
							rawCallback.setMessage(message);
							rawCallback.callback(V3_ORDER_LOCK_CODE, null);
						}else if (isLoginExpired(resultCode)){
							rawCallback.setMessage(message);
							rawCallback.callback(-11, null);
						} else {
							rawCallback.setMessage(message);
							rawCallback.callback(-2, "");
						}
					} catch (IOException e) {
						String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
						rawCallback.setMessage(message);
						rawCallback.callback(-2, "");
					}
					UnionRequest.uploadLogRequestTime(requestId, url);
				}
			});
		}else{
			HttpURLConnection connection = null;
			String result = "";
			long startTime = 0;
			long requestTime = 0;
			try {
				URL url1 = new URL(url);
				connection = (HttpURLConnection) url1.openConnection();
				// Waits up to 15 seconds to connect and 30 seconds to read.
				connection.setConnectTimeout(15000);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Accept-Charset", "utf-8");
				if(!TextUtils.isEmpty(SdkManager.getInstance().getLoginTransId())) {
					connection.setRequestProperty("x-req-trans-id", SdkManager.getInstance().getLoginTransId());
				}
				if(!TextUtils.isEmpty(UnionRequestV3.xMaRegion)) {
					connection.setRequestProperty("x-ma-region", UnionRequestV3.xMaRegion);
				}
				// setRequestProperty replaces existing values, so a caller header here overrides a
				// trans-id or region header of the same name, while x-md-shadow is set last.
				if(headers != null && headers.size() > 0){
					for(Iterator<String> itr = headers.keySet().iterator();itr.hasNext();){
						String key = itr.next();
						String value = headers.get(key);
						connection.setRequestProperty(key, value);
					}
				}
				if(UnionRequest.getMdShadow()) {
					connection.setRequestProperty("x-md-shadow", "1");
				}
				startTime = System.currentTimeMillis();
				connection.setReadTimeout(30000);
				if(params != null){
					OutputStream os = connection.getOutputStream();
					os.write(params.toString().getBytes());
					os.close();
				}
				// requestTime covers writing the body and waiting for the status, not reading the
				// body.
				int responseCode = connection.getResponseCode();
				requestTime = System.currentTimeMillis() - startTime;
				if (responseCode == 200) {
					result = DataUtils.parseResponse(connection.getInputStream());
					JSONObject jsonObject = null;
					String message = "";
					int resultCode = 0;
					JSONObject data = null;
					try {
						jsonObject = new JSONObject(result);
						resultCode = jsonObject.optInt("code", 0);
						message = jsonObject.optString("message");
						data = jsonObject.optJSONObject("data");
					} catch (Exception e) {
					}
					rawCallback.setResultCode(resultCode);
					if (resultCode == V3_SUCCESS_CODE) {
						rawCallback.callback(0, data == null ? "{}" : data.toString());
					} else if (resultCode == V3_ORDER_LOCK_CODE) {
						rawCallback.setMessage(message);
						rawCallback.callback(V3_ORDER_LOCK_CODE, null);
					}else if (isLoginExpired(resultCode)){
						rawCallback.setMessage(message);
						rawCallback.callback(-11, null);
					} else {
						rawCallback.setMessage(message);
						rawCallback.callback(-2, "");
					}
				} else {
					String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
					rawCallback.setMessage(message);
					rawCallback.callback(-2, "");
				}
			} catch (IOException e) {
				// Zero when the failure happened before startTime was taken.
				requestTime = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
				e.printStackTrace();
				String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
				rawCallback.setMessage(message);
				rawCallback.callback(-2, "");
			} finally {
				if(connection != null){
					connection.disconnect();
				}
			}
			final long time = requestTime;
			// The timing is logged on the UI thread after the result has been queued.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnalyHelper.logRequestTime(SdkManager.getInstance().getContext(), url, time);		
				}
			});
			
		}
		
	}

	/**
	 * These are the codes postSync maps to -11; 4802 is not among them, and RefreshRetryCallback
	 * handles it as a token refresh.
	 */
	public static boolean isLoginExpired(int resultCode){
		return 4801 == resultCode || 4803 == resultCode
				|| 4812 == resultCode;
	}
	
	
	/**
	 * Sets productGear from the response's productId only when the response carries a checksum
	 * that matches with the flag false; otherwise orderInfo is unchanged. For example a valid
	 * response with productId "p1" sets productGear to "p1".
	 */
	private static void onGetOrderExtra(JSONObject jsonObject, UnionOrderInfo orderInfo){
		String checkSum = jsonObject.optString("checksum");
		if(TextUtils.isEmpty(checkSum)){
			LogUtils.d("onGetOrderExtra： checksum is null,return");
			return;
		}
		jsonObject.remove("checksum");
		String clientCheckSum = Md5Utils.getMD5(SortUtils.getParamsAsciiAsc(jsonObject, false) + "&key=" + mAccessSecret);
		
		if(!TextUtils.equals(checkSum,clientCheckSum)){
			return;
		}
		String productId = jsonObject.optString("productId");
		if(!TextUtils.isEmpty(productId)){
			orderInfo.productGear = productId;
			LogUtils.d("使用服务端下发的的productGear");
		}

	}
	
	/**
	 * Shows a one-button alert with the given message. After confirmation it calls the callback
	 * with the stored code and data, then sends a NOTIFY_LOGOUT action through extraAction. On the
	 * BaseSDK.ND_PLATFORM platform the alert goes through sendMessage, and only a 0 reply
	 * continues.
	 */
	static void showLogoutDialog(final Context context, String message,final UnionCallback<String> callback,
			final int _resultCode,final String _data){
		String title = context.getString(R.string.nd_union_alert_default_confirm_tip);
		if(String.valueOf(BaseSDK.ND_PLATFORM).equals(UnionGameSDK.getPlatformId())) {
			Bundle params = new Bundle();
			params.putString("title", "");
			params.putString("content", message);
			params.putString("confirmText", title);
			UnionGameSDK.sendMessage(context, "show_alert_dialog", params, new UnionCallback<String>() {
				@Override
				public void callback(int resultCode, String data) {
					if (resultCode == 0) {
						if (callback != null) {
							callback.callback(_resultCode,_data);
						}
						Intent intent = new Intent();
						intent.setAction("NOTIFY_LOGOUT");
						UnionGameSDK.extraAction(context, intent, null);
					}
				}
			});
		}else {
			new AlertDialog(context, "", message, title, new AlertCallback() {
				
				@Override
				public void confirm() {
					if(callback != null){
						callback.callback(_resultCode,_data);
					}
					
					Intent intent = new Intent();
					intent.setAction("NOTIFY_LOGOUT");
					UnionGameSDK.extraAction(context, intent, null);
				}
				
				@Override
				public boolean closable() {
					return true;
				}
			}).show();
	 }
   }

   /**
    * Requests customer/file-provider for the current user, adding Authorization only when a user
    * is logged in, and passes the raw success data on; failures become -2 with the server message.
    */
   public static void getOSSToken(final Context context, UnionCallback<String> callback){

	   String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
	   String nonce = StringUtils.generateUUID(8);

	   JSONObject params = new JSONObject();
	   UnionUserInfo userInfo = UnionGameSDK.getUserInfo();
	   try {
		   params.put("appId", UnionGameSDK.getUniAppId());
		   params.put("channel", UnionGameSDK.getSubChannel());
		   params.put("ts", timestamp);
		   params.put("dsid", mDsid);
		   params.put("unidid", mUnionDeviceId);
		   params.put("nonce", nonce);
		   addCheckSum(params, mAccessSecret);
	   } catch (Exception e) {
	   }
	   Map<String, String> headers = new HashMap<String, String>();
	   String language = getLanguage(context);
	   headers.put("Language", language);
	   if(userInfo != null) {
		   headers.put("Authorization", "Basic " + userInfo.token);
	   }
	   postAsync(context, getV3DynamicUrl("customer/file-provider"), params, headers, new UnionCallback<String>() {
		   @Override
		   public void callback(int resultCode, String data) {
			   String message = getMessage();
			   if(resultCode == 0){
				   try {
					   callback.callback(0,data);
					   return;
				   } catch (Exception e) {
					   e.printStackTrace();
					   message = context.getString(R.string.nd_union_error_common);
				   }
			   }
			   callback.setMessage(message);
			   callback.callback(-2, "");
		   }
	   });
   }
	
	/**
	 * POSTs JSON and returns the raw body with 0, without reading any code field, or -2 with the
	 * network-error text for a non-200 status or an I/O error. Results go through
	 * HttpJsonResultCallback to the UI thread, and the callback may be null. Unlike postSync, it
	 * sends no x-ma-region header.
	 */
	public static void postHttpJSON(String url, JSONObject params, Map<String, String> headers, UnionCallback<String> callback) {
		final UnionCallback callbackWrapper = new HttpJsonResultCallback(callback);
		if(UnionRequest.isUserOKHttp()) {
			LogUtils.d("use okhttp");
			final int requestId= NetworkListener.getNextRequestId();
			OkHttpClient  okHttpClient = OkHttpManager.getInstance().getOkHttpClient(UnionGameSDK.getContext());
			okHttpClient = okHttpClient.newBuilder().eventListenerFactory(NetworkListener.get(String.valueOf(requestId))).build();
			
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), params != null ? params.toString() : "");
			Request.Builder builder = new Request.Builder()
					.url(url).post(requestBody);
			if(UnionRequest.getMdShadow()) {
				builder.addHeader("x-md-shadow", "1");
			}
			if(headers != null && headers.size() > 0){
				for(Iterator<String> itr = headers.keySet().iterator();itr.hasNext();){
					String key = itr.next();
					String value = headers.get(key);
					builder.addHeader(key, value);
				}
			}
			if(!TextUtils.isEmpty(SdkManager.getInstance().getLoginTransId())) {
				builder.addHeader("x-req-trans-id", SdkManager.getInstance().getLoginTransId());
			}
			okHttpClient.newCall(builder.build()).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
					String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
					callbackWrapper.setMessage(message);
					callbackWrapper.callback(-2, "");
					UnionRequest.uploadLogRequestTime(requestId, url);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String json = response.body().string();
						if (response.code() != 200) {
							throw new IOException("HTTP " + response.code());
						}
						callbackWrapper.callback(0, json);
					} catch (IOException e) {
						String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
						callbackWrapper.setMessage(message);
						callbackWrapper.callback(-2, "");
					}
					UnionRequest.uploadLogRequestTime(requestId, url);
				}
			});
		}else{
			HttpURLConnection connection = null;
			String result = "";
			long requestTime = 0;
			
			try {
				// Timing starts before the connection is opened and stops in finally, so it
				// includes reading the body.
				requestTime = System.currentTimeMillis();
				URL url1 = new URL(url);
				connection = (HttpURLConnection) url1.openConnection();
				connection.setConnectTimeout(15000);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Accept-Charset", "utf-8");
				if(!TextUtils.isEmpty(SdkManager.getInstance().getLoginTransId())) {
					connection.setRequestProperty("x-req-trans-id", SdkManager.getInstance().getLoginTransId());
				}
				if(headers != null && headers.size() > 0){
					for(Iterator<String> itr = headers.keySet().iterator();itr.hasNext();){
						String key = itr.next();
						String value = headers.get(key);
						connection.setRequestProperty(key, value);
					}
				}
				if(UnionRequest.getMdShadow()) {
					connection.setRequestProperty("x-md-shadow", "1");
				}
				connection.setReadTimeout(30000); 
				if(params != null){
					OutputStream os = connection.getOutputStream();
					os.write(params.toString().getBytes());
					os.close();
				}
				int responseCode = connection.getResponseCode();
				
				if (responseCode == 200) {
					result = DataUtils.parseResponse(connection.getInputStream());
					callbackWrapper.callback(0, result);
				} else {
					String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
					callbackWrapper.setMessage(message);
					callbackWrapper.callback(-2, "");
				}
			} catch (IOException e) {
				e.printStackTrace();
				String message = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
				callbackWrapper.setMessage(message);
				callbackWrapper.callback(-2, "");
			} finally{
				requestTime = System.currentTimeMillis() - requestTime;
				if(connection != null){
					connection.disconnect();
				}
			}
			
			final long time = requestTime;
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnalyHelper.logRequestTime(SdkManager.getInstance().getContext(), url, time);	
					
				}
			});
			
		}
	}
	
	/**
	 * Runs postSync on a sub-thread without headers and without RefreshRetryCallback, so there is
	 * no token check, no 4802 refresh and no logout dialog.
	 */
	public static void postAsync(final String url, final JSONObject params, final UnionCallback<String> callback){
		ThreadUtils.runOnSubThread(new Runnable() {					
			@Override
			public void run() {
				UnionRequestV3.postSync(url, params, callback);
			}
		});
	}

	/**
	 * Only starts the request on a sub-thread; OkHttp then completes it on its own threads.
	 */
	public static void getAsync(String url, final Map<String, String> headers, final UnionCallback<String> callback){
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				getSync(url,headers,callback);
			}
		});
	}
	
	/**
	 * Runs postHttpJSON on a sub-thread, so its HttpURLConnection branch does not block the
	 * caller.
	 */
	public static void postJSON(final String url, final JSONObject params, final Map<String, String> headers,  final UnionCallback<String> callback) {
		ThreadUtils.runOnSubThread(new Runnable() {					
			@Override
			public void run() {
				postHttpJSON(url, params, headers, callback);
			}
		});
	}
	
	
	/**
	 * If userInfo.token is already a JSON object with uid and either token or accessToken, it is
	 * sent as is. Otherwise it is wrapped, so token "abc" becomes an object with uid set to
	 * accountId, appId, channelId and token "abc".
	 */
	private static String getToken3(UnionUserInfo userInfo){
		JSONObject tokenObj = null;
		try {
			tokenObj = new JSONObject(userInfo.token);
		} catch (Exception e) {
		}

		if(tokenObj != null && tokenObj.has("uid") && (tokenObj.has("token") || tokenObj.has("accessToken"))){
			return tokenObj.toString();
		}else{
			JSONObject loginInfo = new JSONObject();
			try {
				loginInfo.put("uid", userInfo.accountId);
				loginInfo.put("appId", UnionGameSDK.getAppId());
				loginInfo.put("channelId", UnionGameSDK.getSubChannel());
				loginInfo.put("token", userInfo.token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loginInfo.toString();
		}
	}
	
	/**
	 * Turns a Locale into the language code sent in headers: "in" becomes "id", "tl" becomes
	 * "fil", and Chinese for TW, HK or MO becomes "zh-Hant". Any other language is returned as is,
	 * so zh_CN gives "zh". A null locale or an empty language gives "".
	 */
	private static String getLanguageStr(Locale locale){
		if(locale == null || TextUtils.isEmpty(locale.getLanguage())){
			return "";
		}
		
		String language = locale.getLanguage();
		//印尼
		if(TextUtils.equals(language,"in")){
			return "id";
		}
		//菲律宾
		if(TextUtils.equals(language,"tl")){
			return "fil";
		}
		//中文
		if(TextUtils.equals(language,"zh")){
			if(TextUtils.equals("TW",locale.getCountry()) || TextUtils.equals("HK",locale.getCountry()) || TextUtils.equals("MO",locale.getCountry())) {
				return "zh-Hant";
			}
		}
		
		return language;
	}
	
	/**
	 * Uses the language selected in the SDK, which can differ from the system locale that
	 * getSystemLanguage reads.
	 */
	private static String getLanguage(Context context) {
		Locale locale = UnionLanguageManager.getInstance().getNdLanguage(context);
		String result = getLanguageStr(locale);
		return result;
	}
	
	private static String getSystemLanguage(Context context) {
		String language = "";
		Locale locale = ExtraActionManager.getSysLocale();
		language = getLanguageStr(locale);
		return language;
	}
	
	/**
	 * 获取联运SDk生成的唯一ID
	 * @return
	 */
	public static String getUnionDeviceId() {
		return mUnionDeviceId;
	}
	
	/**
	 * 获取临时Gm服务端生成的session
	 * @return
	 */
	public static String getUniSessionId() {
		return mDsid;
	}
	
	/**
	 * For example host "H", sub-channel "c", app id "7" and uri "init" give "H/v3/c/app/7/init".
	 */
	public static String getV3DynamicUrl(String uri){
		return UnionRequest.getApiHostV3() + "/v3/" + UnionGameSDK.getSubChannel() + "/app/"
				+ UnionGameSDK.getUniAppId() + "/" + uri;
	}
	
	/**
	 * Same layout as getV3DynamicUrl, but on the pay host.
	 */
	public static String getV3PayDynamicUrl(String uri){
		return UnionRequest.getPayApiHostV3() + "/v3/" + UnionGameSDK.getSubChannel() + "/app/"
				+ UnionGameSDK.getUniAppId() + "/" + uri;
	}
	
	/**
	 * 获取deviceIdentifier
	 * @return deviceIdentifier
	 */
	public static String getDeviceIdentifier() {
		return deviceIdentifier;
	}
	
	/**
	 * 获取联运服务端 accessSecret
	 * @return accessSecret
	 */
	public static String getAccessSecret(){
		return mAccessSecret;
	}

	/**
	 * Does nothing while either the handler or the task is null.
	 */
	public static void stopRefreshToken(){
		if(mHandler != null && refreshTokenTask != null){
			mHandler.removeCallbacks(refreshTokenTask);
		}
	}
}
