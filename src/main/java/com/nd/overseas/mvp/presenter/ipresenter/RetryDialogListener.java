package com.nd.overseas.mvp.presenter.ipresenter;

/**
 * The buttons of a dialog that offers to try again (or to go on).
 */
public interface RetryDialogListener {

    void onRetry();

    /**
     * The cancel button; false keeps the dialog open.
     */
    default boolean onCancel() {
        return true;
    }

    /**
     * Whether the dialog closes when onRetry is chosen.
     */
    default boolean canDismiss() {
        return true;
    }
}
