/*
 * Holds device and app status as plain strings, set and read through getters and setters. Each
 * field starts as null, and no setter checks or converts its value. MainActivityTest fills one
 * through MainActivity.getBasePhoneStatusInfo and checks the fields below.
 */
package com.fentalin.taichi.gfy.bean;

/**
 * 设备状态信息
 */
public class ErrorInfoBean {
    /**
     * MainActivityTest expects the first value given to saveUser, the stored user name.
     */
    private String account;
    private String appVersion;
    /**
     * MainActivityTest expects one entry per permission: the permission name, the text 授权情况为：, the
     * grant result, then a comma.
     */
    private String authinfos;
    /**
     * MainActivityTest expects the WebView's user agent string here, not a bare version number.
     */
    private String browserVersion;
    private String networkSpeed;
    private String networkType;
    private String operatorName;
    /**
     * MainActivityTest expects the brand and the model joined by one space.
     */
    private String phoneModel;
    /**
     * MainActivityTest only requires this to be non-empty.
     */
    private String time;
    private String systemVersion;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAuthinfos() {
        return authinfos;
    }

    public void setAuthinfos(String authinfos) {
        this.authinfos = authinfos;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public String getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(String networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}
