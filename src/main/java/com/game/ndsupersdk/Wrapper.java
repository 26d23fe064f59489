/*
 * Bridges a game's calls to UnionGameSDK, NdDeviceUtils and NdShare, and turns each asynchronous
 * SDK result into a call on the Callback delegate, usually with a result constant from
 * Consts.UNISDK and a JSON or plain-text payload. A caller constructs it with a Context, sets the
 * delegate, then calls initSdk. A successful init sets mInited, and every init result registers
 * two extraAction listeners that later report logouts, relogins and customer-center clicks. Login,
 * logout, recharge and the four service-center entry points return early until init has succeeded;
 * the tracking, sharing, metadata, device and pass-through action methods do not check. Every
 * login report, from login, account switching, the listener or the user center, fills and delivers
 * the same LoginCallbackParam instance, and results reach the game only through the delegate
 * because every public method is void.
 */
package com.game.ndsupersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.tool.share.NdShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.model.Share;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.device.Md5Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class Wrapper {
    /**
     * Stores the context used by every later SDK call and creates the one LoginCallbackParam that
     * all login reports reuse; when the context is an Activity, its package, class and component
     * names are only logged.
     */
    public Wrapper(Context context) {
        Log.d(NDLOG, "Wrapper(args)");
        mContext = context;
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            Log.d(NDLOG, activity.getPackageName());
            Log.d(NDLOG, activity.getLocalClassName());
            Log.d(NDLOG, activity.getComponentName().toString());
        }
        mLoginparams = new LoginCallbackParam();
    }

    private static final String NDLOG = "NDSuperSDK_Wrapper_LOG";

    /**
     * Delegate that receives every result; each reporting path checks it for null, so results
     * produced before setDelegate is called are dropped, not queued.
     */
    private Callback mCallback = null;
    /**
     * A null argument is ignored, so once a delegate is set it can be replaced but never cleared
     * through this method.
     */
    public void setDelegate(Callback delegate) {
        if(delegate != null) {
            mCallback = delegate;
        }
    }

    /**
     * Each Wrapper keeps the context it was constructed with.
     */
    private Context mContext;
    /**
     * Set only by the init result callback: true after code 0, false after any other code. Login,
     * logout, recharge and the service-center methods test it before calling the SDK.
     */
    private boolean mInited = false;

    public void initSdk() {
        Log.d(NDLOG, "initSdk");
        // A second call is a no-op once a successful init result has arrived. A call made while
        // the first init is still pending passes this check and calls init again.
        if (mInited) {
            return;
        }
        // UnionGameSDK.init reports asynchronously; everything below, including listener
        // registration, runs inside its callback, not during this call.
        UnionGameSDK.init(mContext, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                // mInited is set only when init succeeds, so a later initSdk call after a failed
                // init retries UnionGameSDK.init.
                mInited= (code == 0);
                if(mCallback != null) {
                    // The payload always carries appId and platformId as read at callback time,
                    // plus a msg; for example a failure whose getMessage() is "timeout" yields msg
                    // "init failed:timeout", while an empty message yields just "init failed".
                    JSONObject jsonInitResult = new JSONObject();
                    try {
                        jsonInitResult.put("appId", UnionGameSDK.getAppId());
                        jsonInitResult.put("platformId", UnionGameSDK.getPlatformId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (code == 0) {
                        Log.d(NDLOG,"Callback_OnInitResult->init success");
                        try {
                            jsonInitResult.put("msg", "init success");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCallback.OnInitResult(Consts.UNISDK.INIT_SUCCESS, jsonInitResult.toString());
                    } else {
                        Log.w(NDLOG,"Callback_OnInitResult->init failed,code=" + code + ",msg=" + getMessage());
                        try {
                            jsonInitResult.put("msg", TextUtils.isEmpty(getMessage()) ? "init failed" : "init failed:" +getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCallback.OnInitResult(Consts.UNISDK.INIT_FAILED, jsonInitResult.toString());
                    }
                }
                // Both listeners are registered whenever init reports, on success and on failure
                // alike, and only after the delegate has been told; a retried init registers them
                // again.
                setUnionCallbackListener();
                setCustomerCenterClickListener();
            }
        });
    }

    /**
     * Registers a SET_CUSTOMER_CENTER_CALLBACK action with the SDK. Each time the SDK invokes this
     * callback, the delegate gets ON_EXTRA_ACTION with a fixed JSON (code 1, responseCode 0, data
     * "{}"); the SDK's own code is never inspected.
     */
    private void setCustomerCenterClickListener() {
        Intent intent = new Intent();
        intent.setAction("SET_CUSTOMER_CENTER_CALLBACK");
        UnionGameSDK.extraAction(mContext, intent, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                if (mCallback != null) {
                    JSONObject jsonUnionCallbackResult = new JSONObject();
                    try {
                        jsonUnionCallbackResult.put("action", "SET_CUSTOMER_CENTER_CALLBACK");
                        jsonUnionCallbackResult.put("code", 1);
                        jsonUnionCallbackResult.put("responseCode", 0);
                        jsonUnionCallbackResult.put("data", "{}");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonUnionCallbackResult.toString());
                }
            }
        });
    }

    /**
     * Registers a SET_UNION_CALLBACK_LISTENER action whose callback receives account events pushed
     * by the SDK after init and maps their codes to delegate calls; codes not handled below are
     * only logged.
     */
    private void setUnionCallbackListener() {
        Intent intent = new Intent();
        intent.setAction("SET_UNION_CALLBACK_LISTENER");
        UnionGameSDK.extraAction(mContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                Log.d(NDLOG, "UNION_CALLBACK_LISTENER,code=" + code + ",msg=" + getMessage() + ",data=" + data);
                // Code 1000 is dropped before anything else, so it never reaches the delegate.
                if (1000 == code) {
                    return;
                }
                // Codes 1004, 1005 and 1006 all become OnLogout with LOGOUT_SUCCESS; only the
                // message text tells them apart.
                if (1004 == code) {
                    Log.d(NDLOG, "Callback_OnLogout->account deleted success");
                    if (mCallback != null) {
                        mCallback.OnLogout(Consts.UNISDK.LOGOUT_SUCCESS, "account deleted success");
                    }
                } else if (1005 == code) {
                    Log.d(NDLOG, "Callback_OnLogout->account logout");
                    if (mCallback != null) {
                        mCallback.OnLogout(Consts.UNISDK.LOGOUT_SUCCESS, "account logout");
                    }
                } else if (1006 == code) {
                    Log.d(NDLOG, "Callback_OnLogout->account session invalid");
                    if (mCallback != null) {
                        mCallback.OnLogout(Consts.UNISDK.LOGOUT_SUCCESS, "account session invalid");
                    }
                } else if ((1007 == code) || (1002 == code)) {
                    Log.d(NDLOG,"Callback_OnLogin->relogin success");
                    if (mCallback != null) {
                        try {
                            UnionUserInfo userInfo = UnionUserInfo.parse(data);
                            if(null != userInfo) {
                                mLoginparams.code = Consts.UNISDK.LOGIN_SUCCESS;
                                mLoginparams.msg = "relogin success";
                                setLoginSuccessParams(mLoginparams);
                                mCallback.OnLogin(mLoginparams);
                            }
                        } catch(Exception e) {
                            //nothing to do
                        }
                    }
                }
            }
        });
    }

    /**
     * Single shared result object: created in the constructor, then mutated and passed to OnLogin
     * by switching, login, the relogin listener and the user-center path. A delegate that keeps
     * the reference will see later overwrites.
     */
    private LoginCallbackParam mLoginparams = null;

    /**
     * Accepts a code but only logs; no SDK call and no delegate call is made.
     */
    public void openPrivacyAgreement(int code) {
        Log.d(NDLOG,"openPrivacyAgreement->not supported");
        return;
    }

    /**
     * Time in milliseconds of the last non-switch login attempt, rejected attempts included; the
     * initial 0 lets the first attempt through.
     */
    private long lastLoginingTimestamp = 0;

    /**
     * Type 1 switches account; every other value starts a normal login, and only that path is
     * throttled. Both paths report through OnLogin with LOGIN_SUCCESS, LOGIN_CANCEL or
     * LOGIN_FAILED.
     */
    public void login(int type) {
        if(!mInited) {
            Log.e(NDLOG,"\u8bf7\u5148\u521d\u59cb\u5316SDK\uff0c\u518d\u8c03\u7528login");
            return;
        }
        Log.d(NDLOG,"login->loginType=" + type);
        if (type == 1) {
            UnionGameSDK.switchAccount(mContext, new UnionCallback<UnionUserInfo>() {
                @Override
                public void callback(int code, UnionUserInfo data) {
                    // msg starts as the SDK message and is overwritten only on success or cancel,
                    // so a failure keeps the SDK's text. On failure or cancel the account fields
                    // are left as the last success set them.
                    if (mCallback != null && null != mLoginparams) {
                        mLoginparams.msg = getMessage();
                        // Success needs both code 0 and non-null data, so code 0 with null data
                        // falls through to the failure branch; code -1 means cancel.
                        if (code == 0 && null != data) {
                            Log.d(NDLOG,"Callback_OnLogin->switch success");
                            mLoginparams.code = Consts.UNISDK.LOGIN_SUCCESS;
                            mLoginparams.msg = "switch success";
                            setLoginSuccessParams(mLoginparams);
                        } else if (code == -1) {
                            Log.d(NDLOG,"Callback_OnLogin->switch cancel");
                            mLoginparams.code = Consts.UNISDK.LOGIN_CANCEL;
                            mLoginparams.msg = "switch cancel";
                        } else {
                            Log.w(NDLOG,"Callback_OnLogin->switch failed,code=" + code + ",msg=" + getMessage());
                            mLoginparams.code = Consts.UNISDK.LOGIN_FAILED;
                        }
                        mCallback.OnLogin(mLoginparams);
                    }
                }
            });
        } else {
            // ignore repeated login requests within one second
            if(System.currentTimeMillis() - lastLoginingTimestamp < 1000) {
                Log.w(NDLOG, "\u6b63\u5728\u767b\u5f55\u4e2d\uff0c\u77ed\u65f6\u95f4\u5185\u8bf7\u52ff\u91cd\u590d\u767b\u5f55\uff01");
                lastLoginingTimestamp = System.currentTimeMillis();
                return;
            }
            lastLoginingTimestamp = System.currentTimeMillis();
            UnionGameSDK.login(mContext,new UnionCallback<UnionUserInfo>() {
                @Override
                public void callback(int code, UnionUserInfo data) {
                    if (mCallback != null && null != mLoginparams) {
                        mLoginparams.msg = getMessage();
                        if (code == 0 && null != data) {
                            Log.d(NDLOG,"Callback_OnLogin->login success");
                            mLoginparams.code = Consts.UNISDK.LOGIN_SUCCESS;
                            mLoginparams.msg = "login success";
                            setLoginSuccessParams(mLoginparams);
                        } else if (code == -1) {
                            Log.d(NDLOG,"Callback_OnLogin->login cancel");
                            mLoginparams.code = Consts.UNISDK.LOGIN_CANCEL;
                            mLoginparams.msg = "login cancel";
                        } else {
                            Log.w(NDLOG,"Callback_OnLogin->login failed,code=" + code + ",msg=" + getMessage());
                            mLoginparams.code = Consts.UNISDK.LOGIN_FAILED;
                        }
                        mCallback.OnLogin(mLoginparams);
                    }
                }
            });
        }
    }

    /**
     * Fills the shared mLoginparams from the SDK's current user, not from any user object the
     * caller received. The params argument is only checked for null and the writes go to the
     * field. When the SDK has no current user, nothing is changed.
     */
    private void setLoginSuccessParams(LoginCallbackParam params) {
        UnionUserInfo userinfo = UnionGameSDK.getUserInfo();
        if (null != params && null != userinfo) {
            // accountName is reset first so that a missing or unparsable moreUserInfo leaves ""
            // rather than an earlier user's name; for moreUserInfo {"userName":"abc"} it becomes
            // "abc".
            mLoginparams.accountName = "";
            if (!TextUtils.isEmpty(userinfo.moreUserInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(userinfo.moreUserInfo);
                    mLoginparams.accountName = jsonObject.optString("userName", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // token maps to accessToken and extra to accessTokenSecret; these four fields are
            // copied even when moreUserInfo failed to parse.
            mLoginparams.accountId = userinfo.accountId;
            mLoginparams.accessToken = userinfo.token;
            mLoginparams.accessTokenSecret = userinfo.extra;
            mLoginparams.loginTransId = userinfo.loginTransId;
        }
    }

    /**
     * Before init succeeds this returns silently. Otherwise it reports LOGOUT_SUCCESS right after
     * UnionGameSDK.logout returns, without waiting for any result from the SDK.
     */
    public void logout() {
        if(!mInited) {
            return;
        }
        Log.d(NDLOG,"logout");
        UnionGameSDK.logout(mContext);
        if (mCallback != null) {
            mCallback.OnLogout(Consts.UNISDK.LOGOUT_SUCCESS, "logout success");
        }
    }

    /**
     * Silently ignored before init succeeds. Builds a UnionPayInfo from the arguments and reports
     * OnRecharge once the SDK's charge callback fires.
     */
    public void recharge(int amount, int quantity, String itemId, String itemName, String productTag, int zoneId, String zoneName, String cpOrderId,String extension) {
        if (!mInited) {
            return;
		}
        UnionPayInfo payInfo = new UnionPayInfo();
        payInfo.count = quantity;
        payInfo.amount = amount;
        payInfo.productId = itemId;
        // currency is always "USD" and region always empty, whatever the arguments.
        payInfo.currency = "USD";
        payInfo.description = productTag;
        payInfo.orderId = cpOrderId;
        // Unit price uses integer division guarded against division by zero: amount 500 with
        // quantity 3 gives 166, and a quantity of 0 or below gives 0.
        payInfo.price = quantity > 0 ? amount/ quantity : 0;
        payInfo.productName = itemName;
        payInfo.region = "";
        payInfo.roleId = zoneName;
        // zoneId is sent as its decimal text, so zoneId 12 becomes "12".
        payInfo.serverId = String.valueOf(zoneId);
        payInfo.extra = extension;
        UnionGameSDK.charge(mContext, payInfo, new UnionCallback<String>() {
            @Override
            public void callback(int code, String value) {
                String msg = getMessage();
                if (mCallback != null) {
                    // Code 0 succeeds and -1 cancels; any other code fails with the SDK message,
                    // or "charge failed" when that message is empty.
                    if(code == 0) {
                        Log.d(NDLOG,"Callback_OnRecharge->charge success");
                        mCallback.OnRecharge(Consts.UNISDK.RECHARGE_SUCCESS, "charge success");
                    } else if(code == -1) {
                        Log.d(NDLOG,"Callback_OnRecharge->charge cancel");
                        mCallback.OnRecharge(Consts.UNISDK.RECHARGE_CANCEL, "charge cancel");
                    } else {
                        Log.d(NDLOG,"Callback_OnRecharge->charge failed,code=" + code + ",msg=" + msg);
                        mCallback.OnRecharge(Consts.UNISDK.RECHARGE_FAILED, TextUtils.isEmpty(msg) ? "charge failed" : msg);
                    }
                }
            }
        });
    }

    /**
     * Runs the SDK's exit flow with no init check and reports OnExit with EXIT_ACCEPT when the
     * callback data is true and EXIT_CANCEL when it is false; the callback's code plays no part.
     */
    public void close() {
        Log.d(NDLOG,"close");
        UnionGameSDK.exitGame(mContext, new UnionCallback<Boolean>() {
            @Override
            public void callback(int code, Boolean data) {
                Log.d(NDLOG,"Callback_OnExit");
                if (mCallback != null) {
                    if(data) {
                        mCallback.OnExit(Consts.UNISDK.EXIT_ACCEPT, "");
                    } else {
                        mCallback.OnExit(Consts.UNISDK.EXIT_CANCEL,"");
                    }
                }
            }
        });
    }

    /**
     * Flattens the JSON object into a Bundle of strings: every value goes through getString, so
     * {"level":5,"vip":true} becomes level="5" and vip="true". Invalid JSON leaves the Bundle
     * empty and the event is still tracked.
     */
    public void trackEvent(String eventType, String jsonTransmitParameters) {
        Log.d(NDLOG,"trackEvent->eventType=" + eventType);
        Bundle data = new Bundle();
        try {
            JSONObject jsonobject = new JSONObject(jsonTransmitParameters);
            Iterator jsIter = jsonobject.keys();
            while (jsIter.hasNext()){
                String key = (String) jsIter.next();
                String value = jsonobject.getString(key);
                data.putString(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            UnionGameSDK.trackEvent(mContext,eventType,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The delegate gets 0 right after the SDK call returns, whether or not parsing or tracking
        // threw, so it confirms the call was made, not that tracking succeeded.
        if(mCallback != null) {
            mCallback.OnExtraData(0, "trackEvent->eventType=" + eventType);
        }
    }

    /**
     * Renames the arguments into the Bundle keys sent to the SDK: eventName goes under
     * "eventCode", functionName under "eventName", interfaceName under "category", and the JSON
     * text is passed unparsed as "extra". The message goes out with a null callback and the
     * delegate gets 0 regardless of outcome.
     */
    public void customEvent(String interfaceName,String eventName, String functionName, String jsonTransmitParameters) {
        Log.d(NDLOG,"customEvent->eventCode=" + eventName);
        try {
            Bundle params = new Bundle();
            params.putString("eventCode", eventName);
            params.putString("eventName", functionName);
            params.putString("extra", jsonTransmitParameters);
            params.putString("category", interfaceName);
            UnionGameSDK.sendMessage(mContext,"onEvent", params,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mCallback != null) {
            mCallback.OnExtraData(0, "customEvent->eventCode=" + eventName);
        }
    }

    /**
     * Forwards any action name to UnionGameSDK.extraAction with the JSON fields copied into Intent
     * extras, then reports the SDK's answer. Invalid JSON stops the copying but the action is
     * still sent with whatever extras were already added.
     */
    public void extraAction(String action, String jsonTransmitParameters) {
        Log.d(NDLOG,"extraAction->actionName=" + action+",jsonData=" + jsonTransmitParameters);
        Intent intent = new Intent();
        intent.setAction(action);
        try {
            JSONObject jsonobject = new JSONObject(jsonTransmitParameters);
            Iterator jsIter = jsonobject.keys();
            while (jsIter.hasNext()){
                String key = (String) jsIter.next();
                Object obj = jsonobject.get(key);
                // Each extra keeps its JSON type through the matching putExtra overload, so
                // {"id":7,"big":3000000000,"rate":1.5} gives an int, a long and a double. Anything
                // else, such as a nested object or array, is put as its JSON text via getString.
                if (String.class.isInstance(obj)) {
                    String value = jsonobject.getString(key);
                    intent.putExtra(key, value);
                } else if (Boolean.class.isInstance(obj)) {
                    boolean value = jsonobject.getBoolean(key);
                    intent.putExtra(key, value);
                } else if (Integer.class.isInstance(obj)) {
                    int value = jsonobject.getInt(key);
                    intent.putExtra(key, value);
                } else if (Long.class.isInstance(obj)) {
                    long value = jsonobject.getLong(key);
                    intent.putExtra(key, value);
                } else if (Double.class.isInstance(obj)) {
                    double value = jsonobject.getDouble(key);
                    intent.putExtra(key, value);
                } else {
                    String value = jsonobject.getString(key);
                    intent.putExtra(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnionGameSDK.extraAction(mContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if(mCallback != null) {
                    JSONObject jsonUnionCallbackResult = new JSONObject();
                    try {
                        jsonUnionCallbackResult.put("action", action);
                        // code is 1 when the SDK returns 0 and 0 otherwise, while responseCode
                        // keeps the raw value; SDK code 2, for example, gives code 0 and
                        // responseCode 2.
                        jsonUnionCallbackResult.put("code", (code == 0) ? 1 : 0);
                        jsonUnionCallbackResult.put("responseCode", code);
                        jsonUnionCallbackResult.put("data", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // account changed from the user center: report it as a login
                    if(("OPEN_USER_CENTER".equals(action) && code == 2)) {
                        try {
                            // Only when the SDK has a current user is the result turned into
                            // OnLogin and the extra-data report skipped; with no user, or if
                            // filling the params throws, it falls through to OnExtraData with the
                            // JSON built above.
                            if(null != UnionGameSDK.getUserInfo()) {
                                mLoginparams.code = Consts.UNISDK.LOGIN_SUCCESS;
                                mLoginparams.msg = "login success from usercenter";
                                setLoginSuccessParams(mLoginparams);
                                mCallback.OnLogin(mLoginparams);
                                return;
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonUnionCallbackResult.toString());
                }
            }
        });
    }

    /**
     * Needs init but not a logged-in user. Waits for the union device id and only inside that
     * callback builds the signed parameters and opens the OPEN_WEB_TOKEN_DIALOG action. A missing
     * or wrongly typed required key is caught and printed, and the delegate hears nothing.
     */
    public void openServiceCenterBeforeEnter(final String jsonParamsText) {
        if (!mInited) {
            Log.e(NDLOG,"\u8bf7\u5148\u521d\u59cb\u5316SDK\uff0c\u518d\u8c03\u7528openServiceCenterBeforeEnter");
            return;
        }
        Log.d(NDLOG,"openServiceCenterBeforeEnter");
        try {
            // The JSON is parsed before the device-id request, so invalid input ends here without
            // asking for a device id.
            final JSONObject jsonParams = new JSONObject(jsonParamsText);
            NdDeviceUtils.getUnionDeviceId(mContext, new DeviceCallback() {
                @Override
                public void onResult(String deviceID) {
                    // Required keys are siteflag, cooperation and gametype as ints and language,
                    // gamekey and url as strings; clientguid is a fresh random UUID on every call.
                    JSONObject jsonobject = new JSONObject();
                    try {
                        jsonobject.put("device", deviceID);
                        jsonobject.put("clientguid", UUID.randomUUID().toString());
                        jsonobject.put("siteflag", jsonParams.getInt("siteflag"));
                        jsonobject.put("cooperation", jsonParams.getInt("cooperation"));
                        jsonobject.put("language", jsonParams.getString("language"));
                        jsonobject.put("gametype", jsonParams.getInt("gametype"));
                        // checkcode hashes with Md5Utils.getMD5 the concatenation siteflag,
                        // device, cooperation, gametype, language, clientguid, gamekey with no
                        // separators; for siteflag 1, device "abc", cooperation 2, gametype 3,
                        // language "en", clientguid "g" and gamekey "k" the input is "1abc23engk".
                        // gamekey goes only into the hash, not the sent JSON, and reordering
                        // changes the checkcode.
                        jsonobject.put("checkcode", Md5Utils.getMD5(String.valueOf(jsonobject.getInt("siteflag"))
                                +jsonobject.getString("device")
                                +String.valueOf(jsonobject.getInt("cooperation"))
                                +String.valueOf(jsonobject.getInt("gametype"))
                                +jsonobject.getString("language")
                                +jsonobject.getString("clientguid")
                                +jsonParams.getString("gamekey")));
                        // The JSON is URL-encoded and prefixed with action=guests&gameparam=
                        // before being passed as the gameParam extra.
                        String gameParam = "action=guests&gameparam=" + URLEncoder.encode(jsonobject.toString());
                        String url = jsonParams.getString("url");

                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("gameParam", gameParam);
                        intent.setAction("OPEN_WEB_TOKEN_DIALOG");

                        UnionGameSDK.extraAction(mContext, intent, new UnionCallback<String>() {
                            @Override
                            public void callback(int code, String data) {
                                if(mCallback != null) {
                                    JSONObject jsonServiceCenterOpenResult = new JSONObject();
                                    try {
                                        // code is 1 for SDK code 0 and 0 otherwise; unlike
                                        // extraAction, neither the action name nor the raw code is
                                        // included.
                                        jsonServiceCenterOpenResult.put("code", (code == 0) ? 1 : 0);
                                        jsonServiceCenterOpenResult.put("data", data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonServiceCenterOpenResult.toString());
                                }
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs init. Sends OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2 with no extras and reports
     * code (1 for SDK code 0, else 0), data and the SDK message under ON_EXTRA_ACTION.
     */
    public void openServiceCenterBeforeEnterV2(String code) {
        if (!mInited) {
            Log.e(NDLOG,"\u8bf7\u5148\u521d\u59cb\u5316SDK\uff0copenServiceCenterBeforeEnterV2");
            return;
        }
        Log.d(NDLOG,"openServiceCenterBeforeEnterV2");
        Intent intent = new Intent();
        intent.setAction("OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2");
        UnionGameSDK.extraAction(mContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if(mCallback != null) {
                    JSONObject jsonServiceCenterOpenResult = new JSONObject();
                    try {
                        jsonServiceCenterOpenResult.put("code", (code == 0) ? 1 : 0);
                        jsonServiceCenterOpenResult.put("data", data);
                        jsonServiceCenterOpenResult.put("msg", getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonServiceCenterOpenResult.toString());
                }
            }
        });
    }

    /**
     * Needs init and a current SDK user; if either is missing it logs and returns without a
     * delegate call. The six fields default to "" when absent, and invalid JSON leaves the Intent
     * without extras while the action is still sent.
     */
    public void openServiceCenterEnterGameV2(String jsonParamsText) {
        if (!mInited) {
            Log.e(NDLOG,"\u8bf7\u5148\u521d\u59cb\u5316SDK\uff0copenServiceCenterEnterGameV2");
            return;
        }
        Log.d(NDLOG,"openServiceCenterEnterGameV2");
        if(null == UnionGameSDK.getUserInfo()) {
            Log.e(NDLOG,"openServiceCenterEnterGameV2->\u672a\u767b\u5f55\uff0c\u8bf7\u767b\u5f55\u540e\u518d\u8c03\u7528");
            return;
        }
        Intent intent = new Intent();
        try {
            final JSONObject jsonParams = new JSONObject(jsonParamsText);
            intent.putExtra("areaCode", jsonParams.optString("areaCode", ""));
            intent.putExtra("serverCode", jsonParams.optString("serverCode", ""));
            intent.putExtra("roleId", jsonParams.optString("roleId", ""));
            intent.putExtra("accountId", jsonParams.optString("accountId", ""));
            intent.putExtra("accountSign", jsonParams.optString("accountSign", ""));
            intent.putExtra("gameSign", jsonParams.optString("gameSign", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.setAction("OPEN_CUSTOMER_SERVICE_CENTER_V2");
        UnionGameSDK.extraAction(mContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if(mCallback != null) {
                    JSONObject jsonServiceCenterOpenResult = new JSONObject();
                    try {
                        jsonServiceCenterOpenResult.put("code", (code == 0) ? 1 : 0);
                        jsonServiceCenterOpenResult.put("data", data);
                        jsonServiceCenterOpenResult.put("msg", getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonServiceCenterOpenResult.toString());
                }
            }
        });
    }

    /**
     * Needs init and a current SDK user. Like openServiceCenterBeforeEnter it waits for the union
     * device id before building the signed parameters, but here the gameParam extra is the raw
     * JSON text, with no URL encoding or prefix. A missing required key means nothing is sent or
     * reported.
     */
    public void openServiceCenterEnterGame(final String jsonParamsText) {
        if (!mInited) {
            Log.e(NDLOG,"\u8bf7\u5148\u521d\u59cb\u5316SDK\uff0c\u518d\u8c03\u7528openServiceCenterEnterGame");
            return;
        }
        Log.d(NDLOG,"openServiceCenterEnterGame");
        if(null == UnionGameSDK.getUserInfo()) {
            Log.e(NDLOG,"\u8bf7\u5148\u767b\u5f55\u540e\u5728\u8c03\u7528openServiceCenterEnterGame");
            return;
        }
        try {
            final JSONObject jsonParams = new JSONObject(jsonParamsText);
            NdDeviceUtils.getUnionDeviceId(mContext, new DeviceCallback() {
                @Override
                public void onResult(String deviceID) {
                    JSONObject jsonobject = new JSONObject();
                    try {
                        jsonobject.put("cooperation", jsonParams.getInt("cooperation"));
                        jsonobject.put("language", jsonParams.getString("language"));
                        jsonobject.put("gametype", jsonParams.getInt("gametype"));
                        jsonobject.put("gamearea", jsonParams.getInt("gamearea"));
                        jsonobject.put("serverid", jsonParams.getInt("serverid"));
                        jsonobject.put("servername", jsonParams.getString("servername"));
                        jsonobject.put("rolename", jsonParams.getString("rolename"));
                        jsonobject.put("roleid", jsonParams.getString("roleid"));
                        jsonobject.put("vip", jsonParams.getInt("vip"));
                        jsonobject.put("channel", jsonParams.getString("channel"));
                        jsonobject.put("pageIndexKey", jsonParams.getString("pageIndexKey"));
                        // The user is read again inside the callback; if there is none by then,
                        // "0" is used in both the JSON and the checkcode.
                        String userid = "0";
                        if(null != UnionGameSDK.getUserInfo()) {
                            userid = UnionGameSDK.getUserInfo().accountId;
                        }
                        jsonobject.put("userId", userid);

                        // checkcode input is userId, cooperation, gametype, language, gamearea,
                        // serverid, servername, rolename, roleid, vip, channel, pageIndexKey and
                        // gamekey concatenated in that order without separators; ints appear as
                        // decimal text, so vip 3 contributes "3". gamekey is hashed but not sent.
                        jsonobject.put("checkcode", Md5Utils.getMD5(userid
                                +String.valueOf(jsonobject.getInt("cooperation"))
                                +String.valueOf(jsonobject.getInt("gametype"))
                                +jsonobject.getString("language")
                                +String.valueOf(jsonobject.getInt("gamearea"))
                                +String.valueOf(jsonobject.getInt("serverid"))
                                +jsonobject.getString("servername")
                                +jsonobject.getString("rolename")
                                +jsonobject.getString("roleid")
                                +String.valueOf(jsonobject.getInt("vip"))
                                +jsonobject.getString("channel")
                                +jsonobject.getString("pageIndexKey")
                                +jsonParams.getString("gamekey")));
                        String gameParam = jsonobject.toString();
                        String url = jsonParams.getString("url");

                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("gameParam", gameParam);
                        intent.setAction("OPEN_WEB_TOKEN_DIALOG");

                        UnionGameSDK.extraAction(mContext, intent, new UnionCallback<String>() {
                            @Override
                            public void callback(int code, String data) {
                                if (mCallback != null) {
                                    JSONObject jsonServiceCenterOpenResult = new JSONObject();
                                    try {
                                        jsonServiceCenterOpenResult.put("code", (code == 0) ? 1 : 0);
                                        jsonServiceCenterOpenResult.put("data", data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonServiceCenterOpenResult.toString());
                                }
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a context. Once the device id arrives it fills unionDeviceId, osType,
     * model, osVersion, appVersion, clientIp and networkMode in that order; if a step throws, the
     * keys before it are kept and the partial JSON is still reported as ON_EXTRA_GET_DEVICE.
     */
    public void getDeviceInfo() {
        if (mContext != null) {
            NdDeviceUtils.getUnionDeviceId(mContext, new DeviceCallback() {
                @Override
                public void onResult(String deviceID) {
                    JSONObject jsonDeviceInfo = new JSONObject();
                    try {
                        jsonDeviceInfo.put("unionDeviceId", deviceID);
                        jsonDeviceInfo.put("osType", "Android");
                        jsonDeviceInfo.put("model", Build.MODEL);
                        jsonDeviceInfo.put("osVersion", Build.VERSION.RELEASE);
                        PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                        jsonDeviceInfo.put("appVersion", pInfo != null ? pInfo.versionName : "");
                        jsonDeviceInfo.put("clientIp", NetworkUtils.getClientIp(mContext));
                        String[] netmode = NetUtils.getNetworkState(mContext);
                        // networkMode is the first entry of the array from
                        // NetUtils.getNetworkState, or "" when that array is null or empty.
                        jsonDeviceInfo.put("networkMode", (null != netmode && netmode.length > 0) ? netmode[0] : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) {
                        mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_GET_DEVICE, jsonDeviceInfo.toString());
                    }
                }
            });
        }
    }

    /**
     * Reads a string from the application's manifest meta-data and reports it as {"key":...,
     * "value":...} under ON_EXTRA_GET_META. A missing key or any lookup failure reports value "",
     * and without a context nothing is reported.
     */
    public void getMetaString(String key) {
        String value = "";
        if (mContext != null) {
            try {
                PackageManager pm = mContext.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                value = bundle.getString(key, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mCallback != null) {
                JSONObject jsonMetaData = new JSONObject();
                try {
                    jsonMetaData.put("key", key);
                    jsonMetaData.put("value", value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_GET_META, jsonMetaData.toString());
            }
        }
    }

    /**
     * Same flow as getMetaString but with an int defaulting to 0, so a missing key and a stored 0
     * are reported identically. Both methods use ON_EXTRA_GET_META, so only the payload tells the
     * replies apart.
     */
    public void getMetaInt(String key) {
        if (mContext != null) {
            int value = 0;
            try {
                PackageManager pm = mContext.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                value = bundle.getInt(key, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mCallback != null) {
                JSONObject jsonMetaData = new JSONObject();
                try {
                    jsonMetaData.put("key", key);
                    jsonMetaData.put("value", value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_GET_META, jsonMetaData.toString());
            }
        }
    }

    /**
     * imagePath is parsed as a Uri string rather than checked as a file, and videoPath is passed
     * in the position of the shared URL. The four share outcomes map to three delegate codes:
     * success, cancel (also used when the share is terminated) and failure with the error code
     * appended to the message.
     */
    public void share(int channel, String title, String content, String imagePath, String videoPath,String extension) {
        Log.d(NDLOG,"share->platform=" + channel+",title=" + title+",summary=" + content+",thumbUri=" + imagePath+",shareUrl="+videoPath);
        NdShare.shareURL(mContext, Share.getShare(channel), title, content, Uri.parse(imagePath), videoPath,extension, new ShareCallback() {
            @Override
            public void onSuccess() {
                if(mCallback != null) {
                    mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_SUCCESS, "\u5206\u4eab\u6210\u529f");
                }
            }

            @Override
            public void onCancel() {
                if(mCallback != null) {
                    mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_CANCEL, "\u5206\u4eab\u5df2\u53d6\u6d88");
                }
            }

            @Override
            public void onTerminate() {
                if(mCallback != null) {
                    mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_CANCEL, "\u5206\u4eab\u88ab\u4e2d\u65ad");
                }
            }

            @Override
            public void onError(int code) {
                if(mCallback != null) {
                    mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_FAILED, "\u5206\u4eab\u5931\u8d25,code=" + code);
                }
            }
        });
    }

    /**
     * Unlike share, this checks that imagePath names an existing file and passes a file Uri; a
     * missing file is reported as ON_SHARE_FAILED at once without calling NdShare. Callback
     * outcomes map to the same codes as share.
     */
    public void shareImage(int channel, String imagePath, String title) {
        Log.d(NDLOG,"shareImage->platform=" + channel + ",thumbUri=" + imagePath);
        try {
            File image = new File(imagePath);
            if (image.exists()) {
                NdShare.shareImage(mContext, Share.getShare(channel), Uri.fromFile(image), title, new ShareCallback() {
                    @Override
                    public void onSuccess() {
                        if(mCallback != null) {
                            mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_SUCCESS, "\u5206\u4eab\u6210\u529f");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(mCallback != null) {
                            mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_CANCEL, "\u5206\u4eab\u5df2\u53d6\u6d88");
                        }
                    }

                    @Override
                    public void onTerminate() {
                        if(mCallback != null) {
                            mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_CANCEL, "\u5206\u4eab\u88ab\u4e2d\u65ad");
                        }
                    }

                    @Override
                    public void onError(int code) {
                        if(mCallback != null) {
                            mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_FAILED, "\u5206\u4eab\u5931\u8d25,code=" + code);
                        }
                    }
                });
            } else {
                if(mCallback != null) {
                    mCallback.OnExtraData(Consts.UNISDK.ON_SHARE_FAILED, "\u5206\u4eab\u5931\u8d25,\u56fe\u7247\u6587\u4ef6\u4e0d\u5b58\u5728");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the JSON into a string-only Bundle as trackEvent does, then forwards the action.
     * The reply keeps the SDK's raw code, unlike extraAction's 1/0 mapping, and is reported as
     * ON_EXTRA_ACTION together with the action name.
     */
    public void sendMessage(final String action, String jsonTransmitParameters) {
        Log.d(NDLOG,"sendMessage->action=" + action);
        Bundle data = new Bundle();
        try {
            JSONObject jsonobject = new JSONObject(jsonTransmitParameters);
            Iterator jsIter = jsonobject.keys();
            while (jsIter.hasNext()){
                String key = (String) jsIter.next();
                String value = jsonobject.getString(key);
                data.putString(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            UnionGameSDK.sendMessage(mContext, action, data, new UnionCallback<Object>() {
                @Override
                public void callback(int code,Object data) {
                    JSONObject jsonUnionCallbackResult = new JSONObject();
                    try {
                        jsonUnionCallbackResult.put("action", action);
                        jsonUnionCallbackResult.put("code", code);
                        jsonUnionCallbackResult.put("data", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) {
                        mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonUnionCallbackResult.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the union device id and sends it to the SDK as customerUserId through the
     * "setCustomerUserId" message, then reports the same id to the delegate as ON_EXTRA_ACTION. No
     * init check is made, and the message is sent without a result callback.
     */
    public void setAppflyerCustomerId() {
        Log.d(NDLOG,"setAppflyerCustomerId");
        NdDeviceUtils.getUnionDeviceId(mContext, new DeviceCallback() {
            @Override
            public void onResult(String deviceID) {
                Bundle params = new Bundle();
                params.putString("customerUserId", deviceID);
                UnionGameSDK.sendMessage(mContext,"setCustomerUserId",params);
                Log.d(NDLOG, "setAppflyerCustomerId->" + deviceID);
                JSONObject jsonappflyer = new JSONObject();
                try {
                    jsonappflyer.put("action", "setCustomerUserId");
                    jsonappflyer.put("customerUserId", deviceID);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (mCallback != null) {
                    mCallback.OnExtraData(Consts.UNISDK.ON_EXTRA_ACTION, jsonappflyer.toString());
                }
            }
        });
    }

}
