/*
 * Callback run once when the dialog stack in DialogManager empties.
 */
package com.nd.browser.manager;

public interface OnDialogBackListener {

    public void onFinish();
}
