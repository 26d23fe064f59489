/*
 * Each dialog registers itself with DialogManager in its constructor and leaves the stack on
 * closeDialog or when stopped, so closed or stopped screens are dropped. Its BaseView methods send
 * loading to DialogManager's shared loading dialog, bound to the game activity kept here.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.iview.BaseView;

/**
 * Base of the SDK's screens: a full-window dialog on the game's activity, kept on
 * DialogManager's stack from its creation until it is closed.
 */
public abstract class BaseDialog extends Dialog implements BaseView {

    private final Activity activity;

    public BaseDialog(Activity activity) {
        // The translucent no-title theme lets the game show through the transparent parts of each
        // layout.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        DialogManager.add(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // layoutInDisplayCutoutMode exists only from API 28 (P). On older devices, or when the
        // config is absent or has showNotch off, the default cutout handling stays.
        if (window != null && isDisplayInCutOut() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /**
     * Whether the screen may lay out under a display cutout; the config's showNotch by default.
     */
    protected boolean isDisplayInCutOut() {
        return SdkContext.getInstance().getConfig() != null && SdkContext.getInstance().getConfig().showNotch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing here as well covers screens dismissed without closeDialog.
        DialogManager.remove(this);
    }

    @Override
    public void closeDialog() {
        DialogManager.remove(this);
        dismiss();
    }

    @Override
    public Activity getActivityContext() {
        return activity;
    }

    @Override
    public void hideMainVIew() {
        // INVISIBLE keeps the content's layout space, so the window keeps its size while hidden.
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading() {
        DialogManager.showLoadingDialog(activity);
    }

    @Override
    public void hideLoading() {
        DialogManager.hideLoadingDialog();
    }
}
