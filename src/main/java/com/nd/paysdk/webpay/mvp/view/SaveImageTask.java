package com.nd.paysdk.webpay.mvp.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.core.utils.QrImageSaver;
import com.nd.paysdk.utils.ThreadUtils;

/**
 * Decodes a base64 image, writes it to storage, then posts the UI updates.
 */
final class SaveImageTask implements Runnable {
    final WebDialog dialog;
    private final String imagePath;

    SaveImageTask(WebDialog dialog, String str) {
        this.dialog = dialog;
        this.imagePath = str;
    }

    @Override
    public final void run() {
        String outPath = "";
        Bitmap decodeBase64Image = QrImageSaver.decodeBase64Image(this.imagePath);
        if (decodeBase64Image != null) {
            // On API 29 and up, the gallery save is tried first. An empty path falls back to
            // saveBitmap.
            if (Build.VERSION.SDK_INT >= 29) {
                outPath = QrImageSaver.saveToGallery(this.dialog.getContext(), decodeBase64Image);
            }
            if (TextUtils.isEmpty(outPath)) {
                outPath = QrImageSaver.saveBitmap(this.dialog.getContext(), decodeBase64Image);
            }
            Log.d("payWebDialog", "onDownloadStart->path=" + outPath);
            if (!TextUtils.isEmpty(outPath)) {
                ThreadUtils.runOnUiThread(new SaveSuccessDialogRunnable(this));
            }
        }
        // Posted whether or not decoding and saving succeeded, so loading gets hidden either way.
        ThreadUtils.runOnUiThread(new ImageTaskDoneRunnable(this));
    }
}
