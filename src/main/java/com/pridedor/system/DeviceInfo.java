/*
 * Holds device and app details and turns them into JSON with Gson; SystemUtils.getDeviceInfo
 * returns that JSON to page JavaScript. The setters and getters only store and return values, and
 * DeviceInfoProvider fills them in. Gson names each JSON key after the field, not the accessor, so
 * renaming a field changes the key the page sees, and the Keep annotation on the class stops
 * shrinking from touching it.
 */
package com.pridedor.system;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Implementing Serializable also lets an instance travel in a Bundle or Intent extra.
 */
@Keep
public class DeviceInfo implements Serializable {
    private String androidId;
    private String appSignature;
    private String appVersion;
    /**
     * Being a primitive, this is written as 0 when never set, whereas unset String fields are null
     * and a default Gson leaves them out of the JSON.
     */
    private int appVersionCode;
    private String countryCode;
    private String cpuInfo;
    private String deviceBrand;
    private String deviceId;
    private String deviceModel;
    private String deviceName;
    private String ipAddress;
    private String macAddress;
    private String networkType;
    /**
     * Accessors are getOAID and setOAID, yet the JSON key is oaid, taken from this field name.
     */
    private String oaid;
    private String operatorName;
    /**
     * Likewise serialized as osVersion, though the accessors are getOSVersion and setOSVersion.
     */
    private String osVersion;
    private String resolution;
    private String systemLanguage;
    private String systemVersion;

    /**
     * The no-argument constructor lets Gson build an instance when reading the JSON back.
     */
    public DeviceInfo() {
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getAppSignature() {
        return this.appSignature;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public int getAppVersionCode() {
        return this.appVersionCode;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCpuInfo() {
        return this.cpuInfo;
    }

    public String getDeviceBrand() {
        return this.deviceBrand;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public String getOAID() {
        return this.oaid;
    }

    public String getOSVersion() {
        return this.osVersion;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    public String getResolution() {
        return this.resolution;
    }

    public String getSystemLanguage() {
        return this.systemLanguage;
    }

    public String getSystemVersion() {
        return this.systemVersion;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCpuInfo(String cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    public void setOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * Uses a new default Gson each time, so null fields are omitted and the key order follows
     * field order.
     */
    public String toJsonString() {
        return (new Gson()).toJson(this);
    }
}
