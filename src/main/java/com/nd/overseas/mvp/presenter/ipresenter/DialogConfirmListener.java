package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.util.LogDebug;

/**
 * The buttons of a confirm dialog. A listener overrides the answers it acts on; the dialog closes
 * itself either way.
 */
public class DialogConfirmListener {

    public void onConfirm() {
        LogDebug.d("DialogConfirmListener", "confirmed", null);
    }

    public void onCancel() {
        LogDebug.d("DialogConfirmListener", "cancelled", null);
    }
}
