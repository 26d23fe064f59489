/*
 * Sends the SDK's server calls for order creation, one-time code retrieval, device-token
 * registration and union-token verification. Each call builds a parameter map, encrypts its JSON
 * form into one form field and hands it to postAsync, which serializes the form and runs postSync
 * on a worker thread. postSync sends the request over OkHttp or HttpURLConnection and reports on
 * the UI thread: SUCCESS with the raw body for HTTP 200, otherwise COMMON_FAILED with an empty
 * string. Each caller's callback then parses that body and maps the server result to a
 * UnionStateCode. initDeviceToken caches the returned dsid in static state that requestUnionToken
 * sends later.
 */
package com.nd.union.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nd.net.stetho.NetworkListener;
import com.nd.net.utils.OkHttpManager;
import com.nd.union.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionStateCode;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.DataUtils;
import com.nd.union.util.DesHelper;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.LogUtils;
import com.nd.device.Md5Utils;
import com.nd.union.util.RSAHelper;
import com.game.ndsupersdk.StringUtils;
import com.nd.paysdk.utils.ThreadUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UnionRequestV1 {

    /**
     * Relative paths appended to UnionRequest.getApiHost(): this one by getOneTimeToken, the next
     * by requestUnionToken.
     */
    private static final String GET_ONETIME_TOKEN = "/Oauth/GetCode.html";
    private static final String GET_UNION_TOKEN_URL = "/Token/Verify.html";


    /**
     * Appended to UnionRequest.getNewApiHost() rather than getApiHost(), unlike the two paths
     * above.
     */
    private static final String INIT_DEVICE_TOKEN_URL = "/jsdk/unisdk/init";

    // initDeviceToken 返回的 dsid
    private static String mUniSessionId = "";

    /**
     * Posts to domain exactly as given, so it must be the full order URL. context, payInfo and
     * payDataExtJson are dereferenced and must be non-null. userInfo may be null, in which case
     * thirdAccountId is left out.
     */
    public static void createOrder(final Context context, String domain, String appId, int platformId,
                                   final UnionPayInfo payInfo, final UnionUserInfo userInfo,
                                   JSONObject payDataExtJson, String platformSdkver,
                                   final UnionCallback<UnionOrderInfo> callback) {


        // osType is a fixed "2", the same value initDeviceToken sends.
        Map<String, String> params = new HashMap<>();
        params.put("osType", "2");
        params.put("appId", appId);
        params.put("platformId", String.valueOf(platformId));
        if (userInfo != null) {
            params.put("thirdAccountId", userInfo.accountId);
        }
        params.put("serverId", payInfo.serverId);
        params.put("roleId", payInfo.roleId);
        params.put("goodsCount", String.valueOf(payInfo.count));
        params.put("goodsInfo", payInfo.description);
        params.put("orderAmount", String.valueOf(payInfo.amount));
        params.put("productPrice", String.valueOf(payInfo.price));
        params.put("productId", payInfo.productId);
        params.put("productName", payInfo.productName);
        params.put("packageName", context.getPackageName());
        params.put("platformSdkVersion", platformSdkver);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("mobileModel", Build.MODEL);
        params.put("customData", payInfo.extra);
        params.put("payDataExt", payDataExtJson.toString());
        params.put("currency", payInfo.currency);
        params.put("outOrderCode", payInfo.orderId);
        params.put("productList", payInfo.productList);

        // The whole parameter set travels as one DES-encrypted JSON string, turned into a String
        // with the platform charset and URL-encoded under OrderInfo. If encryption throws, the map
        // stays empty and an empty form is still posted.
        Map<String, String> map = new HashMap<>();
        try {
            byte[] UserInfo = EncryptTool.DesEncrypt(new JSONObject(params).toString());
            map.put("OrderInfo", URLEncoder.encode(new String(UserInfo), "UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A transport failure (code other than 0) skips parsing and falls through to COMMON_FAILED
        // with an empty server message.
        postAsync(domain, map, new UnionCallback<String>() {
            @Override
            public void callback(int code, String msg) {
                String resultMsg = "";
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        String resultCode = json.optString("ResultCode");
                        resultMsg = json.optString("Msg", msg);

                        // ResultCode K with a non-empty Data yields SUCCESS with an order. K with
                        // empty Data falls through, so {"ResultCode":"K","Data":""} ends as
                        // COMMON_FAILED. When Msg is missing, the message uses the raw body.
                        if ("K".equals(resultCode)) {
                            String orderId = json.optString("Data");
                            String payNotifyUrl = json.optString("PayNotifyUrl");
                            JSONObject product = json.optJSONObject("Product");
                            if (!TextUtils.isEmpty(orderId)) {
                                UnionOrderInfo orderInfo = new UnionOrderInfo();
                                orderInfo.orderId = orderId;
                                orderInfo.payNotifyUrl = payNotifyUrl;
                                if (product != null) {
                                    // itemType defaults to 1 when Product has no ItemType, and
                                    // keeps the UnionOrderInfo default when Product itself is
                                    // absent.
                                    orderInfo.itemType = product.optInt("ItemType", 1);
                                }
                                callback.callback(code, orderInfo);
                                return;
                            }
                        } else if ("L".equals(resultCode)) {
                            callback.setMessage(context.getString(R.string.nd_union_error_create_order) + ":" + resultMsg);
                            callback.callback(UnionStateCode.ORDER_LOCK, null);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultMsg = context.getString(R.string.nd_union_error_common);
                    }
                }
                // Reached for any other ResultCode, a K without Data, a parse error or a transport
                // failure. The message is the create-order text, a colon, then resultMsg.
                callback.setMessage(context.getString(R.string.nd_union_error_create_order) + ":" + resultMsg);
                callback.callback(UnionStateCode.COMMON_FAILED, null);
            }
        });
    }

    /**
     * user and roleInfo are dereferenced directly and must be non-null. JSON put failures are
     * swallowed, so a field that fails is simply missing from the request.
     */
    public static void getOneTimeToken(final Context context, String asAccountId, String accountSign, String gameSign
            , final UnionUserInfo user, UnionRoleInfo roleInfo, final UnionCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("appId", UnionGameSDK.getAppId());
            params.put("platformId", UnionGameSDK.getPlatformId());
            params.put("accountId", user.accountId);
            params.put("asAccountId", asAccountId);
            params.put("uniTokenId", user.token);
            params.put("roleId", roleInfo.roleId);
            params.put("roleName", roleInfo.roleName);
            params.put("serverName", roleInfo.serverName);
            params.put("serverId", roleInfo.serverId);
            params.put("accountSign", accountSign);
            params.put("gameSign", gameSign);

        } catch (Exception ignore) {
        }

        Map<String, String> map = new HashMap<>();
        try {
            // Uses the same envelope as createOrder (DES-encrypted JSON, URL-encoded) but under
            // the Info key.
            byte[] infoBytes = EncryptTool.DesEncrypt(params.toString());
            map.put("Info", URLEncoder.encode(new String(infoBytes), "UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        postAsync(UnionRequest.getApiHost() + GET_ONETIME_TOKEN, map, new UnionCallback<String>() {
            @Override
            public void callback(int code, String response) {
                String resultMsg = "";
                // The transport code is not checked. After a network failure the body is empty,
                // new JSONObject throws, and the message becomes the common error text.
                try {
                    JSONObject json = new JSONObject(response);
                    int resultCode = json.optInt("code", 0);
                    String data = json.optString("data");
                    resultMsg = json.optString("msg", "");
                    // The server marks success with code 1 (a missing code reads as 0), and the
                    // token travels in data. Example: {"code":1,"data":"abc"} reaches the caller
                    // as SUCCESS with {"oneTimeToken":"abc"}, built by string concatenation.
                    if (resultCode == 1 && !TextUtils.isEmpty(data)) {
                        callback.callback(0, "{\"oneTimeToken\":\"" + data + "\"}");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultMsg = context.getString(R.string.nd_union_error_common);
                }
                callback.setMessage(resultMsg);
                callback.callback(UnionStateCode.COMMON_FAILED, "");
            }
        });
    }

    /**
     * Returns the dsid from the last successful initDeviceToken, or an empty string before any
     * call has stored one.
     */
    public static String getUniSessionId() {
        return mUniSessionId;
    }

    /**
     * Registers the device token and caches the returned dsid in mUniSessionId. callback may be
     * null, in which case the result is only stored.
     */
    public static void initDeviceToken(final Context context, String businessId, String deviceId, String extraData, String token, int tokenSource, final UnionCallback<String> callback) {
        String appId = UnionGameSDK.getAppId();
        String platformId = UnionGameSDK.getPlatformId();
        String deviceType = String.valueOf(2);
        // The digest input is appId, businessId, deviceId, token, tokenSource, extraData, device
        // type "2" and platformId, concatenated in that order with the sign key. A null argument
        // enters the string as "null", and reordering the pieces changes the MD5.
        String sign = appId + businessId + deviceId + token + tokenSource + extraData + deviceType + platformId + new String(DesHelper.sign_key);
        sign = Md5Utils.getMD5(sign);
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("businessId", businessId);
        params.put("deviceId", deviceId);
        params.put("extraData", extraData);

        params.put("osType", String.valueOf(2));
        params.put("platformId", platformId);

        params.put("deviceToken", token);
        params.put("deviceTokenSource", String.valueOf(tokenSource));
        params.put("sign", sign);
        Map<String, String> map = new HashMap<>();

        try {
            // Unlike the other requests, this one encrypts with DesHelper and des_key, and puts
            // the result under lowercase info without the URLEncoder step.
            String info = DesHelper.encrypt(new JSONObject(params).toString(), new String(DesHelper.des_key));//加密
            map.put("info", info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The response is handled on the UI thread, like every postSync result.
        postAsync(UnionRequest.getNewApiHost() + INIT_DEVICE_TOKEN_URL, map, new UnionCallback<String>() {
            @Override
            public void callback(int code, String response) {
                LogUtils.d("initDeviceToken->code=" + code + ",msg=" + getMessage());
                String resultMsg = "";
                try {
                    JSONObject json = new JSONObject(response);

                    resultMsg = json.optString("msg", response);
                    int resultCode = json.optInt("code");
                    // Only code 1 counts as success. If data is absent, the previously cached dsid
                    // is kept and still reported with SUCCESS.
                    if (resultCode == 1) {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            mUniSessionId = dataJson.optString("dsid", "");
                        }
                        if (callback != null) {
                            callback.setMessage(resultMsg);
                            callback.callback(UnionStateCode.SUCCESS, mUniSessionId);
                        }
                        return;
                    }
                } catch (Exception e) {
                    resultMsg = context.getString(R.string.nd_union_error_common);
                    e.printStackTrace();
                }
                // On failure the callback still receives the current mUniSessionId, which may be a
                // dsid from an earlier successful call.
                if (callback != null) {
                    callback.setMessage(resultMsg);
                    callback.callback(UnionStateCode.COMMON_FAILED, mUniSessionId);
                }
            }
        });
    }

    /**
     * The form body is serialized on the caller's thread before the hop, so later changes to
     * params do not affect this request. The send itself runs on a worker thread via ThreadUtils.
     */
    public static void postAsync(final String url, final Map<String, String> params, final UnionCallback<String> callback) {
        final String body = DataUtils.parseRequestForm(params);
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                postSync(url, body, callback);
            }
        });
    }

    /**
     * Sends the form body to url and reports through callback on the UI thread. The OkHttp branch
     * enqueues the call and returns at once. The HttpURLConnection branch blocks the calling
     * thread until a response, an error or a timeout.
     */
    public static void postSync(final String url, final String body, final UnionCallback<String> callback) {

        // This wrapper re-posts each result to the UI thread, so callers' handlers run there
        // regardless of which branch produced it.
        final UnionCallback<String> uiCallback = new UnionCallback<String>() {
            @Override
            public void callback(final int code, final String val) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(code, val);
                    }
                });
            }
        };

        if (UnionRequest.isUserOKHttp()) {
            LogUtils.d("use okhttp");
            final int requestId = NetworkListener.getNextRequestId();
            // The client is derived from the shared one via newBuilder, so the event listener
            // tagged with requestId is attached only to this call's client and the shared client
            // stays unchanged.
            OkHttpClient okHttpClient = OkHttpManager.getInstance()
                    .getOkHttpClient(UnionGameSDK.getContext())
                    .newBuilder()
                    .eventListenerFactory(NetworkListener.get(String.valueOf(requestId)))
                    .build();

            // A null body is sent as an empty form.
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded"),
                    null == body ? "" : body);
            Request.Builder builder = new Request.Builder().url(url).post(requestBody);
            // Both branches add the x-md-shadow: 1 header when UnionRequest.getMdShadow() is set.
            if (UnionRequest.getMdShadow()) {
                builder.addHeader("x-md-shadow", "1");
            }
            Request request = builder.build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    String msg = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
                    uiCallback.setMessage(msg);
                    uiCallback.callback(UnionStateCode.COMMON_FAILED, "");
                    UnionRequest.uploadLogRequestTime(requestId, url);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String ret;
                    // The body is read before the status check, and a non-200 status is rethrown
                    // as IOException. It then ends in the same COMMON_FAILED path as a read error,
                    // and the server body is dropped. Example: HTTP 500 reaches the caller as
                    // COMMON_FAILED with an empty string.
                    try {
                        ret = response.body().string();
                        if (response.code() != 200) {
                            throw new IOException("HTTP " + response.code());
                        }
                        uiCallback.callback(UnionStateCode.SUCCESS, ret);
                    } catch (IOException e) {
                        String msg = UnionGameSDK.getContext().getString(R.string.nd_union_net_error);
                        uiCallback.setMessage(msg);
                        uiCallback.callback(UnionStateCode.COMMON_FAILED, "");
                    }
                    // Timing is uploaded after either outcome, keyed by the same requestId given
                    // to the event listener, as in onFailure.
                    UnionRequest.uploadLogRequestTime(requestId, url);
                }
            });
        } else {
            HttpURLConnection connection = null;
            // Content-Length is the byte count of the body in the platform default charset,
            // matching the bytes written below.
            final byte[] data = body.getBytes();
            long requestTime = 0;
            try {
                requestTime = System.currentTimeMillis();
                URL urlConnection = new URL(url);
                connection = (HttpURLConnection) urlConnection.openConnection();
                // Connect timeout is 15 seconds and read timeout is 30 seconds. Either expiry
                // surfaces as an IOException handled by the catch.
                connection.setConnectTimeout(15 * 1000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                if (UnionRequest.getMdShadow()) {
                    connection.setRequestProperty("x-md-shadow", "1");
                }
                connection.setReadTimeout(30 * 1000);
                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.close();
                final int responseCode = connection.getResponseCode();
                // The measured time stops when the status code arrives, so reading the response
                // body is not counted.
                requestTime = System.currentTimeMillis() - requestTime;
                if (responseCode == 200) { //接口正常
                    String result = DataUtils.parseResponse(connection.getInputStream());
                    uiCallback.callback(UnionStateCode.SUCCESS, result);
                } else {
                    uiCallback.setMessage(UnionGameSDK.getContext().getString(R.string.nd_union_net_error));
                    uiCallback.callback(UnionStateCode.COMMON_FAILED, "");
                }
            } catch (IOException e) {
                // On an exception the time runs up to the failure, so a connect timeout gives
                // roughly 15000 ms.
                requestTime = System.currentTimeMillis() - requestTime;
                e.printStackTrace();
                uiCallback.setMessage(UnionGameSDK.getContext().getString(R.string.nd_union_net_error));
                uiCallback.callback(UnionStateCode.COMMON_FAILED, "");
            } finally {
                // Disconnecting here releases the connection whether the write, the status read or
                // the body read failed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // 记录请求耗时
            final long runTime = requestTime;

            // Logged on the UI thread for success and failure alike. Only this branch reports
            // through AnalyHelper, while the OkHttp branch uses UnionRequest.uploadLogRequestTime.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyHelper.logRequestTime(SdkManager.getInstance().getContext(), url, runTime);
                }
            });
        }
    }

    /**
     * Exchanges the platform session for a union token. userInfo must be non-null. A null or empty
     * extra is replaced with "" on the caller's own object and sent as SessionSecret.
     */
    public static void requestUnionToken(final Context context, final UnionUserInfo userInfo, final UnionCallback<String> callback) {
        // TimeSpan is in seconds and Nonce is a random UUID, so each request produces a distinct
        // signed string.
        long timeSpan = System.currentTimeMillis() / 1000L;
        String nonceStr = UUID.randomUUID().toString();

        if (TextUtils.isEmpty(userInfo.extra)) {
            userInfo.extra = "";
        }

        Map<String, String> params = new HashMap<>();
        params.put("PlatformId", UnionGameSDK.getPlatformId());
        params.put("AccountId", userInfo.accountId);
        params.put("AppId", UnionGameSDK.getAppId());
        params.put("SessionId", userInfo.token);
        params.put("SessionSecret", userInfo.extra);
        params.put("TimeSpan", String.valueOf(timeSpan));
        params.put("Nonce", nonceStr);
        // Empty unless initDeviceToken has already stored a dsid.
        params.put("Dsid", UnionRequestV1.getUniSessionId());
        // The sign string covers the eight fields above. It is MD5-hashed, then RSA-enciphered,
        // and only then added, so Sign itself is not part of what is signed.
        String sign = StringUtils.getSignParam(params, true);
        sign = Md5Utils.getMD5(sign);
        sign = RSAHelper.encipher(sign);
        params.put("Sign", sign);

        Map<String, String> map = new HashMap<>();
        try {
            byte[] infoBytes = EncryptTool.DesEncrypt(new JSONObject(params).toString());
            map.put("Info", URLEncoder.encode(new String(infoBytes), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        postAsync(UnionRequest.getApiHost() + GET_UNION_TOKEN_URL, map, new UnionCallback<String>() {
            @Override
            public void callback(int code, String response) {
                String tokenData = "";
                String resultMsg = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.optInt("code", 0);
                    // The server code is handed to the callback before the outcome is decided, so
                    // callers can read it on failure too.
                    callback.setResultCode(resultCode);
                    tokenData = jsonObject.optString("token", "");
                    resultMsg = jsonObject.optString("message", "");
                    long expireTime = jsonObject.optLong("expireTime", 0);
                    long requestTime = jsonObject.optLong("requestTime", 0);
                    // The token manager is updated whenever the body parses, even when code is not
                    // 1. The lifetime passed is expireTime minus requestTime as a string, e.g.
                    // 7300 and 100 give "7200", and both missing give "0".
                    UnionTokenManager.getInstance().updateTokenV1(userInfo, String.valueOf(expireTime - requestTime));
                    // Success needs code 1 and a non-empty token. Otherwise COMMON_FAILED still
                    // carries whatever token was parsed.
                    if (resultCode == 1 && !TextUtils.isEmpty(tokenData)) {
                        callback.callback(UnionStateCode.SUCCESS, tokenData);
                        return;
                    }
                } catch (Exception e) {
                    // A transport failure arrives as an empty body, which fails to parse, skips
                    // the token manager update and sets the common error text.
                    e.printStackTrace();
                    resultMsg = context.getString(R.string.nd_union_error_common);
                }
                callback.setMessage(resultMsg);
                callback.callback(UnionStateCode.COMMON_FAILED, tokenData);
            }
        });
    }
}
