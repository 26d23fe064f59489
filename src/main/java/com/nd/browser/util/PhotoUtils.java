/*
 * Connects the web view's file chooser to system pickers and saves bitmaps to shared storage.
 * startAlbum or startSystemFile stores the chooser callbacks in static fields and launches a
 * picker; the host later passes its Activity result to onActivityResult, which answers those
 * callbacks, resolves a filesystem path through getPath and getDataColumn, and reports it as JSON
 * to a bridge CallBackFunction. Only one pick can be pending, because each start replaces the
 * stored callbacks. saveQNext writes a JPEG file under the external storage root and asks the
 * media scanner to index it; saveQUp inserts the image through MediaStore instead.
 */
package com.nd.browser.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.nd.browser.jsbridge.CallBackFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoUtils {

    // 相册选择标识符
    private final static int REQUEST_CODE_PHOTO = 4;

    /**
     * Request codes 4 and 5 let onActivityResult tell its own results apart, so host request codes
     * must not reuse them.
     */
    private final static int REQUEST_CODE_FILE = 5;

    // 结果回调
    private static ValueCallback<Uri[]> sFilePathCallback;
    /**
     * Static so the callbacks outlive the picker launch until the Activity result arrives; they
     * always hold those of the pick started last.
     */
    private static ValueCallback<Uri> sFilePathCallbackLowSDK;

    /**
     * 开启系统相册
     */
    public static void startAlbum(Activity activity, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> filePathCallbackLowSDK) {
        // The array form matches the API 21+ web chooser callback, the single-Uri form the older
        // one.
        PhotoUtils.sFilePathCallback = filePathCallback;
        PhotoUtils.sFilePathCallbackLowSDK = filePathCallbackLowSDK;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // setDataAndType replaces the data set by the constructor with the same URI plus an image
        // MIME type, so the picker lists only images.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * 开启文件
     */
    public static void startSystemFile(Activity activity, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> filePathCallbackLowSDK) {
        PhotoUtils.sFilePathCallback = filePathCallback;
        PhotoUtils.sFilePathCallbackLowSDK = filePathCallbackLowSDK;
        Intent intent = new Intent();
        // Any MIME type; ACTION_GET_CONTENT lets the user pick from any content provider, not just
        // the media store.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, CallBackFunction function) {
        // Results for other request codes return without touching the callbacks, so a host can
        // route every result through here.
        if (requestCode != REQUEST_CODE_PHOTO && requestCode != REQUEST_CODE_FILE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // From API 21 parseResult builds the Uri array from the result Intent, and the
            // single-Uri callback is not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 想要展示的数据源
                if (PhotoUtils.sFilePathCallback != null) {
                    PhotoUtils.sFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                }
            } else {
                // Below API 21 the array callback takes priority, receiving data.getData wrapped
                // in a one-element array.
                if (PhotoUtils.sFilePathCallback != null) {
                    PhotoUtils.sFilePathCallback.onReceiveValue(new Uri[]{data.getData()});
                } else if (PhotoUtils.sFilePathCallbackLowSDK != null) {
                    PhotoUtils.sFilePathCallbackLowSDK.onReceiveValue(data.getData());
                }
            }

            // The chooser callback is answered above before this check, so the web view's request
            // completes even when no URI comes back.
            Uri originalUri = data.getData();
            if (originalUri == null) {
                return;
            }
            // getPath can return null; JSONObject.put with a null value removes the key, so the
            // JSON then has no filePath entry.
            String filePath = getPath(activity, originalUri);
            if (function != null) {
                try {
                    JSONObject result = new JSONObject();
                    // Example payload:
                    // {"code":"1","msg":"成功","type":"1","filePath":"/storage/emulated/0/DCIM/a.jpg","assetId":""},
                    // all values strings.
                    result.put("code", "1");
                    result.put("msg", "成功");
                    result.put("type", "1");
                    result.put("filePath", filePath);
                    result.put("assetId", "");
                    function.onCallBack(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (PhotoUtils.sFilePathCallback != null) {
            // On cancel or failure the array callback, or else the single-Uri callback, receives
            // null; function is not called.
            PhotoUtils.sFilePathCallback.onReceiveValue(null);
        } else if (PhotoUtils.sFilePathCallbackLowSDK != null) {
            PhotoUtils.sFilePathCallbackLowSDK.onReceiveValue(null);
        }
    }

    /**
     * 获取文件真实路径
     */
    private static String getPath(Context context, Uri uri) {
        // Document URIs from the storage access framework (API 19+) are decoded by provider
        // authority; document URIs from any other provider fall through to the content and file
        // scheme checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split;
            List<String> list;
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(docId)) {
                    // A document ID such as "primary:DCIM/a.jpg" splits, empty pieces dropped,
                    // into ["primary", "DCIM/a.jpg"] and maps to the external storage root plus
                    // "/DCIM/a.jpg".
                    split = docId.split(":");
                    list = new ArrayList<>();
                    if (split != null && split.length > 0) {
                        for (String s : split) {
                            if (!TextUtils.isEmpty(s)) {
                                list.add(s);
                            }
                        }
                    }
                    if (!list.isEmpty()) {
                        String[] parts = list.toArray(new String[list.size()]);
                        if ("primary".equalsIgnoreCase(parts[0])) {
                            return Environment.getExternalStorageDirectory().getPath() + "/" + parts[1];
                        }
                    }
                }
                // An empty ID or any volume other than primary gives null.
                return null;
            } else if (isDownloadsDocument(uri)) {
                try {
                    String id = DocumentsContract.getDocumentId(uri);
                    // The document ID is parsed as a numeric row ID and appended to the public
                    // downloads URI, so ID "42" adds "/42"; a non-numeric ID throws
                    // NumberFormatException, caught below and turned into null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return getDataColumn(context, contentUri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An ID such as "image:123" picks the images table by its prefix and uses "123" as
                // the _id selection argument; "video" and "audio" pick their own tables.
                split = docId.split(":");
                list = new ArrayList<>();
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            list.add(s);
                        }
                    }
                }
                if (!list.isEmpty()) {
                    String[] parts = list.toArray(new String[list.size()]);
                    Uri contentUri = null;
                    if ("image".equals(parts[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(parts[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(parts[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{parts.length > 1 ? parts[1] : ""};
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
                return null;
            }
        }

        // Non-document content URIs, such as the media-store URIs that ACTION_PICK returns, are
        // queried directly for their data column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries the filesystem path.
            return uri.getPath();
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return uri != null && "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return uri != null && "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return uri != null && "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Reads the _data column of the first matching row; returns null when the query gives no
     * cursor or no rows, and throws IllegalArgumentException if the provider has no such column.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Cursor cursor = null;
        // MediaStore.Images.Media.DATA is the shared MediaColumns "_data" name, so one projection
        // also fits the video and audio tables.
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        String path = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                path = cursor.getString(column_index);
            }
        } finally {
            // The finally block closes the cursor even when the column lookup or getString throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * 保存Bitmap为文件并发送广播的工具方法，此方法需添加存储权限才可运行
     *
     * @param bitmap 要保存的Bitmap对象
     * @param context 应用的Context对象
     * @param imageName 保存的图片文件名
     * @param quality 图片质量，范围为0-100，数字越大图片质量越高
     */
    public static void saveQNext(Bitmap bitmap, Context context, String imageName, int quality) {
        // 创建存储路径字符串，定义文件的保存路径
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "NDBrowse";
        // 打印保存路径
        Log.i("PhotoUtils", "saveQNext: >>> " + storePath);

        // 创建文件夹对象， 如果文件夹不存在则创建新的文件夹
        File file = new File(Environment.getExternalStorageDirectory(), "NDBrowse");
        // mkdir creates only the last path level and its result is ignored; if the folder is
        // missing, the FileOutputStream below throws FileNotFoundException, which the IOException
        // catch prints.
        if (!file.exists()) {
            file.mkdir();
        }
        // 打印文件名
        Log.i("PhotoUtils", "saveQNext: " + imageName);
        // 创建图片文件
        File photoFile = new File(storePath, imageName);
        // The inner finally closes the stream even if compress or flush throws; the scan broadcast
        // is sent only after a write and close that did not throw.
        try {
            // 创建文件输出流对象用于输出图片到文件
            FileOutputStream fos = new FileOutputStream(photoFile);
            try {
                // 利用Bitmap对象的compress方法将Bitmap对象压缩为JPEG并写入文件输出流
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                // 清空缓存
                fos.flush();
            } finally {
                // 关闭流
                fos.close();
            }
            // 让系统重新扫描媒体库，新增的图片在图库中才可见
            Uri uri = Uri.fromFile(photoFile);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            // 捕获并打印异常信息
            e.printStackTrace();
        }
    }

    /**
     * 将Bitmap对象保存到手机相册中
     * @param bitmap 要保存的Bitmap对象
     * @param context 上下文对象，用于访问文件系统
     * @param imageName 保存的图片名称
     * @param quality 保存图片的质量，范围为0-100
     */
    public static void saveQUp(Bitmap bitmap, Context context, String imageName, int quality) {
        // 定义存储路径
        String storePath = Environment.DIRECTORY_DCIM + File.separator + "NDBrowse";
        // The folder is given as a path relative to the shared-storage root, such as
        // DCIM/NDBrowse, through RELATIVE_PATH, a column MediaStore honours from API 29, and
        // MediaStore decides where the file actually lives.
        Log.i("PhotoUtils", "文件夹目录 >>> " + storePath);
        // 创建文件夹对象，如果文件夹不存在则创建新的文件夹
        File file = new File(Environment.DIRECTORY_DCIM, "NDBrowse");
        if (!file.exists()) {
            file.mkdir();
        }
        // 打印文件名字
        Log.d("PhotoUtils", "文件名字 >>> " + imageName);
        // 创建一个新的ContentValues实例，用于存储要插入媒体库的数据
        ContentValues contentValues = new ContentValues();
        // 设置媒体库条目的标题
        contentValues.put(MediaStore.Images.Media.TITLE, imageName);
        // 设置媒体库条目的显示名称
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
        // 设置媒体库条目的MIME类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // 设置媒体库条目的拍摄日期
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // 设置媒体库条目的相对路径
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, storePath);

        // 获取ContentResolver实例，用于访问媒体库
        ContentResolver contentResolver = context.getContentResolver();
        // 初始化Uri和OutputStream为null，用于后续的资源管理
        Uri uri = null;
        // Declared outside the try so the catch can delete a half-written entry and finally can
        // close the stream; finally also recycles the bitmap in every case, so callers must not
        // use it after this call.
        OutputStream outputStream = null;
        try {
            // 插入ContentValues到媒体库，返回新条目的Uri
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // 打开新条目的输出流
            outputStream = contentResolver.openOutputStream(uri);
            // 压缩Bitmap到输出流中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            // 刷新输出流，确保所有数据都被写入
            outputStream.flush();
            // 关闭输出流
            outputStream.close();
        } catch (Exception e) {
            // 打印异常堆栈，捕获并处理保存图片时可能发生的任何异常
            e.printStackTrace();
            // Deleting the inserted row on failure keeps an empty or partial image out of the
            // gallery.
            if (uri != null) {
                // 如果发生异常，尝试删除已经插入的条目
                contentResolver.delete(uri, null, null);
            }
        } finally {
            // 在finally块中回收Bitmap对象，确保资源被正确释放
            bitmap.recycle();
            if (outputStream != null) {
                try {
                    // 尝试关闭输出流，处理关闭输出流时可能发生的IO异常
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
