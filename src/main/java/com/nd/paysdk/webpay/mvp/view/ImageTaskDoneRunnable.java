/*
 * SaveImageTask posts this runnable to the UI thread once saving ends, whether or not it
 * succeeded. It calls hideLoading on that task's dialog.
 */
package com.nd.paysdk.webpay.mvp.view;

final class ImageTaskDoneRunnable implements Runnable {
    private final SaveImageTask saveImageTask;

    ImageTaskDoneRunnable(SaveImageTask saveImageTask) {
        this.saveImageTask = saveImageTask;
    }

    @Override
    public final void run() {
        this.saveImageTask.dialog.hideLoading();
    }
}
