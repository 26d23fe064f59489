/*
 * Sends a map of parameters as a url-encoded form POST and reports the outcome through an
 * HttpCallback. It passes the raw response bytes on HTTP 200, or a formatted network-error string
 * otherwise. The work happens on whichever thread calls run; Tools submits it through
 * ThreadUtils.runOnSubThread.
 */
package com.nd.paysdk.utils;

import android.content.Context;

import com.nd.paysdk.googlepay.net.HttpCallback;
import com.nd.paysdk.googlepay.net.HttpUtils;

import com.nd.paysdk.r.Res;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以表单POST请求并回调结果
 * Non API class
 */
class PostRequestTask implements Runnable {
    /**
     * Passed unchanged to HttpUtils.encodeParams to build the form body.
     */
    final Map params;
    final String urlStr;
    final HttpCallback requestCallback;
    final Context context;

    PostRequestTask(Map params, String url, HttpCallback callback, Context context) {
        this.params = params;
        this.urlStr = url;
        this.requestCallback = callback;
        this.context = context;
    }

    @Override
    public void run() {

        String data = HttpUtils.encodeParams(params);
        // The Content-Length header below is taken from this same array, so the header matches the
        // bytes written.
        byte[] dataByte = data.getBytes();
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            // The connect step waits up to 15 seconds and reading waits up to 30; a timeout raises
            // an IOException, which ends in onError.
            urlConn.setConnectTimeout(15000);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Charset", "UTF-8");
            urlConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("Content-Length",
                    String.valueOf(dataByte.length));
            urlConn.setReadTimeout(30000);
            OutputStream os = urlConn.getOutputStream();
            os.write(dataByte);
            // The body is fully written and closed before getResponseCode, which sends the request
            // and reads the status.
            os.close();
            int code = urlConn.getResponseCode();
            // Only a status of exactly 200 counts as success; a 201 or 204 also goes to onError.
            if (code == 200) {
                InputStream is = urlConn.getInputStream();
                byte[] response = HttpUtils.readBytes(is);
                requestCallback.onSuccess(response);
            } else {
                // The status is passed as the format argument, so a 500 reply yields the error
                // text filled with "500".
                requestCallback.onError(context.getApplicationContext().getString(Res.string.nd_error_network_error, String.valueOf(code)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            requestCallback.onError(context.getApplicationContext().getString(Res.string.nd_error_network_error, e.getMessage()));
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

}
