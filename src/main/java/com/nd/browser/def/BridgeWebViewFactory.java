/*
 * Builds IBridgeWebView instances, choosing between the default BridgeWebView and an optional TBS
 * implementation. The TBS engine and view are reached only by class name through reflection, so
 * this code runs whether or not those classes are present. Every reflection failure is caught and
 * ignored; creation then falls back to the default view.
 */
package com.nd.browser.def;

import android.content.Context;
import android.view.View;

import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.OnPageCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class BridgeWebViewFactory {
	
	private static final String TBS_ENGINE_VIEW_CLS = "com.nd.browser.tbs.TbsEngine";
	private static final String TBS_WEB_VIEW_CLS = "com.nd.browser.tbs.BridgeWebView";
	
	public static final String DEF_WEB = "def";
	public static final String TBS_WEB = "tbs";
	
	/**
	 * Calls the static init(Context) of the TBS engine if that class exists; any exception,
	 * including a missing class, is ignored.
	 */
	public static void init(Context context) {
		try {
			Class tbsEngine = Class.forName(TBS_ENGINE_VIEW_CLS);
			Method init= tbsEngine.getMethod("init", Context.class);
			init.setAccessible(true);
			init.invoke(null, context);
		} catch (Exception e) {
		}
	}
	
	public static IBridgeWebView create(Context context,String type, Map<String, String> cookies,
                                        OnPageCallback onPageCallback) {
		IBridgeWebView view = null;
		// Only "tbs" tries the TBS view; any other value, including null or DEF_WEB, uses the
		// default.
		if(TBS_WEB.equals(type)) {
			view = createTbsWebView(context, cookies, onPageCallback);
		}
		// Also used when the TBS class is missing or its construction failed.
		if(view == null) {
			view = new BridgeWebView(context,cookies, onPageCallback) {

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Takes exactly the size the parent's specs give, ignoring content; under an
					// UNSPECIFIED spec that size may be 0.
					setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
				}
			};
		}
		return view;
	}
	
	private static Class getTbsWebViewCls(){
		try {
			return Class.forName(TBS_WEB_VIEW_CLS);
		} catch (Exception e) {
		}
		return null;
	}
	
	private static IBridgeWebView createTbsWebView(Context context,Map<String, String> cookies,
			OnPageCallback onPageCallback) {
		
		Class tbsWebviewCls = getTbsWebViewCls();
		if(null == tbsWebviewCls) {
			return null;
		}
		
		IBridgeWebView view = null;
		Constructor cs;
		try {
			// Requires a public (Context, Map, OnPageCallback) constructor. A class that does not
			// implement IBridgeWebView fails the cast, which is caught, so null is returned.
			cs = tbsWebviewCls.getConstructor(Context.class, Map.class, OnPageCallback.class);
			view = (IBridgeWebView) cs.newInstance(context,cookies, onPageCallback);
		} catch (Exception e) {
		}
		return view;
	}
}
