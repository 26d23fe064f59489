/*
 * Presenter contract for the browser: file selection, given both a Uri[] callback and a single-Uri
 * callback plus accept types, and restoring orientation.
 */
package com.nd.browser.mvp.presenter.ipresenter;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

public interface IBrowserPresenter extends IBasePresenter {
    void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg
            , String[] acceptTypes);
    void setOriginalOrientation();
}
