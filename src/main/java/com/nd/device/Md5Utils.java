package com.nd.device;

import com.nd.paysdk.core.utils.Md5Utils2;

public class Md5Utils {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or "" when it cannot be computed.
     */
    public static String getMD5(String source) {
        return Md5Utils2.md5(source);
    }
}
