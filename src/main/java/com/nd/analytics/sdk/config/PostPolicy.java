package com.nd.analytics.sdk.config;

/**
 * When stored events go up: DEFAULT and INTERVAL every timeInterval seconds, IMMEDIATELY at once
 * (and by the timer), RESUME when an activity comes back. Its numbers are set by init.
 */
public enum PostPolicy {
    DEFAULT, IMMEDIATELY, RESUME, INTERVAL;

    private int timeInterval = 60;
    private int uploadEventSize = 20;
    private int maxOfTriggerUpload = 20;
    private int waitTimeInBatch = 0;

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getUploadEventSize() {
        return uploadEventSize;
    }

    public void setUploadEventSize(int uploadEventSize) {
        this.uploadEventSize = uploadEventSize;
    }

    public int getMaxOfTriggerUpload() {
        return maxOfTriggerUpload;
    }

    public void setMaxOfTriggerUpload(int maxOfTriggerUpload) {
        this.maxOfTriggerUpload = maxOfTriggerUpload;
    }

    public int getWaitTimeInBatch() {
        return waitTimeInBatch;
    }

    public void setWaitTimeInBatch(int waitTimeInBatch) {
        this.waitTimeInBatch = waitTimeInBatch;
    }
}
