/*
 * Decodes a base64 data URL into a bitmap and writes it to storage. It then posts UI work: a
 * success alert only if a non-empty path came back, and the loading-hide runnable in every
 * non-throwing case.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.core.utils.QrImageSaver;
import com.nd.paysdk.utils.ThreadUtils;

final class SaveImageTask implements Runnable {
    /**
     * Package-visible so the posted runnables can reach the dialog's context and loading calls.
     */
    final WebDialog dialog;
    private final String url;

    SaveImageTask(WebDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public final void run() {
        String outPath = "";
        Bitmap bitmap = QrImageSaver.decodeBase64Image(this.url);
        if (bitmap != null) {
            // On API 29 and up the gallery save is tried first. An empty path from it, or an older
            // API, falls back to saveBitmap.
            if (Build.VERSION.SDK_INT >= 29) {
                outPath = QrImageSaver.saveToGallery(this.dialog.getContext(), bitmap);
            }
            if (TextUtils.isEmpty(outPath)) {
                outPath = QrImageSaver.saveBitmap(this.dialog.getContext(), bitmap);
            }
            Log.d("payWebDialog", "onDownloadStart->path=" + outPath);
            if (!TextUtils.isEmpty(outPath)) {
                ThreadUtils.runOnUiThread(new SaveSuccessDialogRunnable(this));
            }
        }
        // Also runs when decoding returns null, so the loading state ends even for an unreadable
        // image.
        ThreadUtils.runOnUiThread(new ImageTaskDoneRunnable(this));
    }
}
