package com.nd.device;

import android.content.Context;

import com.nd.device.io.FileUtils;

import java.io.File;

/**
 * Keeps the union device id in the app's files, so it stays the same across starts.
 */
public class LocalFileManager {
    private static final String FILE_NAME = "nd_union_device_id";

    public static String readLocalFile(Context context) {
        File file = FileUtils.getFile(context.getFilesDir(), FILE_NAME);
        return file.exists() ? FileUtils.readFile(file) : "";
    }

    public static void writeLocalFile(Context context, String deviceId) {
        FileUtils.writeFile(FileUtils.getFile(context.getFilesDir(), FILE_NAME), deviceId);
    }
}
