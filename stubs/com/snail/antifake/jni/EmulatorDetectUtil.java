/*
 * Stand-in for EmulatorDetectUtil (a native emulator-detection library, not served): it reads the
 * build properties that emulator images set.
 */
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public class EmulatorDetectUtil {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.startsWith("sdk");
    }
}
