/*
 * Shows a short toast inflated from the SDK's own layout. The work is posted to the UI thread, so
 * it can be called from any thread.
 */
package com.nd.union.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.R;

/**
 * The SDK's short messages, in its own toast layout, shown from any thread.
 */
public class UnionToast {
    public static void showToast(Context context, int messageRes) {
        // The string is resolved on the caller's thread before the hand-over.
        showToast(context, context.getString(messageRes));
    }

    /**
     * An empty message shows nothing.
     */
    public static void showToast(final Context context, final String message) {
        // A null context also returns quietly, before any thread switch.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(context).inflate(R.layout.nd_union_toast_layout, null);
                ((TextView) view.findViewById(R.id.nd_union_text)).setText(message);
                // The toast is built on the application context, not on the context passed in.
                Toast toast = new Toast(context.getApplicationContext());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
