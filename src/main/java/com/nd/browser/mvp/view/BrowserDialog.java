/*
 * Full-screen browser dialog hosting a bridge WebView, with back, forward and refresh buttons, a
 * page-loading spinner, an optional bottom menu and full-screen video. The constructor stores the
 * URL, the Config and a login cookie. onCreate builds and sizes the layout, creates the WebView,
 * loads the URL, registers presenter handlers, and hooks application lifecycle callbacks that
 * pause and resume the WebView. Page start and finish callbacks drive the spinner and the
 * navigation buttons, and BrowserPresenter handles file selection, orientation and activity
 * results. dismiss, or destruction of the host activity, releases the WebView.
 */
package com.nd.browser.mvp.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nd.browser.def.BridgeWebViewFactory;
import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.OnPageCallback;
import com.nd.browser.manager.DialogManager;
import com.nd.browser.mvp.presenter.BrowserPresenter;
import com.nd.browser.mvp.view.iview.IBrowserView;
import com.nd.browser.r.Res;
import com.nd.browser.sdk.Config;
import com.nd.browser.util.MyUtils;
import com.nd.browser.util.ScreenShotHelper;

import java.util.HashMap;
import java.util.Map;

public class BrowserDialog extends BaseDialog implements IBrowserView, View.OnClickListener, OnPageCallback {
    private String mPageUrl;
    private Map<String, String> mCookies;
    /**
     * Sizes requested by Config, compared in pixels in initView and used only when they pass that
     * range check.
     */
    private int configContainerW, configContainerH;
    /**
     * Chooses whether initView checks the requested width against the screen width (0) or against
     * the screen height (any other value).
     */
    private int orientation;
    private BrowserPresenter presenter;


    /**
     * Created in onCreate; set to null when the host activity is destroyed.
     */
    protected IBridgeWebView mWebView;
    private Button mUrlBack;
    private Button mUrlForward;
    private Button mRefresh;
    private View pbView;
    private View mainView;
    private Application.ActivityLifecycleCallbacks mLifecycleCallback;
    private View mContainerDialog;
    /**
     * The container size from the layout, replaced by the size saved when entering full screen;
     * toggleFullScreen restores it on exit.
     */
    private int mContainerW, mContainerH;
    /**
     * Whether the container currently fills the dialog; only toggleFullScreen flips it.
     */
    private boolean isFullScreen = false;
    private Drawable mBackgroundDw;
    /**
     * The WebView's full-screen video view while it is shown; non-null means video full screen is
     * active.
     */
    private View xCustomView;
    private FrameLayout mFullVideoView;
    private View bottomMenuView; //浏览器底部导航

    public BrowserDialog(Activity context, String url, Config config) {
        super(context);
        setParams(url, config);
    }

