/*
 * Holds the SDK's dialogs in a vector ordered by when they were shown, with the newest at the end,
 * plus one loading dialog and one mask dialog in static fields. BaseDialog.show calls add and
 * BaseDialog.dismiss calls remove, so getCurrent follows the top of the stack. Every method
 * synchronizes on the class, so the stack and both fields change together.
 */
package com.nd.union.mvp.manager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nd.union.R;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.view.LoadingDialog;

import java.util.Vector;

/**
 * The stack of shown SDK dialogs (the last one is the current one), the loading dialog and the
 * mask, a clear full-screen dialog that stops touches on the game while the SDK works.
 */
public final class DialogManager {
    private static final Vector<BaseDialog> dialogs = new Vector<>();
    private static LoadingDialog loadingDialog;
    private static Dialog maskDialog;

    public static synchronized void add(BaseDialog dialog) {
        // Removing first moves a dialog that is already on the stack to the top instead of listing
        // it twice; for example, [A, B] followed by add(A) gives [B, A].
        dialogs.remove(dialog);
        dialogs.add(dialog);
    }

    public static synchronized void remove(BaseDialog dialog) {
        dialogs.remove(dialog);
    }

    public static synchronized BaseDialog getCurrent() {
        return dialogs.isEmpty() ? null : dialogs.lastElement();
    }

    /**
     * Closes every SDK dialog, the loading dialog and the mask included.
     */
    public static synchronized void clear() {
        // Walks from the end because each BaseDialog.dismiss calls remove and shrinks the vector;
        // with [A, B, C] it closes C, then B, then A, and no index is skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            dialogs.get(i).dismiss();
        }
        loadingDialog = null;
        hideMaskDialog();
    }

    public static synchronized void showLoadingDialog(Activity activity) {
        // A loading dialog that is still showing is kept, so repeated calls never stack spinners;
        // a dismissed one is replaced with a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // It can't be cancelled by back or by an outside touch, so only hideLoadingDialog or clear
        // removes it.
        loadingDialog = new LoadingDialog.Builder(activity).setCancelable(false).setCancelOutside(false).create();
        loadingDialog.show();
    }

    public static synchronized void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static synchronized void showMaskDialog(Activity activity) {
        if ((maskDialog != null && maskDialog.isShowing()) || activity.isFinishing()) {
            return;
        }
        maskDialog = new Dialog(activity, R.style.nd_union_dialog_full);
        maskDialog.setCancelable(false);
        // An empty, transparent, undimmed window that fills the screen shows nothing, but it takes
        // every touch meant for the game.
        maskDialog.setContentView(new FrameLayout(activity));
        maskDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        maskDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        maskDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        maskDialog.show();
    }

    public static synchronized void hideMaskDialog() {
        if (maskDialog != null) {
            maskDialog.dismiss();
            // Clearing the field lets the next showMaskDialog build a new mask.
            maskDialog = null;
        }
    }
}
