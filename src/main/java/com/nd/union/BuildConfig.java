package com.nd.union;

public final class BuildConfig {
    /**
     * The 3DES key of the asset union.component.dat.
     */
    public static final byte[] DES_KEY = {-8, 36, 15, -109, 69, -2, -24, -105, 77, 53, 81, 12, -111, 95, 37, -47, 53, -118, -76, 6, 67, 57, 47, 11};
}
