/*
 * Decodes QR images received as base64 data URIs and stores bitmaps as JPEG among the shared
 * pictures, returning a path, or an empty string or null on failure. saveToGallery inserts a
 * MediaStore row and streams the bitmap into it, using Pictures/qr_image and the pending flag on
 * API 29 and up. saveBitmap goes through MediaStore.insertImage, then moves a JPEG result into
 * Pictures/qr_image or writes the bitmap there directly, and finally has the media scanner index
 * the file. File names come from the current time in milliseconds.
 */
package com.nd.paysdk.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class QrImageSaver {
    public QrImageSaver() {
    }

    public static Bitmap decodeBase64Image(String dataUri) {
        try {
            String[] parts = dataUri.split(",");
            // Only the text after the first comma is decoded, so "data:image/png;base64,<payload>"
            // yields <payload>. Input without a comma, or null input, throws and returns null.
            // Flag 0 is Base64.DEFAULT.
            byte[] decodedBytes = Base64.decode(parts[1], 0);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String saveToGallery(Context context, Bitmap bmp) {
        try {
            String fileName = String.valueOf(System.currentTimeMillis());
            String relativePath = Environment.DIRECTORY_PICTURES + File.separator + "qr_image";
            ContentValues values = new ContentValues();
            // Sets the display name and MIME type. On API 29 and up it also sets the relative path
            // and the pending flag, which hides the item from other apps until it is written.
            values.put("_display_name", fileName);
            values.put("mime_type", "image/jpeg");
            if (Build.VERSION.SDK_INT >= 29) {
                values.put("relative_path", relativePath);
                values.put("is_pending", true);
            }

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means the insert was refused; the empty string tells the caller it
            // failed.
            if (uri == null) {
                return "";
            } else {
                try (OutputStream output = resolver.openOutputStream(uri)) {
                    // A failed compress is only logged; the row is still published and its path
                    // returned.
                    if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
                        Log.w("BitmapUtils", "Failed to compress bitmap");
                    }

                    // Clearing the pending flag and the expiry publishes the item.
                    values.clear();
                    values.put("is_pending", 0);
                    values.putNull("date_expires");
                    resolver.update(uri, values, null, null);
                    if (Build.VERSION.SDK_INT >= 29) {
                        values.put("is_pending", false);
                    }

                    return uri.getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        String path = null;

        try {
            try {
                // Any failure in this block leaves path null, which leads to the direct write
                // below.
                String insertedUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "qr image", "qr image");
                Uri uri = Uri.parse(insertedUrl);
                path = getPathFromUri(context, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a .jpg or .jpeg path from the media store is moved; any other result, including
            // null, falls back to writing the bitmap itself. The original is deleted only after a
            // successful copy, and if the copy fails, the media store path is kept.
            if (path != null && (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg"))) {
                File file = new File(path);
                String copiedPath = copyToPictures(context, file);
                if (copiedPath != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                    path = copiedPath;
                }
            } else {
                path = saveToPicturesDir(context, bitmap);
            }

            if (!TextUtils.isEmpty(path)) {
                // The scan runs asynchronously through MediaScanClient, and the path is returned
                // without waiting for it.
                new MediaScanClient(context, path, "image/jpeg").scanner.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return path;
    }

    /**
     * Reads the _data column of the first row. A null cursor or an empty result throws out of this
     * method to saveBitmap's inner catch.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;

        String path;
        try {
            String[] proj = new String[]{"_data"};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return path;
    }

    private static String copyToPictures(Context context, File file) {
        if (file != null && file.exists()) {
            // The folder is created as needed. If it can't be created, opening the output throws
            // and null is returned.
            File dstFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qr_image");
            if (!dstFolder.exists()) {
                dstFolder.mkdirs();
            }

            String fileName = System.currentTimeMillis() + ".jpg";
            File dstFile = new File(dstFolder, fileName);

            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                inputStream = new FileInputStream(file);
                outputStream = new FileOutputStream(dstFile);
                byte[] buffer = new byte[1024];

                while(true) {
                    int length = inputStream.read(buffer);
                    // read returns -1 at the end of the stream, which ends the copy.
                    if (length <= 0) {
                        break;
                    }

                    outputStream.write(buffer, 0, length);
                }

                // The file-URI scan broadcast lets the media store index the copy.
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri contentUri = Uri.parse("file://" + dstFile.getAbsolutePath());
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
                return dstFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Reached only after a failed copy; null tells saveBitmap to keep the original path.
            return null;
        } else {
            return null;
        }
    }

    /**
     * Uses the same folder and naming as copyToPictures, but writes the bitmap as a JPEG at
     * quality 100.
     */
    private static String saveToPicturesDir(Context context, Bitmap bitmap) {
        File dstFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qr_image");
        if (!dstFolder.exists()) {
            dstFolder.mkdirs();
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        File dstFile = new File(dstFolder, fileName);

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(dstFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = Uri.parse("file://" + dstFile.getAbsolutePath());
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
            return dstFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // This null becomes saveBitmap's result, since the scan is skipped for an empty path.
        return null;
    }
}
