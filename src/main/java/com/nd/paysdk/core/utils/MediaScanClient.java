/*
 * Scans one file into the media store. After the caller connects scanner, the connected callback
 * requests a scan of the stored path and MIME type, and the completion callback disconnects. The
 * scanner field is package-visible so the caller can start the connection.
 */
package com.nd.paysdk.core.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private String filePath;
    private String mimeType;
    MediaScannerConnection scanner;

    MediaScanClient(Context context, String filePath, String mimeType) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.scanner = new MediaScannerConnection(context, this);
    }

    @Override
    public final void onMediaScannerConnected() {
        this.scanner.scanFile(this.filePath, this.mimeType);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        this.scanner.disconnect();
    }
}
