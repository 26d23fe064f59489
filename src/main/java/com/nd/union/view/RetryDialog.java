/*
 * Shows a failure message on the alert layout, with the title and close icon hidden. It then
 * counts down once a second on the main looper, writing the seconds left into the button. Either
 * the button or the end of the count calls retry, which stops the countdown, closes the dialog and
 * calls the callback.
 */
package com.nd.union.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nd.union.R;
import com.nd.union.mvp.view.BaseDialog;

/**
 * Tells that a request failed and retries it: at once on the button, or by itself when the
 * countdown of the given seconds ends.
 */
public class RetryDialog extends BaseDialog {
    public interface RetryCallback {
        void confirm();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView confirmView;
    private final String confirmText;
    private final RetryCallback callback;
    /**
     * Changed only by tick, which decrements it after each display.
     */
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example with seconds 3: the button shows 3, 2 and 1 a second apart, and the fourth
            // run, a second after 1, retries. With 0, it retries the moment the dialog shows.
            if (secondsLeft <= 0) {
                retry();
                return;
            }
            confirmView.setText(confirmText + " (" + secondsLeft + ")");
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public RetryDialog(Activity activity, int seconds, String message, RetryCallback callback) {
        super(activity);
        this.callback = callback;
        this.secondsLeft = seconds;
        setContentView(R.layout.nd_union_dialog_alert);
        setCancelable(false);
        findViewById(R.id.nd_union_tv_dialog_title).setVisibility(View.GONE);
        findViewById(R.id.nd_union_iv_dialog_close).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.nd_union_tv_confirm_content)).setText(message);
        confirmText = activity.getString(R.string.nd_union_retry_default_confirm_tip);
        confirmView = findViewById(R.id.nd_union_tv_confirm_btn_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The first tick runs at once, so the count is visible as soon as the dialog appears.
        tick.run();
    }

    private void retry() {
        // Removing the pending tick keeps a button click from being followed by a second retry
        // when the countdown would have ended.
        handler.removeCallbacks(tick);
        dismiss();
        callback.confirm();
    }
}
