package com.nd.union.view.callback;

public interface AlertCallback {
    void confirm();

    /**
     * Whether the dialog shows its close icon.
     */
    boolean closable();
}
