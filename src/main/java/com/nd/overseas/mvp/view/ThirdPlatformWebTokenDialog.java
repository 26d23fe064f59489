/*
 * Watches the bind page's navigations and turns the final about:blank?Do=bind url into a
 * PlatformBindInfo for the callback; every other url is left for the WebView to load. The token
 * goes to WebDialog, which sets it as a cookie before the first load.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The account server's page that binds (105) or unbinds (104) a third-party account, opened with
 * the token of the player's sign-in on that platform. The page ends at
 * about:blank?Do=bind&result={"Code":105,"ThirdType":1,"ThirdId":...,"ThirdNick":...,"AddTime":...};
 * the callback gets the code and the binding, and the page stays open on another code. Closing
 * the page first gives -12.
 */
public class ThirdPlatformWebTokenDialog extends WebDialog {

    private final int platformType;
    private final NdCallbackListener<PlatformBindInfo> callback;

    public ThirdPlatformWebTokenDialog(Activity activity, String url, String token, int platformType, NdCallbackListener<PlatformBindInfo> callback) {
        super(activity, url, token);
        this.platformType = platformType;
        this.callback = callback;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // start + 7 skips the seven characters of "result=", so
                // "about:blank?Do=bind&result=%7B...%7D" yields the encoded JSON that follows.
                int start = url.indexOf("result=");
                // Both tests must pass; returning false lets the WebView load the url as usual.
                if (!url.startsWith("about:blank?Do=bind") || start < 0) {
                    return false;
                }
                try {
                    // The result is URL-decoded before parsing. A decoding or JSON error returns
                    // false, so the WebView loads the url itself and the callback is not called.
                    JSONObject result = new JSONObject(URLDecoder.decode(url.substring(start + 7), "UTF-8"));
                    PlatformBindInfo info = new PlatformBindInfo();
                    // When the JSON lacks ThirdType, the dialog's own platform type is used.
                    info.setThirdType(result.optInt("ThirdType", platformType));
                    // Only 105 marks the binding as bound, so an unbind result (104) yields isBind
                    // 0.
                    info.setIsBind(result.optInt("Code") == 105 ? 1 : 0);
                    info.setThirdId(result.optString("ThirdId"));
                    info.setThirdNick(result.optString("ThirdNick"));
                    info.setAddTime(result.optString("AddTime"));
                    int code = result.optInt("Code");
                    // Only 104 and 105 close the page; any other code still reaches the callback,
                    // but the page stays open.
                    if (code == 104 || code == 105) {
                        closeDialog();
                    }
                    // The message is stored before the callback so the listener can read it from
                    // within the callback.
                    callback.setResult(result.optString("Message"));
                    callback.callback(code, info);
                } catch (JSONException | UnsupportedEncodingException e) {
                    return false;
                }
                // True tells the WebView not to load the about:blank url.
                return true;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Closes first, then reports -12 with null data.
        closeDialog();
        callback.callback(-12, null);
    }
}