    private void setParams(String url, Config config) {
        Map<String, String> cookie = null;
        if (config != null) {
            String token = config.getAccessToken();
            // Logs only whether a token exists, never its value.
            Log.d("BrowserDialog", "accessToken:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
            if (!TextUtils.isEmpty(token)) {
                cookie = new HashMap<String, String>();
                // A non-empty token becomes a cookie passed to the WebView factory; an empty or
                // missing token leaves mCookies null.
                cookie.put("ND91CommonPassportLogin", token);
            }
            configContainerW = config.getBrowserWidth();
            configContainerH = config.getBrowserHeight();
            orientation = config.getOrientation();
        }
        Log.d("BrowserDialog", "url:" + url);
        mPageUrl = url;
        mCookies = cookie;
        mConfig = config;
        // Without a Config a default one is used, but sizes and orientation stay 0, so initView
        // keeps the layout's sizes.
        if (mConfig == null) {
            mConfig = new Config();
        }
    }

    /**
     * Lazy and synchronized, so every caller shares one presenter bound to this dialog.
     */
    private synchronized BrowserPresenter getPresenter() {
        if (presenter == null) {
            presenter = new BrowserPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initView binds it, the WebView container
        // must exist before initWebView, and initData loads the URL into the WebView just created.
        setContentView(getLayoutId());
        initView();
        initWebView();
        initData();
        mLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (mWebView != null) {
                    mWebView.onResume();
                    mWebView.resumeTimers();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mWebView != null) {
                    mWebView.onPause();
                    mWebView.pauseTimers();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The host activity's destruction, or dismiss, tears the WebView down. Resume and
                // pause above fire for any activity in the application.
                if (activity != null && activity == getActivityContext()) {
                    releaseWebView();
                    // Nulled so a later dismiss does not destroy the same WebView a second time.
                    mWebView = null;
                }
            }
        };
        // Registered on the whole application and unregistered in dismiss.
        getActivityContext().getApplication().registerActivityLifecycleCallbacks(mLifecycleCallback);
        // The spinner stays until onPageFinish hides it.
        showPageLoading();
    }

    private void initData() {
        loadUrl();
        // Handlers are registered after loadUrl has been called on the same WebView.
        getPresenter().registerHandlers(mWebView);
    }

    protected int getLayoutId() {
        return Res.layout.nd_bw_dialog_web_large;
    }

    @Override
    public Config getConfig() {
        return mConfig;
    }

    @Override
    public IBridgeWebView getWebView() {
        return mWebView;
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    private void initView() {
        mContainerDialog = findViewById(Res.id.nd_bw_dialog_container);
        mFullVideoView = (FrameLayout) findViewById(Res.id.nd_bw_video_fullView);
        mainView = findViewById(Res.id.nd_bw_dialog_main);
        // The main view stays hidden until the first page finishes loading.
        mainView.setVisibility(View.GONE);
        bottomMenuView = findViewById(Res.id.nd_bw_iv_webview_bottom);
        mUrlBack = (Button) findViewById(Res.id.nd_bw_webview_back);
        mUrlForward = (Button) findViewById(Res.id.nd_bw_webview_go);
        mRefresh = (Button) findViewById(Res.id.nd_bw_webview_refresh);

        // Disabled until onPageFinish reads the WebView's history.
        mUrlBack.setEnabled(false);
        mUrlForward.setEnabled(false);

        mUrlBack.setOnClickListener(this);
        mUrlForward.setOnClickListener(this);
        mRefresh.setOnClickListener(this);

        //容器大小
        ViewGroup.LayoutParams lp = mContainerDialog.getLayoutParams();
        mContainerW = lp.width;
        mContainerH = lp.height;
        if (orientation == 0) {
            // A requested size is used only when it is at least 270dp and no larger than the
            // screen. For example, if dip2px returns 810 and the screen is 1080 wide, a width of
            // 900 is used, while 600 or 1200 falls back to the layout width. For any other
            // orientation, width is checked against screen height and height against screen width.
            lp.width = configContainerW >= MyUtils.dip2px(getActivityContext(), 270.0F) && configContainerW <= ScreenShotHelper.getScreenWidth() ? configContainerW : mContainerW;
            lp.height = configContainerH >= MyUtils.dip2px(getActivityContext(), 270.0F) && configContainerH <= ScreenShotHelper.getScreenHeight() ? configContainerH : mContainerH;
        } else {
            lp.width = configContainerW >= MyUtils.dip2px(getActivityContext(), 270.0F) && configContainerW <= ScreenShotHelper.getScreenHeight() ? configContainerW : mContainerW;
            lp.height = configContainerH >= MyUtils.dip2px(getActivityContext(), 270.0F) && configContainerH <= ScreenShotHelper.getScreenWidth() ? configContainerH : mContainerH;
        }
        mContainerDialog.setLayoutParams(lp);
        // Saved for toggleFullScreen, which restores it when leaving full screen.
        mBackgroundDw = mContainerDialog.getBackground();
        mContainerDialog.setBackground(mBackgroundDw);
        if (mConfig != null && mConfig.isFullScreen()) {
            // Runs after the size check, so leaving full screen returns to the checked size.
            toggleFullScreen();
        }
        if (mConfig != null && !mConfig.isWithBottomMenu()) {
            // Flips the layout's own visibility, so a menu shown by the layout starts out hidden.
            toggleBottomMenu();
        }
    }


    private void initWebView() {
        // The key is "tbs" when the config asks for it, otherwise "def", and is passed to
        // BridgeWebViewFactory.
        String webviewType = (mConfig != null && mConfig.isTbsWeb()) ? "tbs" : "def";
        // This dialog is passed as the page callback, so onPageStarted, onPageFinish and the
        // custom-view events come back here.
        mWebView = BridgeWebViewFactory.create(getActivityContext(), webviewType, mCookies, this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) findViewById(Res.id.nd_bw_webview_container)).addView(mWebView.getWebView(), params);
    }

    private void loadUrl() {
        if (mWebView != null) {
            mWebView.loadUrl(mPageUrl);
        }
    }

    @Override
    public void showPageLoading() {
        // Looked up on first use, since showPageLoading runs from onCreate and from page
        // callbacks.
        if (pbView == null) {
            pbView = findViewById(Res.id.nd_bw_pb_layout);
        }
        pbView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePageLoading() {
        if (pbView == null) {
            pbView = findViewById(Res.id.nd_bw_pb_layout);
        }
        pbView.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinish() {
        // The first finished page reveals the main view.
        if (mainView.getVisibility() != View.VISIBLE)
            mainView.setVisibility(View.VISIBLE);
        // The back and forward buttons follow the WebView's history after every page.
        if (mWebView.canGoBack()) {
            mUrlBack.setEnabled(true);
        } else {
            mUrlBack.setEnabled(false);
        }
        if (mWebView.canGoForward()) {
            mUrlForward.setEnabled(true);
        } else {
            mUrlForward.setEnabled(false);
        }
        hidePageLoading();
    }

    @Override
    public void onPageStarted() {
        showPageLoading();
    }


    @Override
    public void onShowCustomView(View view) {
        getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // INVISIBLE hides the container but keeps its layout space.
        getContainerView().setVisibility(View.INVISIBLE);
        // 如果一个视图已经存在，那么立刻终止
        if (xCustomView != null) {
            // The landscape request and hidden container above stay in effect on this early
            // return; the new view is refused through onCustomViewHidden.
            mWebView.onCustomViewHidden();
            return;
        }
        getFullVideoView().addView(view);
        xCustomView = view;
        getFullVideoView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (xCustomView == null)// 不是全屏播放状态
            return;
        // Restores the orientation that onShowCustomView forced to landscape.
        getPresenter().setOriginalOrientation();
        xCustomView.setVisibility(View.GONE);
        getFullVideoView().removeView(xCustomView);
        xCustomView = null;
        getFullVideoView().setVisibility(View.GONE);
        // Tells the WebView its custom view is gone, after the view has been removed.
        mWebView.onCustomViewHidden();
        getContainerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        // closeDialog also restores the activity's saved system-UI flags after dismissing.
        closeDialog();
    }

    @Override
    public void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadFile,
                             String[] acceptType) {
        getPresenter().onFileSelect(context, filePathCallback, uploadFile, acceptType);
    }
    @Override
    public void dismiss() {
        // super.dismiss first removes the overlay and the keyboard; then the lifecycle callbacks
        // are dropped and the WebView is released.
        super.dismiss();
        getActivityContext().getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallback);
        releaseWebView();
    }

    /** Empties the full-screen video view, and stops and destroys the WebView. */
    private void releaseWebView() {
        if (mFullVideoView != null) {
            mFullVideoView.removeAllViews();
        }
        if (mWebView != null) {
            // The page is replaced with about:blank before loading stops, the client is cleared
            // and the WebView is destroyed.
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.cleanWebClient();
            mWebView.destroy();
        }
    }

    @Override
    public void toggleBottomMenu() {
        if (bottomMenuView != null) {
            if (bottomMenuView.getVisibility() == View.VISIBLE) {
                bottomMenuView.setVisibility(View.GONE);
            } else {
                bottomMenuView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void toggleFullScreen() {
        // Example: on the first call a 900x600 container is saved and becomes MATCH_PARENT; the
        // next call sets it back to 900x600 with the saved background.
        ViewGroup.LayoutParams lp = mContainerDialog.getLayoutParams();
        if (isFullScreen) {
            lp.width = mContainerW;
            lp.height = mContainerH;
            mContainerDialog.setLayoutParams(lp);
            mContainerDialog.setBackground(mBackgroundDw);
        } else {
            mContainerW = lp.width;
            mContainerH = lp.height;
            mBackgroundDw = mContainerDialog.getBackground();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mContainerDialog.setLayoutParams(lp);
        }
        isFullScreen = !isFullScreen;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        getPresenter().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id.nd_bw_webview_back) {
            if (mWebView != null) {
                mWebView.goBack();
            }
        } else if (v.getId() == Res.id.nd_bw_webview_go) {
            if (mWebView != null) {
                mWebView.goForward();
            }
        } else if (v.getId() == Res.id.nd_bw_webview_refresh) {
            if (mWebView != null) {
                mWebView.reload();
            }
        }
    }

    @Override
    public View getContainerView() {
        return mContainerDialog;
    }

    @Override
    public FrameLayout getFullVideoView() {
        return mFullVideoView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: first leaves video full screen, then steps back through history, and with no
        // history left blanks the page and lets DialogManager handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (xCustomView != null) {
                onHideCustomView();
                getPresenter().setOriginalOrientation();
                return true;
            } else if (mWebView == null) {
                return super.onKeyDown(keyCode, event);
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                mWebView.loadUrl("about:blank");
                DialogManager.back();
            }
        }
        // Returns false for the history and close branches and for every other key, so those
        // events are not reported as handled.
        return false;
    }
}
