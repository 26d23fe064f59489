/*
 * Relays WebView chrome events to the OnPageCallback that the IBridgeWebView supplies. Covers
 * fullscreen custom views, window close and file choosing. The callback is read once in the
 * constructor, so the view must already hold it when this client is built. A fullscreen view's
 * CustomViewCallback is kept from onShowCustomView until the host asks to dismiss it through
 * onCustomViewHidden. The three openFileChooser overloads override nothing; their log tags mark
 * them as the 3.x and 4.x chooser entry points.
 */
package com.nd.browser.def;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.OnPageCallback;
import com.nd.browser.r.Res;

public class BridgeWebChromeClient extends WebChromeClient {
    private static final String TAG = "BridgeWebChromeClient";
    private OnPageCallback onPageCallback;
    /**
     * Set by onShowCustomView and fired by onCustomViewHidden; stays null until a custom view has
     * been shown.
     */
    private CustomViewCallback mCustomViewCallback;
    private View xProgressVideo;

    private IBridgeWebView webView;

    public BridgeWebChromeClient(IBridgeWebView webView) {
        this.webView = webView;
        onPageCallback = webView.getOnPageCallback();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Stored before forwarding, so the host can dismiss the view even from inside its own
        // onShowCustomView handling.
        mCustomViewCallback = callback;
        if (null != onPageCallback) {
            onPageCallback.onShowCustomView(view);
        }
    }

    @Override
    public void onHideCustomView() {
        if (null != onPageCallback) {
            onPageCallback.onHideCustomView();
        }

    }

    /**
     * Called by BridgeWebView.onCustomViewHidden so the host can tell WebView that the fullscreen
     * view is gone; does nothing if none was shown.
     */
    public void onCustomViewHidden() {
        if (null != mCustomViewCallback) {
            mCustomViewCallback.onCustomViewHidden();
        }
    }

	@Override
	public View getVideoLoadingProgressView() {
        // Inflated once on first request and reused, with no parent, using the context of the view
        // passed to the constructor.
        if (xProgressVideo == null) {
			xProgressVideo = LayoutInflater.from(webView.getWebView().getContext()).inflate(Res.layout.nd_bw_video_loading_progress, null);
		}
        return xProgressVideo;
	}

	@Override
    public void onCloseWindow(WebView window) {
		// A window close requested by the page ends the host screen, if a callback exists.
		if(null != onPageCallback) {
			onPageCallback.finish();
		}
	}
	
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback valueCallback) {
    	Log.d(TAG, "openFileChooser->3.x");
        if(onPageCallback != null) {
			onPageCallback.onFileSelect(webView.getWebView().getContext(),null, valueCallback, null);
		} else {
			// Without a host callback the request completes at once with no file, so the page is
			// not left waiting.
			valueCallback.onReceiveValue(null);
		}
    }

    @SuppressWarnings("unused")
	public void openFileChooser(ValueCallback valueCallback, String acceptType) {
		Log.d(TAG, "openFileChooser->3.x");
        if(onPageCallback != null) {
			// A single accept type is wrapped in a one-element array; a null type stays null.
			onPageCallback.onFileSelect(webView.getWebView().getContext(),null, valueCallback, acceptType != null ? new String[]{acceptType} : null);
		} else {
			valueCallback.onReceiveValue(null);
		}
    }
    
    @SuppressWarnings("unused")
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    	Log.d(TAG, "openFileChooser->4.x");
		if(onPageCallback != null) {
			onPageCallback.onFileSelect(webView.getWebView().getContext(),null, uploadMsg, acceptType != null ? new String[]{acceptType} : null);
		} else {
			uploadMsg.onReceiveValue(null);
		}
    }
    
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		Log.d(TAG, "onShowFileChooser");
		if(onPageCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Here the Uri[] callback goes in the first slot and the single-Uri slot is null, the
			// reverse of the older overloads.
			onPageCallback.onFileSelect(webView.getContext(), filePathCallback, null, fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null);
			return true;
		}
		// Returns false when there is no callback, telling WebView this client has not taken the request.
		return false;
	}

}
