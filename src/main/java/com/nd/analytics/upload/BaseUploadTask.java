/*
 * Base for upload tasks. Each subclass names its record type as the first generic argument. The
 * constructor creates that record by reflection and, for single records, fills the shared fields
 * from ConstantParam. send and saveEntity store the record through CipherDataHelper. upload wraps
 * the task in a SendCallback and gives it to SendStrategy, and the request body is built only when
 * getBody is called. The server's reply comes back through onSuccess or onFailure, and saveRecord
 * then deletes the stored row.
 */
package com.nd.analytics.upload;

import android.content.Context;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.common.utils.TimeUtils;
import com.nd.analytics.common.utils.crypto.AesUtil;
import com.nd.analytics.common.utils.crypto.CompressUtil;
import com.nd.analytics.common.utils.crypto.DigestUtil;
import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsRecord;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.net.http.request.SendCallback;
import com.nd.analytics.net.http.request.UploadCallback;
import com.nd.analytics.send.SendStrategy;
import com.nd.analytics.sdk.core.StatDispatcher;
import com.nd.analytics.storage.CipherDataHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 抽象的任务
 *
 */
public abstract class BaseUploadTask<T extends AnalyticsRecord> implements UploadCallback {

	protected T entity;
	protected Context context;

	/**
	 * 构造函数
	 *
	 * @param pContext 上下文
	 */
	protected BaseUploadTask(Context pContext, String sdkSessionId, String extra) {
		// The context must be set before createEntity, because ContextAware records receive it
		// below.
		this.context = pContext;
		// init
		createEntity();
		// Only single records get the common fields; batch records skip this block.
		if (entity instanceof BaseSingleEntity) {
			BaseSingleEntity baseEntity = (BaseSingleEntity) entity;
			baseEntity.setAppId(ConstantParam.app_id);
			baseEntity.setEventId(getEventName());
			baseEntity.setSessionId(ConstantParam.sessionId);
			baseEntity.setIdentityCode(ConstantParam.identityCode);
			baseEntity.setBeginTime(TimeUtils.currentTimeMillis());
			baseEntity.setExtSid(sdkSessionId);
			baseEntity.setExtra(extra);
			// This writes a global value, so the most recently built single-record task sets
			// externalSdkSessionId.
			ConstantParam.externalSdkSessionId = sdkSessionId;
		}

		if (entity instanceof AnalyticsRecord.ContextAware) {
			((AnalyticsRecord.ContextAware) entity).setContext(pContext);
		}
	}

	/**
	 * 获得事件名称
	 */
	protected abstract String getEventName();

	/**
	 * 获得事件类型
	 */
	public abstract String getType();

	/**
	 * 获得提交的类型
	 */
	protected abstract String getApiPath();

	protected SendCallback createRequest() {
		// EventRequest keeps a reference to this task, so the body is built from the task's
		// current entity each time it is asked for.
		SendCallback sendHandle = new EventRequest(this);
		sendHandle.setCallback(this);
		return sendHandle;
	}

	static class EventRequest extends SendCallback {

		private BaseUploadTask task;

		EventRequest(BaseUploadTask task) {
			this.task = task;
		}

		@Override
		public String getUrl() {
			// The endpoint is always "event" for this request, whatever getApiPath returns.
			return StatDispatcher.getApiUrl() + "event";
		}

		@Override
		public byte[] getBody() {
			return task.buildRequestBody().getBytes();
		}
	}

	/**
	 * 根据子类声明的第一个泛型参数创建实体
	 */
	private void createEntity() {
		// The search climbs from the runtime class to the first parameterized superclass. For
		// CustomEventUploadTask, that is BaseUploadTask<CustomEntity>, so a CustomEntity is
		// created with its no-argument constructor. If the type argument is not a concrete class,
		// or cannot be instantiated, the exception is wrapped in a RuntimeException.
		try {
			Class<?> clazz = this.getClass();

			while (clazz != null) {
				Type type = clazz.getGenericSuperclass();
				if (type instanceof ParameterizedType) {
					entity = (T) ((Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0])
							.newInstance();
					return;
				}
				clazz = clazz.getSuperclass();
			}
			throw new RuntimeException("BaseEvent子类必须指定泛型类型");
		} catch (Exception e) {
			throw new RuntimeException(
					"BaseEvent子类必须制定泛型类型，且第一个泛型参数为BaseEntity子类", e);
		}

	}

