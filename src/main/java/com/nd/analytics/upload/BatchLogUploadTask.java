/*
 * Uploads a batch of stored log records to the "batchLog" endpoint as one request. The constructor
 * fills the BatchEntity that the base constructor created by reflection. A "SUCCESS" result or
 * error code -8 deletes the rows through saveRecord, and other outcomes only log. createRequest
 * returns null for an empty batch, so upload sends nothing.
 */
package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.net.http.request.SendCallback;
import com.nd.analytics.sdk.core.StatDispatcher;
import com.nd.analytics.storage.CipherDataHelper;

import java.util.List;

/**
 * 批量log信息上传
 */
public class BatchLogUploadTask extends  BaseUploadTask<BatchEntity>{
    public BatchLogUploadTask(Context pContext, List<BaseSingleEntity> entities) {
        super(pContext,"",null);
        // entity can be used only after super, because it is created in the base constructor.
        entity.setEntities(pContext, entities);// 该处逻辑可以改成更解耦的方式
    }

    @Override
    public void onSuccess(String pResult, String pResponse) {
        // Any other result string leaves the rows in place and logs each record's data.
        if ("SUCCESS".equals(pResult)) {
            Logger2.info(context, "NdAnalytics","日志事件批量上传成功");
            saveRecord();

        } else {
            Logger2.warn(context, "NdAnalytics","日志事件批量上传失败1：" + pResponse);
            if (entity != null) {
                List<BaseSingleEntity> entities=entity.getEntities();
                for (BaseSingleEntity baseSingleEntity : entities) {
                    Logger2.info(context, "NdAnalytics",baseSingleEntity.getData().toString());
                }
            }

        }

    }

    @Override
    protected SendCallback createRequest() {
        // null stops the base upload before beforeUpload and sending.
        if(entity.isEmpty()){
            return null;
        }else{
            SendCallback sendHandle = new BatchLogRequest();
            sendHandle.setCallback(this);
            return sendHandle;
        }

    }

    private class BatchLogRequest extends SendCallback {
        @Override
        public String getUrl() {
            return StatDispatcher.getApiUrl() + "batchLog";
        }

        @Override
        public byte[] getBody() {
            return buildRequestBody().getBytes();
        }

    }

    @Override
    public void saveRecord() {
        // Deletes the whole batch in one call, then marks any ExceptionEntity in it as done.
        List<BaseSingleEntity> list = entity.getEntities();
        CipherDataHelper.getInstance(context).deleteEntities(list);
        for (BaseSingleEntity baseSingleEntity:list) {
            if(baseSingleEntity instanceof ExceptionEntity){
                ((ExceptionEntity)baseSingleEntity).markDone();
            }
        }

    }

    @Override
    public void onFailure(int pErrorCode, Exception pException) {
        // These codes only produce a warning; saveRecord is not called, so no rows are deleted.
        if(pErrorCode == -1 || pErrorCode == -2 || pErrorCode == -6 || pErrorCode == -3){
            Logger2.warn(context, "NdAnalytics","日志事件批量上传失败：网络异常或服务器内部错误，重新存储");
        }else if (pErrorCode == -8) {
            Logger2.warn(context, "NdAnalytics","日志事件批量上传失败：服务端禁止上报，删除数据");
            ConstantParam.forbidMap.put(getType(), true);
            saveRecord();
        } else {
            Logger2.warn(context, "NdAnalytics","日志事件批量上传异常1：" + pException.getMessage());
        }
    }

    @Override
    protected String getEventName() {
        return null;
    }

    @Override
    public String getType() {
        // This is the forbidMap key that is set when the server answers -8.
        return "log";
    }

    @Override
    protected String getApiPath() {
        // The batch data goes into the request body under this key.
        return "logs";
    }
}
