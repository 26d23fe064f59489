/*
 * Loading dialogs are made only through Builder, which collects the two cancel flags and applies
 * them to a new dialog in create.
 */
package com.nd.union.view;

import android.content.Context;

import com.nd.union.R;
import com.nd.union.mvp.view.BaseDialog;

/**
 * A spinner shown while the SDK waits for its server.
 */
public class LoadingDialog extends BaseDialog {
    /**
     * Private, so Builder.create is the only way to get one.
     */
    private LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.nd_union_dialog_loading);
    }

    public static class Builder {
        private final Context context;
        /**
         * Both flags start false, so a builder left unset gives a dialog that neither back nor an
         * outside tap closes.
         */
        private boolean cancelable;
        private boolean cancelOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
