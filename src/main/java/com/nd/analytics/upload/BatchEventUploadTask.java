/*
 * Uploads a batch of stored event records to the "batchEvent" endpoint. The records are set on the
 * BatchEntity after the base constructor has created it. A "SUCCESS" result or error code -8
 * deletes every row in the batch through saveRecord, and other outcomes only log. An empty batch
 * is neither sent nor stored, because both createRequest and saveEntity stop early.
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
 * 常规的批量event处理
 */
public class BatchEventUploadTask extends  BaseUploadTask<BatchEntity> {
    public BatchEventUploadTask(Context pContext, List<BaseSingleEntity> entities) {
        super(pContext,"",null);
        // This must follow super, because entity is created in the base constructor.
        entity.setEntities(pContext, entities);// 该处逻辑可以改成更解耦的方式
    }

    @Override
    public void onSuccess(String pResult, String pResponse) {
        // Only the exact string "SUCCESS" deletes the rows. Otherwise each record's data is logged
        // for diagnosis.
        if ("SUCCESS".equals(pResult)) {
            Logger2.info(context, "NdAnalytics","event事件批量上传成功");
            saveRecord();
        } else {
            Logger2.warn(context, "NdAnalytics","event事件批量上传失败1：" + pResponse);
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
        // A null request makes the base upload return before beforeUpload and SendStrategy.
        if(entity.isEmpty()){
            return null;
        }else{
            SendCallback sendHandle = new BatchEventRequest();
            sendHandle.setCallback(this);
            return sendHandle;
        }

    }

    private class BatchEventRequest extends SendCallback {
        @Override
        public String getUrl() {
            return StatDispatcher.getApiUrl() + "batchEvent";
        }

        @Override
        public byte[] getBody() {
            return buildRequestBody().getBytes();
        }

    }

    @Override
    public void saveRecord() {
        // Deletes all batch rows in one call, then marks any ExceptionEntity in the list as done.
        List<BaseSingleEntity> list = entity.getEntities();
        CipherDataHelper.getInstance(context).deleteEntities(list);
        for (BaseSingleEntity baseSingleEntity:list) {
            if(baseSingleEntity instanceof ExceptionEntity){
                ((ExceptionEntity)baseSingleEntity).markDone();
            }
        }

    }

    @Override
    public void saveEntity() {
        // An empty batch skips beforeUpload and insert, so no empty row is written.
        if(entity.isEmpty()){
            return;
        }else{
            super.saveEntity();
        }

    }

    @Override
    public void onFailure(int pErrorCode, Exception pException) {
        // Network or server error codes only log here, and the rows are left in place.
        if(pErrorCode == -1 || pErrorCode == -2 || pErrorCode == -6 || pErrorCode == -3){
            Logger2.warn(context, "NdAnalytics","event事件批量上传失败：网络异常或服务器内部错误，重新存储");
        }else if (pErrorCode == -8) {
            Logger2.warn(context, "NdAnalytics","event事件批量上传失败：服务端禁止上报，删除数据");
            ConstantParam.forbidMap.put(getType(), true);
            saveRecord();
        } else {
            Logger2.warn(context, "NdAnalytics","event事件批量上传异常1：" + pException.getMessage());
        }
    }

    @Override
    protected String getEventName() {
        return null;
    }

    @Override
    public String getType() {
        // This is the key used in forbidMap when the server answers -8.
        return "event";
    }

    @Override
    protected String getApiPath() {
        // The batch data is placed in the request body under this key.
        return "events";
    }
}