	public void saveRecord() {
		// Despite its name, saveRecord deletes the stored row once it has been handled. A recordId
		// of 0 or less means there is no row to delete.
		long id = ((BaseSingleEntity) entity).getRecordId();
		String entityStr = "";
		try {
			// If getData throws, the log line shows an empty data string and the deletion still
			// goes ahead.
			entityStr = ((BaseSingleEntity) entity).getData().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.info(context, "NdAnalytics","event:" + getEventName() + "::state="+"recordId="
				+ id + ",data=" + entityStr);
		if (id > 0) {
			List<BaseSingleEntity> list = new ArrayList<BaseSingleEntity>();
			list.add((BaseSingleEntity) entity);
			CipherDataHelper.getInstance(getContext()).deleteEntities(list);
		}
	}

	/**
	 * 获取上下文对象
	 *
	 * @return 上下文对象
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 获得当前实体
	 *
	 * @return T 泛型实体
	 */
	public T getEntity() {
		return entity;
	}

	public void uploadNow() {
		upload(true);
	}

	public void saveEntity() {
		// beforeUpload runs before insert, so a subclass can prepare the entity before it is
		// stored.
		beforeUpload();
		CipherDataHelper.getInstance(getContext()).insert(entity);
	}

	/**
	 * 上传单条数据
	 */
	public void send() {
		if (entity != null) {
			// These flags are set before saveEntity, so the stored record carries them. On
			// failure, ReportCallback calls uploadNow.
			entity.setUploadNow(true);//设置立即上传的标记
			entity.setFailureListener(new ReportCallback(this));
		}
		saveEntity();
	}

	/**
	 * 构建请求信息
	 */
	String buildRequestBody() {
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("nonce", UUID.randomUUID().toString());
		requestBody.put("timestamp", TimeUtils.currentTimeMillis());
		// The checksum is computed while the map holds only nonce and timestamp, because the
		// payload and checksum keys are added afterwards. Each call makes a new nonce and
		// timestamp, so every body is different.
		String key = entity.getSignContent(requestBody, new String[0]) + ConstantParam.app_key;// 数据签名加上验证信息
		String checksum = DigestUtil.digest(key);
		requestBody.put(getApiPath(), entity.getData());
		requestBody.put("checksum", checksum);
		entity.onRequestBuilt();
		return "Info=" + encrypt(requestBody);
	}

	private String encrypt(Map<String, Object> pRequest) {
		if (pRequest != null) {
			try {
				// v3 encrypts the JSON text directly, while other versions compress it first. Any
				// exception, or a null compression result, gives "", so the body becomes just
				// "Info=".
				if ("v3".equalsIgnoreCase(ConstantParam.api_version)) {
					return AesUtil.encryptText(join(Constant.A_E_S_PWD_ARRAY), new JSONObject(pRequest).toString());
				} else {
					byte[] requestStr = CompressUtil.compress(new JSONObject(
							pRequest).toString());
					if (requestStr != null) {
						return AesUtil.encryptBytes(join(Constant.A_E_S_PWD_ARRAY), requestStr);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}


	/**
	 * Concatenates the pieces in order; an empty array gives "".
	 */
	public static String join(String[] pChars) {
		String result = "";
		for (int i = 0; i < pChars.length; i++) {
			result += pChars[i];
		}
		return result;
	}


	protected void beforeUpload() {
	}

	/**
	 * 上传数据
	 * @param immediate 是否立即上传
	 */
	public void upload(boolean immediate) {
		SendCallback sendHandle = createRequest();
		// A null request means there is nothing to send: batch subclasses return null for an empty
		// batch, and then beforeUpload is not called either.
		if (sendHandle == null) {
			return;
		}
		beforeUpload();
		SendStrategy.getInstance().send(getContext(), immediate, sendHandle);
	}

	@Override
	public void onSuccess(String pResult, String pResponse) {
		Logger2.info(context, "NdAnalytics","上传成功：删除数据");
		saveRecord();
	}

	@Override
	public void onFailure(int pErrorCode, Exception pException) {
		// Code -8 marks this type in forbidMap and deletes the stored row. Any other code only
		// logs, and the row is kept.
		if (pErrorCode == -8) {
			Logger2.error(context, "NdAnalytics","上传失败：服务端禁止上报，删除数据");
			ConstantParam.forbidMap.put(getType(), true);
			saveRecord();
		} else {
			Logger2.info(context, "NdAnalytics","event:" + getEventName() + "::errorCode="
							+ pErrorCode + ";Exception=" + pException);
		}
	}
}
