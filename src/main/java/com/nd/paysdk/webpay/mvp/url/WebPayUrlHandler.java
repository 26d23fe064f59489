package com.nd.paysdk.webpay.mvp.url;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.webpay.mvp.contract.PayResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class WebPayUrlHandler {

    private static final String TAG = "a";
    private PayResultListener view;

    /**
     * Query string of a URL containing nd_trade_no, saved by setUrlParams; null until a matching
     * URL is seen.
     */
    private String urlParams;

    public WebPayUrlHandler(PayResultListener view) {
        this.view = view;
    }

    public final String handleReturnUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return url;
        }

        // Only http and https URLs are examined; any other URL is returned unchanged with no
        // result reported.
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.indexOf("http://") == 0 || lowerUrl.indexOf("https://") == 0) {
            // 1.ashx页面附加平台订单号
            if (lowerUrl.indexOf("LoginedToPay.ashx".toLowerCase()) > 0 && !url.contains("nd_trade_no") && !TextUtils.isEmpty(urlParams)) {
                // The caller gets a changed URL only in this case. For example,
                // .../LoginedToPay.ashx?a=1 with saved params nd_trade_no=9 becomes
                // .../LoginedToPay.ashx?a=1&nd_trade_no=9; a URL without ? gets ?nd_trade_no=9.
                return url.contains("?") ? url + "&" + urlParams : url + "?" + urlParams;
            }

            //2.处理异步返回结果
            String tradeState = uri.getQueryParameter("nd_trade_state");
            String tardeResultBase64 = uri.getQueryParameter("nd_trade_result");//Base64
            Logger.d(TAG, "tradeState:" + tradeState);
            Logger.d(TAG, "tradeResult(base64):" + tardeResultBase64);

            // Both parameters must be non-empty; otherwise nothing is reported to the view.
            if (!TextUtils.isEmpty(tradeState) && !TextUtils.isEmpty(tardeResultBase64)) {

                byte[] tradeResultBytes = null;
                try {
                    // Invalid Base64 throws IllegalArgumentException, which is caught and leaves
                    // the bytes null, leading to the result-invalid failure below.
                    tradeResultBytes = Base64.decode(tardeResultBase64.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Context context = view.getContext().getApplicationContext();
                if (tradeResultBytes != null) {
                    String tardeResult = tardeResultBase64;
                    try {
                        tardeResult = new String(tradeResultBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "tradeResult:" + tardeResult);

                    // TreeMap keeps keys in sorted String order, which gives signParams a fixed
                    // field order for the string it hashes.
                    TreeMap<String, Object> resultMap = new TreeMap<>();
                    String signParam = "";

                    String[] params = tardeResult.split("&");
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            // Splitting on every = keeps only the text between the first and
                            // second =, and pairs with nothing after = are skipped.
                            String[] kv = param.split("=");
                            if (kv.length > 1) {
                                String key = kv[0];
                                String value = kv[1];
                                // The sign field is matched ignoring case and kept out of the map
                                // so it is not part of the signed text; if it repeats, the last
                                // value wins.
                                if ("sign".equalsIgnoreCase(key)) {
                                    signParam = value;
                                } else {
                                    // Only subject and body values are URL-decoded before signing;
                                    // every other value is signed as received, and a repeated key
                                    // keeps its last value.
                                    if ("subject".equalsIgnoreCase(key) || "body".equalsIgnoreCase(key)) {
                                        try {
                                            value = URLDecoder.decode(value, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    resultMap.put(key, value);
                                }
                            }
                        }
                    }

                    Logger.d("paramSign:" + signParam);
                    String signKey = "YOUR_SIGN_KEY";
                    String checkSign = signParams(resultMap, signKey);
                    Logger.d("checkSign:" + checkSign);
                    // 校验签名
                    if (signParam.equalsIgnoreCase(checkSign)) {//验签成功
                        Logger.d("签名一致");

                        // Only a state of success, in any letter case, counts as paid; every other
                        // state is a failure.
                        if ("success".equalsIgnoreCase(tradeState)) {
                            //支付成功
                            Logger.d("支付成功");
                            view.setPayResult(PayState.Success, 0, context.getString(Res.string.nd_pay_result_success));
                        } else {
                            //失败
                            Logger.e("支付失败");
                            if (resultMap.containsKey("c_trade_state_code")) {
                                // The c_trade_state_code value is inserted into the failure
                                // message through the format string.
                                view.setPayResult(PayState.Fail, -1, context.getString(Res.string.nd_pay_result_failed_with_code, resultMap.get("c_trade_state_code")));
                            } else {
                                view.setPayResult(PayState.Fail, -1, context.getString(Res.string.nd_pay_result_failed));
                            }
                        }
                    } else {//验签失败
                        Logger.e("签名不一致");
                        //失败
                        view.setPayResult(PayState.Fail, -1, context.getString(Res.string.nd_pay_result_failed_sign_invalid));
                    }
                } else {
                    Logger.e("base64解析失败");
                    //失败
                    view.setPayResult(PayState.Fail, -1, context.getString(Res.string.nd_pay_result_failed_result_invalid));
                }
            }
        }

        return url;
    }

    public final void setUrlParams(String url) {
        if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
            String[] params = url.split("\\?");
            if (params.length == 2) {
                if (params[1].contains("nd_trade_no")) {
                    urlParams = params[1];
                }
            }
        }
        Logger.d("mUrlParams:" + urlParams);
    }

    /**
     * Builds &k1=v1&k2=v2... in sorted key order, skipping empty values, appends &key= and the
     * sign key, drops the leading &, and returns the MD5 of the UTF-8 bytes as 32 lowercase hex
     * characters. For example, {a=1, b=} with key K hashes a=1&key=K. Returns null if MD5 or UTF-8
     * is unavailable.
     */
    private static String signParams(TreeMap<String, Object> resultMap, String signKey) {
        StringBuilder beforeMd5sb = new StringBuilder();
        Set<String> keys = resultMap.keySet();
        for (String key : keys) {
            String value = String.valueOf(resultMap.get(key));
            if (value != null && !value.equals("")) {
                beforeMd5sb.append("&");
                beforeMd5sb.append(key);
                beforeMd5sb.append("=");
                beforeMd5sb.append(value.toString());
            }
        }

        // The key is always appended, so an empty map still hashes key=K after substring(1)
        // removes the leading &.
        beforeMd5sb.append("&key=").append(signKey);

        String sign = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] dataMd5 = md5.digest(beforeMd5sb.substring(1).getBytes("UTF-8"));
            sign = toHex(dataMd5, 0, dataMd5.length).toLowerCase();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * 字节数组转十六进制字符串
     */
    private static String toHex(byte[] buffer, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            // %02x prints each byte as two digits, and negative bytes print as their unsigned
            // value, so -1 becomes ff.
            sb.append(String.format("%02x", buffer[i]));
        }
        return sb.toString();
    }

    /**
     * Returns true only when there is an active network that is both available and connected; a
     * null context or missing service gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only after starting an activity. For a URL whose lowercased form starts with a
     * listed prefix, the VIEW intent is started only if some activity resolves it and the listed
     * package is installed.
     */
    public final boolean launchAlipay(String url) {
        try {
            String schemePrefix = "";
            String pkg = "";

            //key:链接协议的前缀, value:支付宝包名
            final String[][] alipaySchemes = new String[][]{
                    new String[]{"alipays://", "com.eg.android.AlipayGphone"}
            };

            for (final String[] scheme : alipaySchemes) {
                schemePrefix = scheme[0];
                pkg = scheme[1];
                if (url.toLowerCase().startsWith(schemePrefix)) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    final PackageManager pm = view.getContext().getPackageManager();
                    final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                    // getPackageInfo throws NameNotFoundException when the package is absent; the
                    // catch below turns that into a false return.
                    final PackageInfo pi = pm.getPackageInfo(pkg, 0);

                    if (resolveInfos != null && resolveInfos.size() > 0 && pi != null) {
                        view.getContext().startActivity(intent);
                        Logger.d("启动支付宝客户端进行支付");
                        return true;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
