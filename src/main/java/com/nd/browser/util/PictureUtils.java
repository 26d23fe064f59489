/*
 * Turns a View into a bitmap and stores bitmaps as JPEG images visible in the system gallery.
 * doSaveScreenShot draws the view into a fresh bitmap, falls back to the view's drawing cache, and
 * hands the result to savePicture. savePicture first inserts through
 * MediaStore.Images.Media.insertImage and resolves the stored file path. When that gives no .jpg
 * or .jpeg path, it writes the image itself: through a MediaStore insert when both target and
 * device are Android 11 or later, otherwise as a file under external storage. It then asks the
 * media scanner to index the path.
 */
package com.nd.browser.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PictureUtils {

    public interface Callback {
        void onSuccess();

        void onFail(String err);
    }

    /**
     * Calls back synchronously on the calling thread. The callback only learns success or failure,
     * not the saved path.
     */
    public static void doSaveScreenShot(Context context, View view, Callback callback) {
        Bitmap bitmap = getViewBitmap(view);

        if (bitmap == null) {
            bitmap = takeScreenShot(view);
        }

        String path = null;
        if (null != bitmap) {
            path = savePicture(context, bitmap, String.valueOf(System.currentTimeMillis()), "ndbrowser screenshot");
        }
        if (!TextUtils.isEmpty(path)) {
            callback.onSuccess();
        } else {
            callback.onFail("保存失败");
        }

        // Frees the drawing cache that the fallback capture may have built. It runs after saving
        // because the fallback bitmap is the view's own cache.
        view.destroyDrawingCache();
    }

    /**
     * 重绘 view 获得bitmap
     *
     * @param v 目标 view
     */
    public static Bitmap getViewBitmap(View v) {
        try {

            int w = v.getWidth();
            int h = v.getHeight();

            // Bitmap.createBitmap throws when width or height is 0, as for a view not yet laid
            // out. The catch turns that into null, so the caller tries the drawing cache instead.
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bmp);

            v.draw(c);

            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap takeScreenShot(View v) {
        Bitmap bitmap = null;
        try {
            // 设置是否可以进行绘图缓存
            v.setDrawingCacheEnabled(true);
            // 如果绘图缓存无法，强制构建绘图缓存
            v.buildDrawingCache();
            // 返回这个缓存视图
            bitmap = v.getDrawingCache();
            // The drawing cache can be null, e.g. for a view with no size, so the view is measured
            // and laid out to give it one.
            if (bitmap == null) {
                bitmap = convertViewToBitmap(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 将View对象转换为Bitmap对象
     */
    public static Bitmap convertViewToBitmap(View v) {
        // UNSPECIFIED specs with size 0 let the view measure to its content size. Layout then
        // applies that size at origin (0, 0) before the cache is rebuilt.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public static String savePicture(Context context, Bitmap bitmap, String title,
                                     String desc) {
        try {
            String path = null;
            try {
                // Any failure in this block, from the insert or the path lookup, is only logged
                // and leaves path null, so the fallback below runs.
                ContentResolver cr = context.getContentResolver();
                Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(cr,
                        bitmap, title, desc));
                path = getRealPathFromUri(context, imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The insertImage result is kept only when its real path ends in .jpg or .jpeg,
            // compared case-insensitively. Otherwise the image is written again by one of the two
            // fallbacks.
            if (path == null || !(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg"))) {   // 系统图库保存失败,使用自己的方式保存

                if (isAndroid11Above(context)) {
                    // This branch returns straight away, so its result is not passed to the media
                    // scanner below.
                    return saveBitmap2Gallery(context, bitmap);
                }

                path = saveImageToGallery(context, bitmap);
            }

            // 最后通知图库更新
            if (!TextUtils.isEmpty(path)) {
                new MediaScanner(context, path, "image/jpeg").connect();
            }

            // The result can be null when saveImageToGallery fails, or "" when an exception
            // escapes, so callers test it with TextUtils.isEmpty.
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回图片的绝对路径
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Reads the DATA column of the first row. Any exception propagates to savePicture,
            // while the finally block still closes the cursor.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "ndbrowser_ND");
        // Uses the ndbrowser_ND folder at the external storage root. It switches to the app's own
        // external files directory only when that folder is missing and cannot be created.
        if (
                !appDir.exists() && !appDir.mkdirs()) {
            //如果不存在或者创建失败
            appDir = context.getExternalFilesDir("");
        }

        // The file name is the current time in milliseconds, e.g. 123 gives "123.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";

        try {
            File file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // Returns the absolute path only after the stream is closed and the scan broadcast is
            // sent. Any exception gives null.
            return file.getAbsolutePath();
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return null;
    }


    /**
     * 保存bitmap到本地
     */
    public static void saveBitmapToCache(File file, Bitmap bitmap) {
        // Writes the bitmap to the given file as JPEG at quality 100. An IOException is only
        // logged, and the caller gets no signal.
        try {
            FileOutputStream fos = new FileOutputStream(
                    file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * 通过 MediaStore 保存BITMAP
     * <p>
     * 返回图片的路径
     */
    public static String saveBitmap2Gallery(Context context, Bitmap image) {
        OutputStream fos = null;
        try {
            String imageName = System.currentTimeMillis() + "";
            String directoryName = Environment.DIRECTORY_PICTURES + File.separator + "ndbrowser_ND";
            String path = "";
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // From Android 10 on, the row gets a relative folder under Pictures and is marked
            // pending, which hides it from other apps until the write finishes.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryName);
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, true);
            }

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            // A failed insert returns "" before any stream is opened.
            if (uri == null) return "";

            fos = resolver.openOutputStream(uri);
            if (image.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                contentValues.clear();
                // After a successful compress, one update clears the pending flag and nulls
                // DATE_EXPIRES, which publishes the image.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                resolver.update(uri, contentValues, null, null);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, false);
                }
                // The path is assembled rather than queried. With imageName "123" it becomes the
                // external storage root plus "/Pictures/ndbrowser_ND/123.jpg".
                path = Environment.getExternalStorageDirectory() + "/" + directoryName + "/" + imageName + ".jpg";
                return path;
            } else {
                return "";
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // The stream is closed whether compress succeeded, failed or threw.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static boolean isAndroid11Above(Context context) {
        // True only when both the app's target SDK and the running device are API 30 (Android 11)
        // or later.
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }


    /**
     * Scans a single path in three steps: connect() binds to the scanner service,
     * onMediaScannerConnected starts the scan, and onScanCompleted disconnects. Each instance
     * therefore serves one file.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scannerConnection;
        private String path;
        private String type;

        private MediaScanner(Context context, String path, String type) {
            this.path = path;
            this.type = type;
            this.scannerConnection = new MediaScannerConnection(context, this);
        }

        private void connect() {
            scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scannerConnection.scanFile(path, type);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scannerConnection.disconnect();
        }
    }

}
