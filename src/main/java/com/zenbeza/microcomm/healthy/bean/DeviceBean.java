/*
 * Plain serializable record of a bound device. Address, name, type and the default flag are fixed
 * by the constructor. Settable fields cover the owner, device type, firmware and protocol
 * versions, card and light settings, sync times, reminder switches, alarm, sedentary and sleep
 * settings, and a few identifiers. Identity is the address alone: equals and hashCode ignore every
 * other field, so two beans for one device compare equal even when their settings differ.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;

/**
 * 绑定过的设备，对应 devicelist.db 的 device 表一行（DbUtil 读写），也整个序列化后随 Intent 传递。
 */
public class DeviceBean implements Serializable {

    /**
     * The only field that equals and hashCode read; changing it while the bean is in a HashSet, or
     * is a HashMap key, leaves it in the wrong bucket.
     */
    private String address;
    /**
     * name, type and isDefault have getters but no setters, so only the four-argument constructor
     * sets them.
     */
    private String name;
    private int type;
    private boolean isDefault;
    private String uid;
    private String deviceType;
    /**
     * Kept as ints here, whereas Keeper stores the ROM and protocol versions as strings that
     * default to "0".
     */
    private int romVersion;
    private int protocolVersion;
    private boolean oldProtocol;
    private String bindCardNo;
    private int bindLightColor;
    private long lastTime;
    private long lastSyncSportTime;
    private long lastSyncSleepTime;
    private boolean isRemindCall;
    private boolean isRemindSMS;
    private boolean isRemindKept;
    private boolean isRemindMessage;
    private boolean isRemindSedentary;
    private int alarmRepeatDay;
    private int alarmTime;
    private int sedentaryStartTime;
    private int sedentaryEndTime;
    private int sedentaryInterval;
    private int sleepStartTime;
    private int sleepEndTime;
    private int allDataHearate;
    private int shortStep;
    private String serialNumber;
    private boolean englishSystem;
    /**
     * aliasName and logo have setters only; nothing in this class reads them back.
     */
    private String aliasName;
    private String logo;
    private int hordeID;

    /**
     * Leaves every field at its Java default: null strings, zero numbers and false flags.
     */
    public DeviceBean() {
    }

    /**
     * Sets only the four fixed fields; every other setting keeps its default until set.
     */
    public DeviceBean(String address, String name, int type, boolean isDefault) {
        this.address = address;
        this.name = name;
        this.type = type;
        this.isDefault = isDefault;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(int romVersion) {
        this.romVersion = romVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public boolean isOldProtocol() {
        return oldProtocol;
    }

    public void setOldProtocol(boolean oldProtocol) {
        this.oldProtocol = oldProtocol;
    }

    public String getBindCardNo() {
        return bindCardNo;
    }

    public void setBindCardNo(String bindCardNo) {
        this.bindCardNo = bindCardNo;
    }

    public int getBindLightColor() {
        return bindLightColor;
    }

    public void setBindLightColor(int bindLightColor) {
        this.bindLightColor = bindLightColor;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastSyncSportTime() {
        return lastSyncSportTime;
    }

    public void setLastSyncSportTime(long lastSyncSportTime) {
        this.lastSyncSportTime = lastSyncSportTime;
    }

    public long getLastSyncSleepTime() {
        return lastSyncSleepTime;
    }

    public void setLastSyncSleepTime(long lastSyncSleepTime) {
        this.lastSyncSleepTime = lastSyncSleepTime;
    }

    public boolean isRemindCall() {
        return isRemindCall;
    }

    /**
     * The setter keeps the field's is prefix, setIsRemindCall, while the getter is isRemindCall;
     * the other reminder switches follow the same pattern.
     */
    public void setIsRemindCall(boolean isRemindCall) {
        this.isRemindCall = isRemindCall;
    }

    public boolean isRemindSMS() {
        return isRemindSMS;
    }

    public void setIsRemindSMS(boolean isRemindSMS) {
        this.isRemindSMS = isRemindSMS;
    }

    public boolean isRemindKept() {
        return isRemindKept;
    }

    public void setIsRemindKept(boolean isRemindKept) {
        this.isRemindKept = isRemindKept;
    }

    public boolean isRemindMessage() {
        return isRemindMessage;
    }

    public void setIsRemindMessage(boolean isRemindMessage) {
        this.isRemindMessage = isRemindMessage;
    }

    public boolean isRemindSedentary() {
        return isRemindSedentary;
    }

    public void setIsRemindSedentary(boolean isRemindSedentary) {
        this.isRemindSedentary = isRemindSedentary;
    }

    public int getAlarmRepeatDay() {
        return alarmRepeatDay;
    }

    public void setAlarmRepeatDay(int alarmRepeatDay) {
        this.alarmRepeatDay = alarmRepeatDay;
    }

    public int getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(int alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getSedentaryStartTime() {
        return sedentaryStartTime;
    }

    public void setSedentaryStartTime(int sedentaryStartTime) {
        this.sedentaryStartTime = sedentaryStartTime;
    }

    public int getSedentaryEndTime() {
        return sedentaryEndTime;
    }

    public void setSedentaryEndTime(int sedentaryEndTime) {
        this.sedentaryEndTime = sedentaryEndTime;
    }

    public int getSedentaryInterval() {
        return sedentaryInterval;
    }

    public void setSedentaryInterval(int sedentaryInterval) {
        this.sedentaryInterval = sedentaryInterval;
    }

    public int getSleepStartTime() {
        return sleepStartTime;
    }

    public void setSleepStartTime(int sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public int getSleepEndTime() {
        return sleepEndTime;
    }

    public void setSleepEndTime(int sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public int getAllDataHearate() {
        return allDataHearate;
    }

    public void setAllDataHearate(int allDataHearate) {
        this.allDataHearate = allDataHearate;
    }

    public int getShortStep() {
        return shortStep;
    }

    public void setShortStep(int shortStep) {
        this.shortStep = shortStep;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isEnglishSystem() {
        return englishSystem;
    }

    public void setEnglishSystem(boolean englishSystem) {
        this.englishSystem = englishSystem;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getHordeID() {
        return hordeID;
    }

    public void setHordeID(int hordeID) {
        this.hordeID = hordeID;
    }

    /**
     * 同一个 MAC 地址即同一台设备（DeviceListActivity 用它把默认设备从列表中排除）。
     */
    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once; anything that is not a DeviceBean, including null,
        // is not equal.
        if (this == o) return true;
        if (!(o instanceof DeviceBean)) return false;
        DeviceBean other = (DeviceBean) o;
        // Two beans with null addresses are equal, and a null address never equals a non-null one.
        // For example, two beans with address "AA" and different names are equal.
        return address != null ? address.equals(other.address) : other.address == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal addresses give equal hashes, and a null address hashes to 0.
        return address != null ? address.hashCode() : 0;
    }
}
