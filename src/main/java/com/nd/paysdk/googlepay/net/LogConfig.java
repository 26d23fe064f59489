/*
 * Holds log settings in static fields. setLogPath stores the path and echoes it to logcat;
 * setLogger stores the given Marker.
 */
package com.nd.paysdk.googlepay.net;

import android.util.Log;

import com.nd.paysdk.googlepay.marker.Marker;

import java.io.File;
import java.io.RandomAccessFile;

public final class LogConfig {
    private static boolean debugEnabled = true;
    private static File logDirectory;
    private static String logPath;
    private static RandomAccessFile logFile;
    private static Marker logger;

    public static void setLogPath(String path) {
        logPath = path;
        Log.d("HW_NdPayLog", "setLogPath=" + logPath);
    }

    public static void setLogger(Marker marker) {
        logger = marker;
    }
}
