/*
 * Receives the result of the storage permission request made by SaveImageRunnable and retries the
 * image save.
 */
package com.nd.paysdk.webpay.mvp.view;

import com.nd.paysdk.permission.NdPermission;
import com.nd.paysdk.permission.PermissionHelper;

import java.util.List;

final class StoragePermissionCallback implements PermissionHelper.RequestCallback {
    private final SaveImageRunnable imageRunnable;

    StoragePermissionCallback(SaveImageRunnable imageRunnable) {
        this.imageRunnable = imageRunnable;
    }

    @Override
    public final void callback(List<NdPermission> list) {
        // The granted list is ignored. The save restarts only if the app is now an external
        // storage manager; otherwise nothing happens and the image is not saved.
        if (PermissionHelper.isExternalStorageManager(this.imageRunnable.listener.dialog.getContext())) {
            this.imageRunnable.listener.dialog.startUrlTask(this.imageRunnable.url);
        }
    }
}
