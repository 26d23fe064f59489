/*
 * A Runnable that sends one form-encoded POST and reports the outcome to an HttpCallback on the
 * thread that runs it. An HTTP 200 reply gives the body bytes; any other status or an IOException
 * gives error text. The output stream and connection are released in finally either way.
 */
package com.nd.paysdk.googlepay.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

final class PostTask implements Runnable {
    final HttpCallback callback;
    final Map params;
    final String url;

    PostTask(String url, Map params, HttpCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
            // A 15-second connect timeout and a 30-second read timeout bound how long the worker
            // thread can block.
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // getBytes uses the default charset, which is safe here because encodeParams leaves
            // only ASCII in the values.
            byte[] encodeParams = HttpUtils.encodeParams(this.params).getBytes();
            // Every header has to be set before getOutputStream, because after the connection
            // opens HttpURLConnection no longer accepts request properties.
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(encodeParams.length));
            httpURLConnection.setReadTimeout(30000);
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(encodeParams);
            // getResponseCode sends the written body and waits for the reply, so it must come
            // after the write.
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                this.callback.onSuccess(HttpUtils.readBytes(inputStream));
            } else {
                // Any status other than 200, for example 404 or 302, gives the fixed text
                // "network_error" and discards the body.
                this.callback.onError("network_error");
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
            // The exception message may be null, so onError can receive null.
            this.callback.onError(iOException.getMessage());
        } finally {
            // Cleanup failures are only printed, so they never reach the callback a second time.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    Log.d("paysdk", "outputStream.close");
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                    Log.d("paysdk", "connection.disconnect");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
