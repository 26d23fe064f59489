package com.nd.overseas.request.act;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.request.util.CryptoUtil;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.SdkCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One call of the account server. The act is POSTed as JSON to the config's api host + "/overseas":
 * {"ActionCode":n,"Type":t,"AppId":id,"SessionId":s,"Params":"{...}","Sign":md5}. Params is the
 * act's parameters as a JSON object in a string ("{}" for none), SessionId is "" for a public act
 * or without a login, and Sign is CryptoUtil.sign(ActionCode, Type, AppId, SessionId, Params). The
 * reply (see HttpResponse) reaches parseResponse on the main thread when its ResultCode is 0;
 * any other code goes to the listener with no data. Acts name their code and type either
 * getRequestCode/getRequestType or getActionCode/getMethod.
 */
public abstract class BaseRequestAct<T> {

    static final String PATH = "/overseas";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected Context context;
    private final NdCallbackListener<T> listener;
    private boolean sentSession;

    public BaseRequestAct(Context context, NdCallbackListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The act's parameters; null for none.
     */
    protected abstract HashMap<String, String> buildParams();

    /**
     * Reads a successful reply and tells the listener. false leaves that to the transport, which
     * then passes the result code alone.
     */
    protected abstract boolean parseResponse(HttpResponse response);

    protected short getRequestCode() {
        return getActionCode();
    }

    protected short getActionCode() {
        return getRequestCode();
    }

    protected int getRequestType() {
        return getMethod();
    }

    protected int getMethod() {
        return getRequestType();
    }

    /**
     * A public act needs no login, and carries no session.
     */
    protected boolean isPublicRequest() {
        return false;
    }

    /**
     * Seconds the whole call may take; 0 is no limit.
     */
    protected double getTimeout() {
        return 30;
    }

    public int start() {
        return sendRequest();
    }

    protected int send() {
        return sendRequest();
    }

    /**
     * Sends the act; the answer comes to the listener later. Returns 0, or the error code the
     * listener is given when nothing could be sent.
     */
    protected int sendRequest() {
        NdAppInfo appInfo = SdkContext.getInstance().getAppInfo();
        if (appInfo == null || TextUtils.isEmpty(appInfo.getApiHost())) {
            deliver(new HttpResponse(HttpResponse.CODE_NOT_INIT, ""), null);
            return HttpResponse.CODE_NOT_INIT;
        }
        final String url = appInfo.getApiHost() + PATH;
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, envelope(appInfo).toString())).build();
        } catch (IllegalArgumentException | JSONException e) {
            deliver(new HttpResponse(HttpResponse.CODE_NETWORK_ERROR, ""), url);
            return HttpResponse.CODE_NETWORK_ERROR;
        }
        OkHttpClient client = CLIENT.newBuilder().callTimeout((long) (getTimeout() * 1000), TimeUnit.MILLISECONDS).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new HttpResponse(HttpResponse.CODE_NETWORK_ERROR, ""), url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliver(new HttpResponse(HttpResponse.CODE_NETWORK_ERROR, ""), url);
                        return;
                    }
                    deliver(new HttpResponse(new JSONObject(body.string())), null);
                } catch (IOException e) {
                    deliver(new HttpResponse(HttpResponse.CODE_NETWORK_ERROR, ""), url);
                } catch (JSONException e) {
                    deliver(new HttpResponse(HttpResponse.CODE_BAD_RESPONSE, ""), null);
                }
            }
        });
        return 0;
    }

    private JSONObject envelope(NdAppInfo appInfo) throws JSONException {
        String code = String.valueOf(getRequestCode());
        String type = String.valueOf(getRequestType());
        String appId = String.valueOf(appInfo.getAppId());
        String session = SdkContext.getInstance().getSessionId();
        if (isPublicRequest() || session == null) {
            session = "";
        }
        sentSession = !session.isEmpty();
        HashMap<String, String> params = buildParams();
        String paramText = params != null ? new JSONObject(params).toString() : "{}";
        JSONObject json = new JSONObject();
        json.put("ActionCode", getRequestCode());
        json.put("Type", getRequestType());
        json.put("AppId", appInfo.getAppId());
        json.put("SessionId", session);
        json.put("Params", paramText);
        json.put("Sign", CryptoUtil.sign(code, type, appId, session, paramText));
        return json;
    }

    /**
     * On the main thread: a failed call is reported to the game's listener with the url it went
     * to, and a refused session logs the user out before the act's listener hears the code.
     */
    private void deliver(final HttpResponse response, final String failedUrl) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SdkCallbackListener sdkListener = SdkContext.getInstance().getSdkCallbackListener();
                if (failedUrl != null && sdkListener != null) {
                    sdkListener.onUploadLogRequestTime(failedUrl);
                }
                int code = response.getResultCode();
                if (code == 0 && parseResponse(response)) {
                    return;
                }
                if (code == HttpResponse.CODE_SESSION_INVALID && sentSession) {
                    SdkContext.getInstance().onSessionInvalid();
                }
                notifyResult(response, code, null);
            }
        });
    }

    /**
     * Tells the listener, which gets the server's message as its result.
     */
    protected void notifyResult(HttpResponse response, int code, T data) {
        if (listener != null) {
            listener.setResult(response.getResultMsg());
            listener.callback(code, data);
        }
    }

    protected void notifyListener(HttpResponse response, int code, T data) {
        notifyResult(response, code, data);
    }
}
