/*
 * Sends one request over HttpURLConnection and turns each outcome into an integer code that it
 * also reports to the request's UploadCallback. doSend checks connectivity, writes the body,
 * requires HTTP 200, parses the JSON reply and reads its "code". send only decides whether that
 * runs on a worker or inline.
 */
package com.nd.analytics.send;

import android.content.Context;

import com.nd.analytics.common.utils.device.NetworkUtils;
import com.nd.analytics.config.NetworkConfig;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.net.http.request.SendCallback;
import com.nd.analytics.net.http.request.UploadCallback;
import com.nd.paysdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the request body as a form and reads the JSON reply: code 0 is a success with its
 * "result"; any other code is a failure.
 */
public class DefaultSendStrategy extends SendStrategy {

    /**
     * An immediate request leaves for a worker thread and 0 is returned; a batch request is sent
     * on the calling thread, so batches go one after the other, and its code is returned.
     */
    @Override
    public int send(Context context, boolean immediate, SendCallback sendCallback) {
        if (immediate) {
            ThreadUtils.runOnSubThread(new SendTask(this, context, sendCallback));
            // 0 here means only that the task was queued; the real result reaches the callback
            // later, from the worker.
            return 0;
        }
        return doSend(context, sendCallback);
    }

    int doSend(Context context, SendCallback sendCallback) {
        UploadCallback callback = sendCallback.getCallback();
        // Checked before any connection is opened, so an offline device fails at once with -2
        // instead of waiting for the connect timeout.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onFailure(-2, new IOException("no network"));
            return -2;
        }
        String response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(sendCallback.getUrl()).openConnection();
            connection.setConnectTimeout(NetworkConfig.connectTimeout);
            connection.setReadTimeout(NetworkConfig.readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The shadow header is added only when xmdShadow is exactly "1"; its default is "0".
            if ("1".equals(ConstantParam.xmdShadow)) {
                connection.setRequestProperty("X-Md-Shadow", "1");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(sendCallback.getBody());
            }
            // Any status other than 200, other 2xx codes included, fails with -3 and the reply
            // body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onFailure(-3, new IOException("HTTP " + connection.getResponseCode()));
                return -3;
            }
            response = read(connection.getInputStream());
        } catch (IOException e) {
            callback.onFailure(-1, e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        JSONObject reply;
        try {
            reply = new JSONObject(response);
        } catch (JSONException e) {
            callback.onFailure(-6, e);
            return -6;
        }
        // A reply without a numeric "code" gets -6, the same as an unparseable one. For example,
        // {"code":0,"result":"ok"} calls onSuccess("ok", whole reply) and returns 0, while
        // {"code":5,"msg":"bad"} calls onFailure(5) and returns 5.
        int code = reply.optInt("code", -6);
        if (code == 0) {
            callback.onSuccess(reply.optString("result"), response);
        } else {
            callback.onFailure(code, new IOException(reply.optString("msg")));
        }
        return code;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding happens only after all bytes are buffered, so a multi-byte UTF-8 character
            // split across two 4096-byte reads stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
