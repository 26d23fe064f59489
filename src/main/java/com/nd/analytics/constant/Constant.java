package com.nd.analytics.constant;

public class Constant {
    /**
     * Pieces of the AES key of the request body, joined in order. The analytics server stand-in
     * (stubs/localserver/LocalServer) holds the same key.
     */
    public static final String[] A_E_S_PWD_ARRAY = {"Dr4l", "eTra", "5tat", "K3y0"};
}
