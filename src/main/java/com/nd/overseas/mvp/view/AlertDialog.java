/*
 * Each text is set through show(), which hides its view when the text is empty, so a null or empty
 * cancelText removes the cancel button. Confirm and cancel both end in close(), which takes this
 * dialog off the stack and shows DialogManager's current screen again.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.RetryDialogListener;
import com.nd.overseas.r.Res;

/**
 * A message with a confirm button and, when it has a cancel text, a cancel button; an empty title
 * is left out. Confirm is the listener's onRetry, cancel and Back its onCancel. On closing, the
 * screen below shows again.
 */
public class AlertDialog extends BaseDialog {

    private final String title;
    private final String content;
    private final String cancelText;
    private final String confirmText;
    private final RetryDialogListener listener;

    public AlertDialog(Activity activity, String title, String content, String cancelText, String confirmText, RetryDialogListener listener) {
        super(activity);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_alert);
        show(Res.id.nd_tv_title, title);
        show(Res.id.nd_tv_content, content);
        show(Res.id.nd_btn_confirm, confirmText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close happens before onRetry runs. With canDismiss false the alert stays up
                // and onRetry is still called, so a second tap calls it again.
                if (listener.canDismiss()) {
                    close();
                }
                listener.onRetry();
            }
        });
        show(Res.id.nd_btn_cancel, cancelText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private TextView show(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onBackPressed() {
        // A listener that returns false from onCancel keeps the alert open for both Back and the
        // cancel button.
        if (listener.onCancel()) {
            close();
        }
    }

    private void close() {
        closeDialog();
        // Once this dialog has left the stack, getCurrent gives the screen beneath, if any, which
        // is shown again in case it was hidden.
        BaseDialog below = DialogManager.getCurrent();
        if (below != null) {
            below.show();
        }
    }
}
