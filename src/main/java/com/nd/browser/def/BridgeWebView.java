/*
 * Runs a JavaScript bridge inside a WebView. init configures the settings and installs
 * BridgeWebViewClient and BridgeWebChromeClient. Bridge messaging is delegated to a WebViewHandle
 * whose URL loads come back through loadUrl. Cookies given to the constructor are written into
 * CookieManager before every load.
 */
package com.nd.browser.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nd.browser.jsbridge.BridgeHandler;
import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.Message;
import com.nd.browser.jsbridge.OnPageCallback;
import com.nd.browser.jsbridge.WebViewHandle;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView implements IBridgeWebView{

	/**
	 * Null when built from XML, in which case loads skip cookie syncing.
	 */
	private Map<String, String> mCookies;
	private OnPageCallback onPageCallback;
	
	private WebViewHandle viewHandle;
	private BridgeWebChromeClient webChromeClient;
	private BridgeWebViewClient webViewClient;
	
	public BridgeWebView(Context context, Map<String, String> cookies,
			OnPageCallback onPageCallback) {
		super(context);
		this.mCookies = cookies;
		this.onPageCallback = onPageCallback;

		// The fields must be set before init, because the BridgeWebChromeClient built there reads
		// getOnPageCallback in its constructor.
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	
	@Override
	public void loadUrl(String url) {
		// Every load replaces all stored cookies with this map (see synCookies).
		if(null != mCookies) {
			synCookies(getContext(), url, mCookies);
		}
		
		super.loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void init() {

		// The handle's URL loads go through this class's loadUrl, so bridge-triggered loads also
		// get the cookies.
		viewHandle = new WebViewHandle(new WebViewHandle.OnLoadUrlCallback() {
			
			@Override
			public void onLoadUrl(String url) {
				loadUrl(url);				
			}
		});
		
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		this.getSettings().setJavaScriptEnabled(true);

		// Remote content debugging is turned on only on API 19 and above, and only for debuggable
		// builds.
		if(Build.VERSION.SDK_INT >= 19
				&& (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			setWebContentsDebuggingEnabled(true);
		}
		
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);

		// 记住用户名和密码，表单数据
		settings.setSavePassword(true);
		settings.setSaveFormData(true);

		settings.setJavaScriptEnabled(true);
		// 启用localStorage
		settings.setDomStorageEnabled(true);

		if(Build.VERSION.SDK_INT >= 17) {
			// On API 17 and above, media waits for a user gesture before playing.
			settings.setMediaPlaybackRequiresUserGesture(true);
		}
		settings.setSupportMultipleWindows(true);

		// The clients are created last and kept in fields, so getPageUrl and onCustomViewHidden
		// can reach them.
		setWebViewClient(webViewClient = new BridgeWebViewClient(this));
		setWebChromeClient(webChromeClient = new BridgeWebChromeClient(this));
	}

	@Override
	public List<Message> getStartupMessage() {
		return viewHandle.getStartupMessage();
	}

	@Override
	public void setStartupMessage(List<Message> startupMessage) {
		viewHandle.setStartupMessage(startupMessage);
	}

	@Override
	public void setDefaultHandler(BridgeHandler defaultHandler) {
		viewHandle.setDefaultHandler(defaultHandler);
	}

	@Override
	public void handlerReturnData(String url) {
		viewHandle.handlerReturnData(url);
	}

	@Override
	public void flushMessageQueue() {
		viewHandle.flushMessageQueue();		
	}

	@Override
	public void dispatchMessage(Message m) {
		viewHandle.dispatchMessage(m);		
	}

	@Override
	public void registerHandler(String handlerName, BridgeHandler handler) {
		viewHandle.registerHandler(handlerName, handler);		
	}

	@Override
	public String getPageUrl() {
		// Delegates to the WebViewClient built in init.
		return webViewClient.getPageUrl();
	}

	@Override
	public OnPageCallback getOnPageCallback() {
		return onPageCallback;
	}


	@Override
	public void synCookies(Context context, String url,
			Map<String, String> cookies) {
		// createInstance must run first, or the getInstance call used for sync below has no
		// instance to return.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears every cookie in the shared store, not just this URL's, before writing the map.
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		Iterator<String> it = cookies.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = cookies.get(key);
			// Each entry is written as "key=value;"; for example {"sid":"abc"} becomes "sid=abc;"
			// for this URL.
			cookieManager.setCookie(url, key+"="+value+";");
		}
		
		CookieSyncManager.getInstance().sync();
		
	}

	@Override
	public void cleanWebClient() {
		// Only detaches the clients from WebView; the fields still hold them, so
		// onCustomViewHidden keeps working.
		setWebChromeClient(null);
		setWebViewClient(null);		
	}

	@Override
	public void onCustomViewHidden() {
		if(null != webChromeClient) {
			webChromeClient.onCustomViewHidden();
		}
	}

	@Override
	public View getWebView() {
		return this;
	}

}
