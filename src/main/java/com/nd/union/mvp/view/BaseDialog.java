package com.nd.union.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.nd.union.R;
import com.nd.union.mvp.manager.DialogManager;

/**
 * Base of the SDK's dialogs: while shown, each one is on DialogManager's stack, so the SDK can
 * find the current one and close them all.
 */
public abstract class BaseDialog extends Dialog {
    protected BaseDialog(Context context) {
        this(context, R.style.nd_union_dialog_style);
    }

    protected BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * A finishing activity cannot show a window, so then nothing is shown.
     */
    @Override
    public void show() {
        Context context = getContext();
        Activity activity = context instanceof Activity ? (Activity) context : getOwnerActivity();
        if (activity != null && activity.isFinishing()) {
            return;
        }
        super.show();
        DialogManager.add(this);
    }

    @Override
    public void dismiss() {
        DialogManager.remove(this);
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity results reach the dialog on top; subclasses that start activities override this.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
