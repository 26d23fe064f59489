/*
 * Starts saving an image URL through the dialog's startUrlTask when storage access needs no
 * prompt. Otherwise it requests external storage permission and leaves the retry to
 * StoragePermissionCallback.
 */
package com.nd.paysdk.webpay.mvp.view;

import com.nd.paysdk.permission.PermissionHelper;
import com.nd.paysdk.r.Res;

final class SaveImageRunnable implements Runnable {
    /**
     * Package-visible so StoragePermissionCallback can retry the same save with the same dialog
     * and URL.
     */
    final WebDownloadListener listener;
    final String url;

    SaveImageRunnable(WebDownloadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public final void run() {
        // The permission request is skipped when isTargetingApi30 holds or the app is already an
        // external storage manager.
        if (this.listener.dialog.isTargetingApi30(this.listener.dialog.getContext()) || PermissionHelper.isExternalStorageManager(this.listener.dialog.getContext())) {
            this.listener.dialog.startUrlTask(this.url);
            return;
        }
        PermissionHelper.checkRequestExternalStorage(this.listener.dialog.getContext(), this.listener.dialog.getContext().getString(Res.string.nd_permission_storage_qrimage), true, new StoragePermissionCallback(this));
    }
}
