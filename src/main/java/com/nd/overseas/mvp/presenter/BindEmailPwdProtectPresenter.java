/*
 * Watches a web bind page for a redirect to an about:blank URL containing Do=bind, reads its
 * result query parameter as JSON, reports it to the listener and closes the dialog. interceptUrl
 * is the entry point: it passes matching URLs to handleBindResult, which uses parseQuery to split
 * the query into a name-to-value map.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.view.iview.WebBindView;
import com.nd.overseas.sdk.NdCallbackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindEmailPwdProtectPresenter extends WebPresenterBase {

    /**
     * Gets code 0 on every handled URL; the JSON Code decides whether the message goes in the data
     * argument or through setResult.
     */
    private NdCallbackListener<String> listener;

    public BindEmailPwdProtectPresenter(WebBindView view, NdCallbackListener<String> listener) {
        super(view);
        this.listener = listener;
    }

    /**
     * Returns null when the URL is empty, has no '?' or has nothing after it; otherwise a map,
     * possibly empty, because pairs with no value, such as "a=" or "a", are skipped.
     */
    private Map<String, String> parseQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Each name and value is decoded after splitting, so an encoded '&' or '=' inside a value
        // stays part of that value.
        int index = url.indexOf("?");
        if (index == -1) {
            return null;
        }
        String query = url.substring(index + 1);
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        String[] pairs = query.split("&");
        if (pairs == null || pairs.length == 0) {
            return null;
        }
        Map<String, String> paramMap = new HashMap<>();
        for (String pair : pairs) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            String[] nameAndValue = pair.split("=");
            if (nameAndValue != null && nameAndValue.length > 1) {
                try {
                    paramMap.put(URLDecoder.decode(nameAndValue[0], "UTF-8"), URLDecoder.decode(nameAndValue[1], "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return paramMap;
    }

    private boolean handleBindResult(String url) {
        // The raw URL is logged before parsing, so it is recorded even when parsing later fails.
        AnalyticsHelper.customEvent(mView.getActivityContext(), "ndsdk_bind_email_pwd_protect_url_result", "绑定邮箱密保页面处理结果", "{\"url\":\"" + url + "\"}", "绑定邮箱");
        Map<String, String> paramMap = parseQuery(url);
        if (paramMap != null) {
            String result = paramMap.get("result");
            try {
                // If the result does not parse as a JSON object, this throws and the method
                // returns false, leaving the listener uncalled and the dialog open.
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("Code", "");
                String message = jsonObject.optString("Message");
                // Code 20602 sends the message as callback data; any other code, including an
                // absent one read as "", stores it with setResult and passes null data.
                if ("20602".equals(code)) {
                    listener.callback(0, message);
                } else {
                    listener.setResult(message);
                    listener.callback(0, null);
                }
                mView.closeDialog();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    protected boolean interceptUrl(WebView view, String url) {
        // This is a substring match, so the marker may sit anywhere in the URL; other URLs return
        // false untouched.
        if (url.indexOf("about:blank?Do=bind") != -1) {
            return handleBindResult(url);
        }
        return false;
    }
}
