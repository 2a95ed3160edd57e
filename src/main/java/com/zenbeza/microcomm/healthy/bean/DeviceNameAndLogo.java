/*
 * Holds a device's display name and logo, keyed by serial number, with a modify time. There is no
 * constructor or setter, so the fields stay at their defaults unless something outside the class
 * assigns them.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 设备的名称和 logo，按序列号存在 devicelist.db 的 logo 表（DbUtil）。
 */
public class DeviceNameAndLogo {

    private String deviceName;
    private String logo;
    private String serialNumber;
    private long modifyTime;

    public String getDeviceName() {
        return deviceName;
    }

    public String getLogo() {
        return logo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getModifyTime() {
        return modifyTime;
    }
}
