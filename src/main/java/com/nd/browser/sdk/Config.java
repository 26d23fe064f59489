/*
 * Serializable bag of launch options for the browser: access and device tokens, window width,
 * height and orientation, and flags for full screen, bottom menu, TBS web view and notch display.
 * Hosts pass it to NDBrowser.launch and views return it from IBrowserView.getConfig. Getters and
 * setters store values with no checks; unset ints stay 0 and unset strings null.
 */
package com.nd.browser.sdk;

import java.io.Serializable;

/**
 * No explicit serialVersionUID is declared, so the default is computed from the class shape and
 * changes when fields are added or removed.
 */
public class Config implements Serializable {

    private String accessToken;
    /**
     * User's third-application device ID
     * 用户第三方应用设备ID
     */
    private String uniDeviceId;
    private String uniToken;


    /**
     * Full screen and the bottom menu are on by default; TBS web view and notch display are off.
     */
    private boolean isFullScreen = true;

    /**
     * 窗口宽
     */
    private int browserWidth;

    /**
     * 窗口高
     */
    private int browserHeight;

    /**
     * 窗口方向
     */
    private int orientation;


    private boolean isWithBottomMenu = true;

    private boolean isTbsWeb = false;

    private boolean showNotch = false;

    public boolean isShowNotch() {
        return showNotch;
    }

    public void setShowNotch(boolean showNotch) {
        this.showNotch = showNotch;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUniDeviceId() {
        return uniDeviceId;
    }

    public void setUniDeviceId(String uniDeviceId) {
        this.uniDeviceId = uniDeviceId;
    }

    public String getUniToken() {
        return uniToken;
    }

    public void setUniToken(String uniToken) {
        this.uniToken = uniToken;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setBrowserWidth(int browserWidth) {
        this.browserWidth = browserWidth;
    }

    public void setBrowserHeight(int browserHeight) {
        this.browserHeight = browserHeight;
    }

    public int getBrowserWidth() {
        return browserWidth;
    }

    public int getBrowserHeight() {
        return browserHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isWithBottomMenu() {
        return isWithBottomMenu;
    }

    public void setWithBottomMenu(boolean withBottomMenu) {
        isWithBottomMenu = withBottomMenu;
    }

    public boolean isTbsWeb() {
        return isTbsWeb;
    }

    public void setTbsWeb(boolean tbsWeb) {
        isTbsWeb = tbsWeb;
    }
}
