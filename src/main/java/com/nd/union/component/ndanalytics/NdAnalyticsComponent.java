/*
 * Routes analytics requests, each named by a string and carrying its arguments in a Bundle, to
 * static NdAnalytics calls. init builds an AnalyConfig from the ChannelConfig.json asset and from
 * Bundle values, then hands it to NdAnalytics.init. Most event handlers build their extra data
 * through getExtra, which fills in role fields cached in mRoleJson. Enter-game, create-role and
 * upgrade-role standard events set that cache, and sdk_logout clears it, so the order of these
 * calls decides which role fields later events carry. Emulator checks run on a worker thread and
 * report back on the UI thread.
 */
package com.nd.union.component.ndanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.sdk.NdAnalytics;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.config.PostPolicy;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.tool.share.utils.FileUtils;
import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;
import com.nd.union.util.LogUtils;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NdAnalyticsComponent implements IComponent {

	private static final String CHANNEL_CONFIG_FILE = "ChannelConfig.json";

	/**
	 * Role data parsed from the extra of the last enter-game, create-role or upgrade-role standard
	 * event. It is null before any of those, after sdk_logout, or when that extra was not a JSON
	 * object. getRoleExtra reads it to fill in missing role fields.
	 */
	private JSONObject mRoleJson;

	/**
	 * Dispatches on the method name; an unrecognised name does nothing, and every name returns
	 * false. Only onEvent and checkEmulator use the callback, and for checkEmulator it is cast
	 * unchecked to a Boolean callback. Callers must use the key "onStandarEvent" exactly as
	 * spelled to reach onStandardEvent.
	 */
	@Override
	public <T> boolean sendMessage(Context ctx, String method, Bundle params, UnionCallback<T> callback) {
		switch (method) {
			case "initNdAnalytics":
				init(ctx, params);
				break;
			case "onLogin":
				onLogin(ctx, params);
				break;
			case "onRegister":
				onRegister(ctx, params);
				break;
			case "onPageViewStart":
				onPageViewStart(ctx, params);
				break;
			case "onPageViewEnd":
				onPageViewEnd(ctx, params);
				break;
			case "onPurchase":
				onPurchase(ctx, params);
				break;
			case "onEvent":
				onEvent(ctx, params, callback);
				break;
			case "onException":
				onException(ctx, params);
				break;
			case "checkEmulator":
				checkEmulator(ctx, (UnionCallback<Boolean>) callback);
				break;
			case "startHeart":
				startHeart(ctx);
				break;
			case "stopHeart":
				stopHeart(ctx);
				break;
			case "onStandarEvent":
				onStandardEvent(ctx, params);
				break;
			case "onLogEvent":
				onLogEvent(ctx, params);
				break;
		}
		return false;
	}

	/**
	 * Asset values override the local defaults below. If the asset cannot be read or parsed, every
	 * value keeps its default and the policy falls back to INTERVAL.
	 */
	private void init(Context ctx, Bundle params) {
		AnalyConfig config = new AnalyConfig();

		String policy = "";
		String ndAnalyApiDomain = "";
		boolean ndAnalyAliYun = false;
		String ndAnalyApiVersion = "";
		int ndAnalyTimeInterval = 0;
		int ndAnalyUploadEventSize = 0;
		int ndAnalyMaxOfTriggerUpload = 0;
		int ndAnalyWaitTimeInBatch = 0;
		// Mac and client-IP upload default to 1 and, unlike the other numbers, are set on the
		// config even when zero or negative.
		int ndAnalyUploadMac = 1;
		int ndAnalyUploadClientIp = 1;
		try {
			String configContent = FileUtils.readAssets(ctx, CHANNEL_CONFIG_FILE);
			JSONObject jo = new JSONObject(configContent);
			policy = jo.optString("ndAnalyPolicy", "");
			ndAnalyApiDomain = jo.optString("ndAnalyApiDomain", "");
			ndAnalyAliYun = jo.optBoolean("ndAnalyAliYun", false);
			ndAnalyApiVersion = jo.optString("ndAnalyApiVersion", "");
			ndAnalyTimeInterval = jo.optInt("ndAnalyTimeInterval", 0);
			ndAnalyUploadEventSize = jo.optInt("ndAnalyUploadEventSize", 0);
			ndAnalyMaxOfTriggerUpload = jo.optInt("ndAnalyMaxOfTriggerUpload", 0);
			ndAnalyWaitTimeInBatch = jo.optInt("ndAnalyWaitTimeInBatch", 0);
			ndAnalyUploadMac = jo.optInt("ndAnalyUploadMac", 1);
			ndAnalyUploadClientIp = jo.optInt("ndAnalyUploadClientIp", 1);
			Log.d("NdAnalyticsComponent", "ndAnalyPolicy=" + policy + ",ndAnalyApiDomain=" + ndAnalyApiDomain);
			// The policy name is first mapped to a number. An unknown or empty name leaves -1,
			// which the second switch sends to INTERVAL along with 3. Example: "Resume" gives 2
			// and PostPolicy.RESUME, but "resume" gives INTERVAL because the match is
			// case-sensitive.
			int ndpolicy = -1;
			switch (policy) {
				case "Default":
					ndpolicy = 0;
					break;
				case "Immediately":
					ndpolicy = 1;
					break;
				case "Resume":
					ndpolicy = 2;
					break;
				case "Interval":
					ndpolicy = 3;
					break;
			}
			switch (ndpolicy) {
				case 0:
					config.setPolicy(PostPolicy.DEFAULT);
					break;
				case 1:
					config.setPolicy(PostPolicy.IMMEDIATELY);
					break;
				case 2:
					config.setPolicy(PostPolicy.RESUME);
					break;
				case 3:
				default:
					config.setPolicy(PostPolicy.INTERVAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			config.setPolicy(PostPolicy.INTERVAL);
		}
		Log.d("NdAnalyticsComponent", "policy=" + config.getPolicy());

		// debug wins over overseas, so with both true the env is 2. A missing key reads as false,
		// which makes 0 the default env.
		if (params.getBoolean("debug")) {
			config.setEnv(2);
		} else if (params.getBoolean("overseas")) {
			config.setEnv(1);
		} else {
			config.setEnv(0);
		}
		config.setExternalSdkVersion(params.getString("sdkVersion"));
		String ndAnaAppId = params.getString("ndAnaAppId", "");
		String ndAnaAppKey = params.getString("ndAnaAppKey", "");
		String ndAnaChannel = params.getString("ndAnaChannel", "");
		String ndAnaAdChannel = params.getString("ndAnaAdChannel", "");
		// The app key is masked in the log, showing *** only when it is set.
		LogUtils.d("ndAppAppId:" + ndAnaAppId + ";ndAnaAppKey:" + (TextUtils.isEmpty(ndAnaAppKey) ? "" : "***"));
		LogUtils.d("ndAnaChannel:" + ndAnaChannel + ";ndAnaAdChannel:" + ndAnaAdChannel);
		// Empty Bundle values are skipped, so the config keeps whatever it already holds for those
		// fields.
		if (!TextUtils.isEmpty(ndAnaAppId)) {
			config.setAppId(ndAnaAppId);
		}
		if (!TextUtils.isEmpty(ndAnaAppKey)) {
			config.setAppKey(ndAnaAppKey);
		}
		if (!TextUtils.isEmpty(ndAnaChannel)) {
			config.setChannel(ndAnaChannel);
		}
		if (!TextUtils.isEmpty(ndAnaAdChannel)) {
			config.setAdChannel(ndAnaAdChannel);
		}
		if (!TextUtils.isEmpty(ndAnalyApiDomain)) {
			config.setApiDomain(ndAnalyApiDomain);
		}
		if (ndAnalyAliYun) {
			config.setAliYun(1);
		}
		if (!TextUtils.isEmpty(ndAnalyApiVersion)) {
			config.setApiVersion(ndAnalyApiVersion);
		}
		// Numeric settings are applied only when positive; zero, the value when the key is absent,
		// leaves the config untouched.
		if (ndAnalyTimeInterval > 0) {
			Log.d("NdAnalyticsComponent", "timeInterval=" + ndAnalyTimeInterval);
			config.setTimeInterval(ndAnalyTimeInterval);
		}
		if (ndAnalyUploadEventSize > 0) {
			Log.d("NdAnalyticsComponent", "uploadEventSize=" + ndAnalyUploadEventSize);
			config.setUploadEventSize(ndAnalyUploadEventSize);
		}
		if (ndAnalyMaxOfTriggerUpload > 0) {
			Log.d("NdAnalyticsComponent", "maxOfTriggerUpload=" + ndAnalyMaxOfTriggerUpload);
			config.setMaxOfTriggerUpload(ndAnalyMaxOfTriggerUpload);
		}
		if (ndAnalyWaitTimeInBatch > 0) {
			Log.d("NdAnalyticsComponent", "waitTimeInBatch=" + ndAnalyWaitTimeInBatch);
			config.setWaitTimeInBatch(ndAnalyWaitTimeInBatch);
		}
		Log.d("NdAnalyticsComponent", "uploadMac=" + ndAnalyUploadMac);
		config.setUploadMac(ndAnalyUploadMac);
		Log.d("NdAnalyticsComponent", "uploadClientIp=" + ndAnalyUploadClientIp);
		config.setUploadClientIp(ndAnalyUploadClientIp);
		// Because this tests containsKey, an extra key mapped to null is still passed through as
		// null.
		if (params.containsKey("extra")) {
			config.setExtra(params.getString("extra"));
		}
		NdAnalytics.init(ctx, config);
	}

	/**
	 * Unlike most events, the login extra holds only source and bypasses getExtra, so no role or
	 * user fields are added. A missing source is written as the string "null" by String.valueOf.
	 */
	private void onLogin(Context ctx, Bundle params) {
		String userId = params.getString("userId");
		String category = params.getString("category");
		String source = params.getString("source");
		JSONObject extraJson = new JSONObject();
		try {
			extraJson.put("source", String.valueOf(source));
		} catch (JSONException ignored) {
		}
		String extra = extraJson.toString();
		NdAnalytics.loginEvent(ctx, userId, category, extra);
	}

	/**
	 * One map feeds two events. registerEvent gets only source; userId is then added, so the
	 * channel_register custom event gets both source and userId. Null values are left out of the
	 * map rather than written.
	 */
	private void onRegister(Context ctx, Bundle params) {
		String source = params.getString("source");
		String userId = params.getString("userId");
		String category = params.getString("category");
		Map<String, Object> playerInfo = new HashMap<>();
		if (source != null) {
			playerInfo.put("source", source);
		}
		NdAnalytics.registerEvent(ctx, userId, 0, category, new JSONObject(playerInfo).toString());
		if (userId != null) {
			playerInfo.put("userId", userId);
		}
		NdAnalytics.customiseEvent(ctx, "channel_register", "渠道注册", new JSONObject(playerInfo).toString(), category);
	}

	private void onPageViewStart(Context ctx, Bundle params) {
		String url = params.getString("page");
		String category = params.getString("category");
		String extra = getExtra(params);
		NdAnalytics.pageViewStart(ctx, url, category, extra);
	}

	private void onPageViewEnd(Context ctx, Bundle params) {
		String url = params.getString("page");
		String category = params.getString("category");
		String extra = getExtra(params);
		NdAnalytics.pageViewEnd(ctx, url, category, extra);
	}

	private void onPurchase(Context ctx, Bundle params) {
		String orderId = params.getString("orderId");
		String userId = params.getString("userId");
		String amount = params.getString("amount");
		String purchaseType = params.getString("purchaseType");
		String category = params.getString("category");
		String extra = getExtra(params);
		NdAnalytics.purchaseEvent(ctx, orderId, userId, amount, purchaseType, category, extra);
	}

	/**
	 * The callback gets code 0 and null data as soon as customiseEvent returns, whatever that call
	 * did.
	 */
	private <T> void onEvent(Context ctx, Bundle params, UnionCallback<T> callback) {
		String category = params.getString("category");
		String eventCode = params.getString("eventCode");
		String eventName = params.getString("eventName");
		boolean isImmediately = params.getBoolean("immediately", false);
		LogUtils.d("NdAnalyticsComponent onEvent->eventCode=" + eventCode);
		NdAnalytics.customiseEvent(ctx, eventCode, eventName, getExtra(params), category, isImmediately);
		if (callback != null) {
			callback.callback(0, null);
		}
	}

	/**
	 * The error string is wrapped in a new Exception, so the stack trace it carries is this
	 * method's rather than the caller's.
	 */
	private void onException(Context ctx, Bundle params) {
		String message = params.getString("error");
		String category = params.getString("category");
		NdAnalytics.exceptionEvent(ctx, new Exception(message), 2, category, getExtra(params));
	}

	/**
	 * Builds the extra JSON sent with most events. The caller's extra, with cached role fields
	 * filled in by getRoleExtra, is parsed as a JSON object. If that fails, as with null or
	 * non-object text, the text is wrapped under the key "extra". Non-empty userId and userName
	 * then overwrite same-named keys. Example: extra "abc" with no role cache and userId "7"
	 * yields {"extra":"abc","userId":"7"}; a null extra yields just {"userId":"7"}.
	 */
	private String getExtra(Bundle params) {
		String extra = params.getString("extra");
		String userId = params.getString("userId");
		String userName = params.getString("userName");
		JSONObject joExtra;
		try {
			joExtra = new JSONObject(getRoleExtra(extra));
		} catch (Exception parseError) {
			joExtra = new JSONObject();
			try {
				joExtra.put("extra", getRoleExtra(extra));
			} catch (Exception putError) {
				putError.printStackTrace();
			}
		}

		try {
			if (!TextUtils.isEmpty(userId)) {
				joExtra.put("userId", userId);
			}
			if (!TextUtils.isEmpty(userName)) {
				joExtra.put("userName", userName);
			}
		} catch (JSONException ignored) {
		}

		return joExtra.toString();
	}

	/**
	 * Replaces the cache with the whole extra object. A missing or non-JSON extra clears the cache
	 * rather than keeping the previous role.
	 */
	private void buildRoleJson(Bundle params) {
		try {
			this.mRoleJson = new JSONObject(params.getString("extra"));
		} catch (Exception e) {
			this.mRoleJson = null;
		}

	}


	/**
	 * With no cache, the text is returned unchanged. Otherwise extra is parsed, or an empty object
	 * is used if it is not a JSON object, and each of the eight role and server fields the caller
	 * left out is copied from the cache. A key already in extra wins, even when its value is JSON
	 * null. A field absent from the cache is not added, because opt returns null and put with null
	 * removes the key. Example: cache {"roleId":1,"roleName":"A"} with extra {"roleId":2} gives
	 * {"roleId":2,"roleName":"A"}.
	 */
	private String getRoleExtra(String extra) {
		if (mRoleJson == null) {
			return extra;
		}

		JSONObject joExtra;
		try {
			joExtra = new JSONObject(extra);
		} catch (Exception e) {
			joExtra = new JSONObject();
		}

		try {
			if (!joExtra.has("roleId")) {
				joExtra.put("roleId", mRoleJson.opt("roleId"));
			}

			if (!joExtra.has("roleName")) {
				joExtra.put("roleName", mRoleJson.opt("roleName"));
			}

			if (!joExtra.has("roleLevel")) {
				joExtra.put("roleLevel", mRoleJson.opt("roleLevel"));
			}

			if (!joExtra.has("serverId")) {
				joExtra.put("serverId", mRoleJson.opt("serverId"));
			}

			if (!joExtra.has("serverName")) {
				joExtra.put("serverName", mRoleJson.opt("serverName"));
			}

			if (!joExtra.has("zoneId")) {
				joExtra.put("zoneId", mRoleJson.opt("zoneId"));
			}

			if (!joExtra.has("zoneName")) {
				joExtra.put("zoneName", mRoleJson.opt("zoneName"));
			}

			if (!joExtra.has("roleVipLevel")) {
				joExtra.put("roleVipLevel", mRoleJson.opt("roleVipLevel"));
			}
		} catch (Exception ignored) {
		}

		return joExtra.toString();
	}

	/**
	 * 检测是否使用模拟器
	 *
	 * @param ctx      上下文
	 * @param callback 检测结果回调
	 */
	private void checkEmulator(final Context ctx, final UnionCallback<Boolean> callback) {
		// Detection runs off the UI thread and the result is posted back to the UI thread. With a
		// null callback the check still runs, but its result is dropped.
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				final boolean isEmulator = EmulatorDetectUtil.isEmulator(ctx);
				if (callback != null) {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.callback(0, isEmulator);
						}
					});
				}
			}
		});
	}

	private void startHeart(Context ctx){
		Log.d("NdAnalyticsComponent", "startHeart");
		NdAnalytics.startHeart(ctx);
	}

	private void stopHeart(Context ctx){
		Log.d("NdAnalyticsComponent", "stopHeart");
		NdAnalytics.stopHeart(ctx);
	}

	/**
	 * Order matters here. The role cache is rebuilt before getExtra, so enter-game, create-role
	 * and upgrade-role events carry their own role fields. It is cleared only after sending, so
	 * the sdk_logout event still carries the last role. A missing extraSid is sent as an empty
	 * string.
	 */
	private void onStandardEvent(Context ctx, Bundle params){
		String category = params.getString("category");
		String eventCode = params.getString("eventCode");
		String eventName = params.getString("eventName");
		String extraSid = params.getString("extraSid","");
		boolean isImmediately = params.getBoolean("immediately", false);
		Log.d("NdAnalyticsComponent", "onStandardEvent->eventCode=" + eventCode);
		if ("sdk_enter_game".equals(eventCode) || "sdk_upgrade_role".equals(eventCode) || "sdk_create_role".equals(eventCode)) {
			this.buildRoleJson(params);
		}

		NdAnalytics.standardEvent(ctx, eventCode, eventName, extraSid, getExtra(params), category, isImmediately);
		if ("sdk_logout".equals(eventCode)) {
			mRoleJson = null;
		}
	}

	/**
	 * Takes the same arguments as onStandardEvent but never changes the role cache; it still reads
	 * the cache through getExtra.
	 */
	private void onLogEvent(Context ctx, Bundle params){
		String category = params.getString("category");
		String eventCode = params.getString("eventCode");
		String eventName = params.getString("eventName");
		String extraSid = params.getString("extraSid","");
		boolean isImmediately = params.getBoolean("immediately", false);
		Log.d("NdAnalyticsComponent", "onLogEvent->eventCode=" + eventCode);

		NdAnalytics.logEvent(ctx, eventCode, eventName, extraSid, getExtra(params), category, isImmediately);
	}
}
