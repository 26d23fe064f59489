/*
 * Full-screen base dialog for the browser views. It fills the screen, hides the status and
 * navigation bars, extends into display cutouts, and registers with DialogManager when constructed
 * and unregisters on stop. Subclasses assign mConfig and call setContentView, which binds an
 * optional title and a close button whose click goes to DialogManager.back(). A Handler drives a
 * loading overlay, so showLoading, hideLoading and removeLoading are queued to the handler's
 * thread in call order. closeDialog dismisses, which also removes the overlay and the soft
 * keyboard, and then restores any saved activity system-UI flags.
 */
package com.nd.browser.mvp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.browser.manager.DialogManager;
import com.nd.browser.mvp.view.iview.IBaseView;
import com.nd.browser.r.Res;
import com.nd.browser.sdk.Config;
import com.nd.browser.util.NotchUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class BaseDialog extends Dialog implements IBaseView {
    private static final String TAG = "BaseDialog";
    /**
     * The host activity: show() checks whether it is finishing, and resetActivityUiOptions writes
     * to its decor view.
     */
    private Activity mContext;
    /**
     * Read in onCreate for the notch option, so a subclass must assign it before the dialog is
     * created; BrowserDialog does this in its constructor.
     */
    protected Config mConfig;
    private int layoutResID;
    /**
     * The android.R.id.content view, set only by setContentView(int); while non-null, hide() hides
     * this view instead of the window, and show() makes it visible again.
     */
    private View mRootView;

    private static final int MSG_SHOW_LOADING = 2001;
    private static final int MSG_HIDE_LOADING = 2002;
    private static final int MSG_REMOVE_LOADING = 2003;
    /**
     * Overlay built by the first show message and discarded by the remove message; null means none
     * exists.
     */
    private LinearLayout mLoadingLayout = null;
    /**
     * True after a successful show(), false after dismiss() or hide().
     */
    private boolean isShow = false;
    /**
     * Decor system-UI flags saved by initActivityUiOptions; zero means resetActivityUiOptions has
     * nothing to restore.
     */
    private int activityUiOptions = 0;


    protected BaseDialog(Activity context) {
        // All public construction uses the full-screen dialog theme.
        this(context, Res.style.nd_bw_dialog_full);
    }

    private BaseDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        // Not cancelable, so the platform's back-key cancel does not close it; back handling goes
        // through onBack and subclasses.
        this.setCancelable(false);
        DialogManager.add(this);
    }

    @Override
    public Activity getActivityContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The immersive flags are set here and again in setContentView(int), after the layout is
        // attached.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        if (mConfig != null && mConfig.isShowNotch()) {
            NotchUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with DialogManager.add in the constructor.
        DialogManager.remove(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.layoutResID = layoutResID;
        Window window = getWindow();
        if (window != null) {
            // Gravity on all four sides plus MATCH_PARENT makes the dialog window span the whole
            // screen, whatever size the theme gives.
            window.setGravity(Gravity.LEFT | Gravity.TOP | Gravity.BOTTOM | Gravity.RIGHT);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initTitle();
        // Kept for hide() and show(), which toggle this view instead of the window.
        mRootView = findViewById(android.R.id.content);
        hideSystemUi();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.LEFT | Gravity.TOP | Gravity.BOTTOM | Gravity.RIGHT);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initTitle();
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(Res.id.nd_bw_tv_dialog_title);
        int titleId = getTitleId();
        // 0 (the default from getTitleId) and -1 both mean no title, so the layout's text is left
        // unchanged.
        if (tvTitle != null && titleId != -1 && titleId != 0) {
            tvTitle.setText(titleId);
        }
        View ivClose = findViewById(Res.id.nd_bw_iv_dialog_close);
        if (ivClose != null) {
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    @Override
    public void onBack() {
        DialogManager.back();
    }

    private void hideInputKey() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Window win = getWindow();
        if (imm != null && win != null) {
            imm.hideSoftInputFromWindow(win.getDecorView().getWindowToken(), 0);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showProgressBar();
                    break;
                case MSG_HIDE_LOADING:
                    hideProgressBar();
                    break;
                case MSG_REMOVE_LOADING:
                    removeProgressBar();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; it is not overridden here.
            return false;
        }
    });

    @Override
    public void showLoading() {
        // Subclasses can switch the overlay off through loadingEnable; hide and remove messages
        // are still sent, so an existing overlay is cleared.
        if (loadingEnable()) {
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    @Override
    public void hideLoading() {
        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
    }

    @Override
    public void removeLoading() {
        mHandler.sendEmptyMessage(MSG_REMOVE_LOADING);
    }

    private void initProgressBar(Context context) {
        try {
            Log.d(TAG, "initProgressBar()->mProgressBar=" + mLoadingLayout);
            // A full-size layout centering an indeterminate spinner, added on top of
            // android.R.id.content.
            mLoadingLayout = new LinearLayout(context);
            mLoadingLayout.setGravity(Gravity.CENTER);

            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateDrawable(progressBar.getContext().getResources().getDrawable(Res.drawable.nd_bw_progress_large));
            ViewGroup.LayoutParams pbParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLoadingLayout.addView(progressBar, pbParams);
            //拦截touch,防止穿透
            mLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            View content = findViewById(android.R.id.content);
            // The overlay is attached only when the content view is a FrameLayout; otherwise it is
            // created but never added to the hierarchy.
            if (content != null && content instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT);
                ((FrameLayout) content).addView(mLoadingLayout, params);
            }

        } catch (Exception e) {
        }
    }

    private void showProgressBar() {
        // The first show builds and attaches the overlay; later shows only make it visible.
        if (mLoadingLayout == null) {
            initProgressBar(getContext());
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void removeProgressBar() {
        if (mLoadingLayout != null) {
            View content = findViewById(android.R.id.content);
            if (content != null && content instanceof FrameLayout) {
                ((FrameLayout) content).removeView(mLoadingLayout);
            }
            // Cleared so the next show message builds a fresh overlay.
            mLoadingLayout = null;
        }
    }

    @Override
    public void show() {
        try {
            // A missing or finishing activity cannot host the window, so the dialog is closed
            // instead of shown.
            if (mContext == null || mContext.isFinishing()) {
                closeDialog();
                return;
            }

            super.show();
            isShow = true;
            if (mRootView != null) {
                mRootView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "dismiss->" + this.toString());
        // Posted rather than run here, so the overlay is removed when the handler processes the
        // message.
        removeLoading();
        // Uses the decor view's window token, which is read before super.dismiss removes the
        // window.
        hideInputKey();
        try {
            super.dismiss();
        } catch (Exception e) {
        }
        isShow = false;
    }

    @Override
    public void hide() {
        // isSpecialDialog always returns false, so when setContentView(int) set a root view only
        // the content is hidden and the window stays; otherwise the window itself is hidden.
        if (mRootView != null && !isSpecialDialog()) {
            mRootView.setVisibility(View.GONE);
        } else {
            super.hide();
        }
        isShow = false;
    }

    /**
     * 销毁Dialog
     */
    @Override
    public void closeDialog() {
        dismiss();
        // Restoring after dismiss gives the activity its flags back once the dialog is gone.
        resetActivityUiOptions();
    }

    private void resetActivityUiOptions() {
        if (activityUiOptions != 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mContext.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                    }
                }
            };
            // Runs directly on the main thread, otherwise posts to the activity's UI thread,
            // because decor flags are set on the UI thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
            } else {
                mContext.runOnUiThread(runnable);
            }
        }
    }

    private void initActivityUiOptions(final Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Example: for activity flags LAYOUT_STABLE | LAYOUT_FULLSCREEN, the runnable below
            // clears LAYOUT_STABLE on both the activity and the saved value, so LAYOUT_FULLSCREEN
            // is what gets restored later.
            activityUiOptions = context.getWindow().getDecorView().getSystemUiVisibility();
            if ((activityUiOptions & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) > 0) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            activityUiOptions = activityUiOptions & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                            context.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示的时候隐藏底部虚拟按键
     */
    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int options = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // From KitKat on, sticky immersive mode is used with a translucent navigation bar.
                options |= View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            options |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // LAYOUT_STABLE is always cleared from the dialog's flags.
            options = options & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            final int finalOptions = options;
            getWindow().getDecorView().setSystemUiVisibility(finalOptions);
            // Re-applying on every system-UI change and on every focus change hides the bars again
            // after they are revealed.
            getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        public void onSystemUiVisibilityChange(int visibility) {
                            getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                        }
                    });
            getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    getWindow().getDecorView().setSystemUiVisibility(finalOptions);
                }
            });
            // Applied on every call, whether or not the notch option checked in onCreate is set.
            setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
    }

    public void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        // From Android P the platform attribute lets the layout extend into the cutout on the
        // short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        } else {
            // 华为全面屏适配
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Before P, tries a vendor LayoutParamsEx class by reflection; any failure,
                // including a missing class, falls back to calling Window.addExtraFlags with a
                // fixed value, and a second failure is only logged.
                Class<?> cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor layoutstructor = cls.getConstructor(WindowManager.LayoutParams.class);
                Object tmpInstance = layoutstructor.newInstance(attributes);
                Method method = cls.getMethod("addHwFlags", int.class);
                method.invoke(tmpInstance, NotchUtil.FLAG_NOTCH_SUPPORT);
            } catch (Exception e) {
                Log.e(TAG, "hw add notch screen flag api error");
                try {
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    method.invoke(window, 0x00000700);
                } catch (Exception ex) {
                    Log.e(TAG, "xm add notch screen flag api error");
                }
            }
        }
    }

    /**
     * Hook with no default behavior; BrowserDialog overrides it to forward to its presenter.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    private boolean isSpecialDialog() {
        return false;
    }

    /**
     * Overridable; returning false makes showLoading do nothing.
     */
    protected boolean loadingEnable() {
        return true;
    }

    /**
     * Overridable string resource id for the title view; 0 or -1 leaves the title unset.
     */
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void hideMainVIew() {
    }
}
