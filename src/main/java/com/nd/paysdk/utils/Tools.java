/*
 * Builds a signed report for one payment step and posts it as a form to a log server on a
 * background thread, logging the server's reply or error. The report carries fixed ActionID and
 * PayType values alongside the caller's fields. It is signed with an MD5 over those values and a
 * key. closeReport turns off every later upload in the process.
 */
package com.nd.paysdk.utils;

import android.content.Context;

import com.nd.paysdk.core.utils.Md5Utils2;
import com.nd.paysdk.googlepay.net.HttpCallback;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.r.Res;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 */
public class Tools {

    // 参数名
    private static final String PARAM_ACTION_ID = "ActionID";
    private static final String PARAM_ORDER_ID = "OuterOrderCode";
    private static final String PARAM_CHANNEL = "Channel";
    private static final String PARAM_PAY_TYPE = "PayType";
    private static final String PARAM_STEP = "StepNum";
    private static final String PARAM_INPUT_DATA = "InputData";
    private static final String PARAM_RESULT_STATE = "ResultState";
    private static final String PARAM_RESULT_MSG = "ResultValue";
    private static final String PARAM_OPERATE_RESULT = "OperateResult";
    private static final String PARAM_SIGN = "Sign";

    // MD5秘钥
    private static final String KEY_MD5 = "YOUR_MD5_KEY";
    //日志收集服务器
    private static final String URL_LOG_SERVER = "https://log.example/sdp/paysdk/Api/comServer.ashx";

    /**
     * Static and never set back to true in this class, so calling closeReport lasts for the rest
     * of the process.
     */
    private static boolean reportFlag = true; // 是否上传日志

    /**
     * 禁用Report数据上传
     */
    public static void closeReport() {
        reportFlag = false;
    }

    public static void uploadLog(Context context, String step, String outOrderId, String channel, String inputData,
                                 String resultState, String stateMsg, String operateResult) {
        if (!reportFlag) {
            return;
        }

        Map<String, Object> param = null;

        param = new HashMap<String, Object>();
        // ActionID "1001" and PayType "5" are fixed; the same literals must also be appended to
        // the signature below, or the two will disagree.
        param.put(PARAM_ACTION_ID, "1001");
        param.put(PARAM_ORDER_ID, outOrderId);
        param.put(PARAM_CHANNEL, channel);
        param.put(PARAM_PAY_TYPE, "5");
        param.put(PARAM_STEP, step);
        param.put(PARAM_INPUT_DATA, inputData);
        param.put(PARAM_RESULT_STATE, resultState);
        param.put(PARAM_OPERATE_RESULT, operateResult);
        param.put(PARAM_RESULT_MSG, stateMsg);

        // 获取签名：MD5(ActionID + OuterOrderCode + Channel + PayType + StepNum + ResultState + OperateResult + ResultValue + KEY_MD5)
        StringBuilder signBuilder = new StringBuilder();
        // Appended in a fixed order that leaves out InputData, so InputData is sent but takes no
        // part in the signature. A null field appends the text "null"; for example, a null
        // outOrderId gives "1001null...".
        signBuilder.append("1001");
        signBuilder.append(outOrderId);
        signBuilder.append(channel);
        signBuilder.append("5");
        signBuilder.append(step);
        signBuilder.append(resultState);
        signBuilder.append(operateResult);
        signBuilder.append(stateMsg);
        signBuilder.append(KEY_MD5);

        // The digest comes from Md5Utils2.md5 over the joined string and is sent as the Sign
        // parameter.
        param.put(PARAM_SIGN, Md5Utils2.md5(signBuilder.toString()));

        // The shipped string nd_pay_log_server, when present, names the server to upload to.
        String url = Res.string.nd_pay_log_server != 0 ? context.getString(Res.string.nd_pay_log_server) : URL_LOG_SERVER;
        // context must be non-null here: it is read for the log-server string when that id is
        // nonzero, and later by the task for error text.
        ThreadUtils.runOnSubThread(new PostRequestTask(param, url, new HttpCallback() {
            @Override
            public void onSuccess(byte[] data) {
                Logger.d("uploadLog result:%s", new String(data));
            }

            @Override
            public void onError(String error) {
                Logger.d("uploadLog failed:%s", error);
            }
        }, context));
    }

}
