/*
 * Holds the analytics SDK settings as plain mutable fields, each with a getter and a setter.
 * Setters store whatever they are given without validation, and getters return the stored value
 * unchanged. A few fields start with defaults: policy, uploadMac, uploadClientIp and xmdShadow.
 * Every other string starts as null and every other int as 0 until a constructor or setter assigns
 * it.
 */
package com.nd.analytics.sdk.config;

public class AnalyConfig {
	private String appId;
	private String appKey;
	private int maxOfTriggerUpload;
	private int timeInterval;
	private String deviceType;
	private String channel;
	private String adChannel;
	/**
	 * Starts as PostPolicy.DEFAULT, so getPolicy only returns null after an explicit
	 * setPolicy(null).
	 */
	private PostPolicy policy = PostPolicy.DEFAULT;
	/**
	 * aliYun and env have no initializer and no range check, so they read 0 until set.
	 */
	private int aliYun;
	private int env;
	private String apiDomain;
	private String apiVersion;
	//是否上传设备硬件地址（Mac）
	private int uploadMac = 1;
	//是否上传同设备上其他客户端client ip(0-不上传；1-上传)
	private int uploadClientIp = 1;
	/**
	 * Both batching values default to 0 and are stored as given, including negative numbers.
	 */
	private int uploadEventSize;
	private int waitTimeInBatch;

	/**
	 * 是否对X-Md-Shadow字段做解析
	 */
	private String xmdShadow = "";

    /**
     * 外部 sdk 版本号的传递
     */
    private String externalSdkVersion;

    /**
     * Public, so callers can change it directly as well as through setExtra; both paths share the
     * same field.
     */
    public String extra;

	/**
	 * 外部 sdk 对应 session ID 的传递
	 */
	private String externalSdkSessionId;

	/**
	 * The no-argument form leaves appId, appKey, channel, adChannel and deviceType null; only the
	 * field initializers above take effect.
	 */
	public AnalyConfig() {
	}

	public AnalyConfig(String appId, String appKey, String channel, String deviceType) {
		// Delegates with an empty adChannel, so this form yields "" rather than null for that
		// field.
		this(appId, appKey, channel, deviceType, "");
	}

	/**
	 * 
	 * @param appId
	 *            名称空间
	 * @param appKey
	 *            应用标识
	 * @param channel
	 *            应用渠道
	 * @param deviceType
	 *            应用设备类型
	 * @param adChannel
	 *            广告渠道
	 */
	public AnalyConfig(String appId, String appKey, String channel, String deviceType, String adChannel) {
		// Only Object's constructor runs here; the field initializers above still apply before the
		// assignments below.
		super();
		this.appId = appId;
		this.appKey = appKey;
		this.channel = channel;
		this.adChannel = adChannel;
		this.deviceType = deviceType;
	}

	public String getAdChannel() {
		return adChannel;
	}

	public int getAliYun() {
		return aliYun;
	}

	public String getApiDomain() {
		return apiDomain;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannel() {
		return channel;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public int getEnv() {
		return env;
	}

	public String getExternalSdkSessionId() {
		return externalSdkSessionId;
	}

	public String getExternalSdkVersion() {
		return externalSdkVersion;
	}

	public String getExtra() {
		return extra;
	}

	public int getMaxOfTriggerUpload() {
		return maxOfTriggerUpload;
	}

	public PostPolicy getPolicy() {
		return policy;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public int getUploadClientIp() {
		return uploadClientIp;
	}

	public int getUploadEventSize() {
		return uploadEventSize;
	}

	public int getUploadMac() {
		return uploadMac;
	}

	public int getWaitTimeInBatch() {
		return waitTimeInBatch;
	}

	public String getXmdShadow() {
		return xmdShadow;
	}

	public void setAdChannel(String adChannel) {
		this.adChannel = adChannel;
	}

	public void setAliYun(int aliYun) {
		this.aliYun = aliYun;
	}

	public void setApiDomain(String apiDomain) {
		this.apiDomain = apiDomain;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setEnv(int env) {
		this.env = env;
	}

	public void setExternalSdkSessionId(String externalSdkSessionId) {
		this.externalSdkSessionId = externalSdkSessionId;
	}

	public void setExternalSdkVersion(String externalSdkVersion) {
		this.externalSdkVersion = externalSdkVersion;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setMaxOfTriggerUpload(int maxOfTriggerUpload) {
		this.maxOfTriggerUpload = maxOfTriggerUpload;
	}

	public void setPolicy(PostPolicy policy) {
		this.policy = policy;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setUploadClientIp(int uploadClientIp) {
		this.uploadClientIp = uploadClientIp;
	}

	public void setUploadEventSize(int uploadEventSize) {
		this.uploadEventSize = uploadEventSize;
	}

	public void setUploadMac(int uploadMac) {
		this.uploadMac = uploadMac;
	}

	public void setWaitTimeInBatch(int waitTimeInBatch) {
		this.waitTimeInBatch = waitTimeInBatch;
	}

	public void setXmdShadow(String xmdShadow) {
		this.xmdShadow = xmdShadow;
	}
}
