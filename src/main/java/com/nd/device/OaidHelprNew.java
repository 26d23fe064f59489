package com.nd.device;

import android.content.Context;

import com.nd.tool.share.utils.FileUtils;

/**
 * The new OAID integration needs its certificate: a PEM file in the assets, named by the
 * meta-data "assets_oaid_cert_file".
 */
public class OaidHelprNew {
    public static String loadPemFromAssetFile(Context context) {
        return FileUtils.readAssets(context, ConfigUtils.getMetaData(context, "assets_oaid_cert_file"));
    }
}
