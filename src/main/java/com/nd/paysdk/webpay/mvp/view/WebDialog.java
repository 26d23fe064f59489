/*
 * Full-screen pay dialog holding a main WebView, built in code and added to a container, and a
 * secondary WebView from the layout used when a page opens another window. loadUrl hands the URL
 * to the WebPayUrlHandler presenter but loads it only once onCreate has built the WebView.
 * setPayResult stores payState, resultCode and resultMessage. finishPay destroys both WebViews,
 * dismisses the dialog and passes those values to InnerPay.onComplete. One page client and one
 * chrome client serve both views and drive the spinner, error panel and window switching.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.utils.LocaleUtils;
import com.nd.paysdk.core.utils.SystemUiUtils;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.paysdk.webpay.mvp.contract.PayResultListener;
import com.nd.paysdk.webpay.mvp.url.WebPayUrlHandler;

public class WebDialog extends BaseDialog implements View.OnClickListener, PayResultListener {
    /**
     * onCreate copies this into titleView once, and only when non-empty; later changes must go to
     * titleView directly.
     */
    String title;
    TextView titleView;
    WebView webView;
    /**
     * Secondary view from the layout, hidden at start; DialogChromeClient switches back to webView
     * when this view's page closes itself.
     */
    WebView moreWebView;

    private View closeButton;
    private ProgressBar loadingView;
    private LinearLayout webContainer;

    /**
     * Defaults to a cancel result with the localized cancel message, so closing before any
     * setPayResult reports cancellation.
     */
    PayState payState = PayState.Cancel;
    String resultMessage;
    private int resultCode;
    // -999: payment not finished yet
    int payStatus = -999;
    /**
     * First positive height measured by DialogWebView; 0 until then.
     */
    int webViewHeight = 0;

    WebPayUrlHandler presenter;
    private View errorLayout;
    private TextView errorText;
    private View reloadButton;

    private static final String TAG = "WebDialog";

    /**
     * A single client instance serves both WebViews, so callbacks from either view update this
     * same dialog.
     */
    private WebViewClient webViewClient = new DialogWebViewClient(this);
    private WebChromeClient chromeClient = new DialogChromeClient(this);

    public WebDialog(Context context) {
        super(context);
        presenter = new WebPayUrlHandler(this);
        // Resolved through the application context at construction, before BaseDialog.onCreate
        // applies the stored language.
        resultMessage = context.getApplicationContext().getString(Res.string.nd_pay_result_cancel);
    }

    public final void loadUrl(String payUrl) {
        // The presenter records the URL parameters even when the WebView does not exist yet; in
        // that case the page itself is not loaded.
        presenter.setUrlParams(payUrl);
        if (webView != null) {
            webView.loadUrl(payUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so BaseDialog's own window and system UI changes come after
        // it.
        SystemUiUtils.applySystemUiFlags(getWindow(), -1);
        super.onCreate(savedInstanceState);
        // Content is inflated after super.onCreate, so the stored language is already in the
        // resources.
        setContentView(Res.layout.nd_pay_web_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.FILL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        webContainer = (LinearLayout) findViewById(Res.id.nd_pay_webview_container);
        closeButton = findViewById(Res.id.nd_pay_dialog_close);
        titleView = (TextView) findViewById(Res.id.nd_pay_dialog_title);
        // Built in code as DialogWebView so its measured height never shrinks, then added to fill
        // the container.
        webView = new DialogWebView(this, getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, layoutParams);
        moreWebView = (WebView) findViewById(Res.id.nd_pay_webview_more);
        loadingView = (ProgressBar) findViewById(Res.id.nd_pay_dialog_loading);
        errorLayout = findViewById(Res.id.nd_pay_layout_webview_error);
        errorText = (TextView) findViewById(Res.id.nd_pay_tv_webview_error);
        reloadButton = findViewById(Res.id.nd_pay_btn_webview_reload);
        moreWebView.setVisibility(View.GONE);
        webView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // Both views get the same settings, JS bridge and download listener; the clients are
        // attached afterwards.
        configureWebView(webView);
        configureWebView(moreWebView);
        webView.setWebViewClient(webViewClient);
        moreWebView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        moreWebView.setWebChromeClient(chromeClient);
        closeButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings webSettings;
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setDomStorageEnabled(true);
        // No cache, so every load fetches the pages fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        // Multiple windows plus automatic window opening make window.open reach
        // DialogChromeClient.onCreateWindow instead of navigating in place.
        webSettings.setSupportMultipleWindows(true); //支持多窗口
        // Every page loaded in this view can reach the bridge under the name 'ndpaysdk'.
        webView.addJavascriptInterface(new JsBridge(this), "ndpaysdk");
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id.nd_pay_dialog_close) {
            // While payStatus is still -999 the user must confirm, with OK wired to
            // WebDialogClickListener and Cancel only closing the alert; any other value finishes
            // at once.
            if (payStatus == -999) {
                new AlertDialog.Builder(getContext())
                        .setMessage(LocaleUtils.getLocalizedString(getContext(), Res.string.nd_pay_cancel_pay_tips))
                        .setPositiveButton(LocaleUtils.getLocalizedString(getContext(), Res.string.nd_pay_ok), new WebDialogClickListener(this))
                        .setNegativeButton(LocaleUtils.getLocalizedString(getContext(), Res.string.nd_pay_cancel), null)
                        .show();
            } else {
                finishPay();
            }
        } else if (v.getId() == Res.id.nd_pay_btn_webview_reload) {
            // Reload targets whichever WebView is visible; if neither is, only the error panel is
            // hidden.
            errorLayout.setVisibility(View.GONE);
            if (webView.getVisibility() == View.VISIBLE) {
                webView.reload();
            } else if (moreWebView.getVisibility() == View.VISIBLE) {
                moreWebView.reload();
            }
        }
    }

    public final void showError(int errorCode, String description) {
        Log.w("payWebDialog", errorCode + "#" + description);
        errorLayout.setVisibility(View.VISIBLE);
        // With no network the localized offline text replaces the 'code#description' message.
        if (!WebPayUrlHandler.isNetworkAvailable(getContext())) {
            errorText.setText(Res.string.nd_pay_network_disabled);
        } else {
            errorText.setText(errorCode + "#" + description);
        }
    }

    /**
     * 完成支付，销毁webView，返回结果给调用端
     */
    public final void finishPay() {
        // Both WebViews are stopped and destroyed before dismissing, so neither can be used after
        // this call.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        if (moreWebView != null) {
            moreWebView.stopLoading();
            moreWebView.destroy();
        }
        dismiss();

        // Reports whatever setPayResult last stored, or the cancel defaults.
        InnerPay.onComplete(payState, resultCode, "", resultMessage);
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public final void setPayResult(PayState payState, int code, String resultMessage) {
        // Only stores the values; nothing is reported until finishPay.
        this.payState = payState;
        this.resultCode = code;
        this.resultMessage = resultMessage;
    }

    // true when both the app's target SDK and the device are at API 30 or above
    boolean isTargetingApi30(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= 30 && Build.VERSION.SDK_INT >= 30;
    }

    void startUrlTask(String url) {
        // The UI-thread runnable and the background SaveImageTask run on separate threads, so no
        // order between them is assured.
        ThreadUtils.runOnUiThread(new WebDialogRunnable(this));
        ThreadUtils.runOnSubThread(new SaveImageTask(this, url));
    }
}
