/*
 * Mutable holder for one reminder row, with a getter and setter for each of its four fields and no
 * logic of its own.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 事件提醒，devicelist.db 的 events 表一行。eventTime 是一天中的分钟数，deviceId 是设备 MAC。
 */
public class EventBean {

    private int id;
    private String eventName;
    /**
     * Minutes since midnight, for example 450 is 7 × 60 + 30, which is 07:30.
     */
    private int eventTime;
    private String deviceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getEventTime() {
        return eventTime;
    }

    public void setEventTime(int eventTime) {
        this.eventTime = eventTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
