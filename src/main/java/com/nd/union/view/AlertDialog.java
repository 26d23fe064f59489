/*
 * Builds a modal one-button message dialog from a single layout. The constructor sets the title,
 * message and button text once. The callback decides what confirm does after the dialog closes and
 * whether the close icon shows.
 */
package com.nd.union.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.union.R;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.view.callback.AlertCallback;

/**
 * A message with one confirm button. An empty title hides the title; an empty button text keeps
 * the default one.
 */
public class AlertDialog extends BaseDialog {
    public AlertDialog(Context context, int messageRes, AlertCallback callback) {
        // Passing empty title and button text hides the title and leaves the layout's own button
        // label.
        this(context, "", context.getString(messageRes), "", callback);
    }

    public AlertDialog(Context context, String title, String content, String confirm, final AlertCallback callback) {
        super(context);
        setContentView(R.layout.nd_union_dialog_alert);
        // With cancelling off, the dialog closes only through its confirm button or the close
        // icon.
        setCancelable(false);
        TextView titleView = findViewById(R.id.nd_union_tv_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.nd_union_tv_confirm_content)).setText(content);
        TextView confirmView = findViewById(R.id.nd_union_tv_confirm_btn_confirm);
        if (!TextUtils.isEmpty(confirm)) {
            confirmView.setText(confirm);
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the callback runs with it already closed.
                dismiss();
                if (callback != null) {
                    callback.confirm();
                }
            }
        });
        View close = findViewById(R.id.nd_union_iv_dialog_close);
        // A null callback hides the close icon. The icon only dismisses and never calls confirm.
        close.setVisibility(callback != null && callback.closable() ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
