/*
 * Reads the whole text of a file path, an asset or a raw resource, and turns file or content URIs
 * into either a File or a FileProvider URI for sharing. Each reader opens a stream, passes it to
 * readInputStream, then closes it; readFile and readAssets return null when the open fails, and
 * any read error makes readInputStream return null. Content URIs are first copied into the app's
 * external "media" files directory under the caller's file name, so the result points at that
 * local copy, not at the source.
 */
package com.nd.tool.share.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 获取文件内容
     */
    public static String readFile(String filePath) {
        String result;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            result = readInputStream(fileInputStream);
        } catch (FileNotFoundException e) {
            // A missing path shows up only in the printed stack trace; the caller just gets null.
            e.printStackTrace();
            result = null;
        } finally {
            // Runs whether or not the open succeeded; close accepts the null left behind by a
            // failed open.
            close(fileInputStream);
        }

        return result;
    }


    public static String readAssets(Context context, String filename) {
        String result = null;
        InputStream is = null;
        // The asset name is relative to the APK's assets folder; a missing asset throws
        // IOException, so the method returns null.
        try {
            is = context.getAssets().open(filename);
            result = readInputStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
        }

        return result;
    }


    public static String readRaw(Context context, String fileName) {
        int rawId;

        Resources res = context.getResources();
        // Looks the resource up by name at runtime in the calling app's package, without a file
        // extension: fileName "config" resolves to the raw resource named config.
        rawId = res.getIdentifier(fileName, "raw", context.getPackageName());

        InputStream is = res.openRawResource(rawId);
        String jsonString = readInputStream(is);

        close(is);

        return jsonString;
    }

    private static String readInputStream(InputStream is) {
        try {
            // Reads in 128-byte chunks; the buffer size changes only how many read calls are made,
            // not the result.
            byte[] bytes = new byte[128];
            int length;
            // collect all bytes first so multi-byte characters are not split across chunks
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            while ((length = is.read(bytes)) != -1) {
                output.write(bytes, 0, length);
            }

            // Decodes with the platform default charset, which is UTF-8 on Android.
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a read failure; closing the stream is left to the caller.
        return null;
    }

    private static void close(Closeable closeable) {
        try {
            // The null check lets callers close a stream whose open threw.
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * uri 转 fileProviderUri
     */
    public static Uri toFileProviderUri(Context context, Uri fileUri, String fileName) {
        if (null == fileUri) {
            return null;
        }
        File file;
        // A file URI already names a local path, so it is used directly with no copy.
        if (fileUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(fileUri.getPath());
        } else if (fileUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            InputStream fileInput = null;
            FileOutputStream fileOutput = null;
            try {
                fileInput = contentResolver.openInputStream(fileUri);
                // The copy target is <external files>/media/<fileName>; FileOutputStream truncates
                // any existing file of that name, so different sources need different names.
                file = new File(context.getExternalFilesDir("media"), fileName);
                fileOutput = new FileOutputStream(file);
                // android.os.FileUtils.copy exists from API level 29.
                android.os.FileUtils.copy(fileInput, fileOutput);
            } catch (IOException ex) {
                ex.printStackTrace();
                file = null;
            } finally {
                try {
                    if (fileOutput != null) {
                        fileOutput.close();
                    }
                    if (fileInput != null) {
                        fileInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            file = null;
        }
        Uri uri = null;
        try {
            // The authority must match a provider declared in the app manifest as
            // <package>.fileprovider; a mismatch throws and is caught here.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file.getAbsoluteFile());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (null == uri) {
            try {
                // Authorities are case-sensitive, so a second attempt tries the .fileProvider
                // spelling before returning null.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file.getAbsoluteFile());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Uses the same scheme handling and copy as toFileProviderUri but returns the File itself; a
     * scheme other than file or content gives null.
     */
    public static File uriToFileApiQ(Context context, Uri uri, String fileName) {
        if (null == uri) {
            return null;
        }
        File file = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            InputStream fileInput = null;
            FileOutputStream fileOutput = null;
            try {
                fileInput = contentResolver.openInputStream(uri);
                file = new File(context.getExternalFilesDir("media"), fileName);
                fileOutput = new FileOutputStream(file);
                android.os.FileUtils.copy(fileInput, fileOutput);
            } catch (IOException ex) {
                ex.printStackTrace();
                file = null;
            } finally {
                try {
                    if (fileOutput != null) {
                        fileOutput.close();
                    }
                    if (fileInput != null) {
                        fileInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
