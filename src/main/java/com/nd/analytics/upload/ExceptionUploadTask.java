/*
 * Uploads a single exception record to the "error" endpoint. The constructor fills the
 * ExceptionEntity with the throwable, level, category and extra strings. Storing calls
 * entity.beforeSave before the base insert. Both a "SUCCESS" result and error code -8 call
 * markDone after the base handling.
 */
package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.net.http.request.SendCallback;
import com.nd.analytics.sdk.core.StatDispatcher;

/**
 * 异常上传任务
 */
public class ExceptionUploadTask extends BaseUploadTask<ExceptionEntity> {

    public ExceptionUploadTask(Context pContext, Throwable ex,int level , int category,
                               String events, String attach, String extend) {
        // The empty sdkSessionId is also written to ConstantParam.externalSdkSessionId if the
        // entity is a BaseSingleEntity.
        super(pContext, "", extend);
        entity.setContext(pContext);
        entity.setThrowable(ex);
        entity.setLevel(level);
        entity.setAttach(attach);
        entity.setEvents(events);
        entity.setCategory(category);
    }
    @Override
    public void onSuccess(String pResult, String pResponse) {
       // The base onSuccess runs first and deletes the stored row whatever the result is. markDone
       // follows only for "SUCCESS".
       super.onSuccess(pResult, pResponse);
        if ("SUCCESS".equals(pResult)) {
            entity.markDone();
        }
    }

    @Override
    protected SendCallback createRequest() {
        SendCallback sendHandle = new ExceptionRequest();
        sendHandle.setCallback(this);
        return sendHandle;
    }

    @Override
    public void saveEntity() {
        // beforeSave runs before the base saveEntity, which then calls beforeUpload and insert.
        entity.beforeSave();
        super.saveEntity();
    }

    /**
     * 上传失败之后调用,判断是否被禁了
     */
    @Override
    public void onFailure(int pErrorCode, Exception pException) {
        // For -8, super has already set forbidMap and deleted the row. This block then also marks
        // the entity as done.
        super.onFailure(pErrorCode, pException);
        if (pErrorCode == -8) {
            ConstantParam.forbidMap.put(getType(), true);
            entity.markDone();
        }
    }

    @Override
    protected String getEventName() {
        // This value becomes the entity's event id in the base constructor.
        return "error";
    }

    @Override
    public String getType() {
        return "error";
    }

    @Override
    protected String getApiPath() {
        return "error";
    }

    class ExceptionRequest extends SendCallback {
        @Override
        public String getUrl() {
            return StatDispatcher.getApiUrl() + "error";
        }

        @Override
        public byte[] getBody() {
            // As an inner class, ExceptionRequest builds the body from the outer task's current
            // entity.
            return buildRequestBody().getBytes();
        }

    }
}
