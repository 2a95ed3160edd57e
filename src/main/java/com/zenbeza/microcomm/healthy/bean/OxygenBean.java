/*
 * Request body for uploading blood-oxygen readings. It has setters only, and the serializer reads
 * the fields.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.util.List;

/**
 * 血氧数据的上传格式：{"uid":...,"deviceId":不带冒号的 MAC,"records":[...]}。
 */
public class OxygenBean {

    /**
     * This is named uid, so the JSON key is uid, unlike the id key used by HeartRateData,
     * SleepData and SportData.
     */
    private String uid;
    private String deviceId;
    private List<BloodOxygenDataBean> records;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRecords(List<BloodOxygenDataBean> records) {
        this.records = records;
    }

    /**
     * One reading: its date, the minute of the day it was taken, and the oxygen value. It has
     * setters only.
     */
    public static class BloodOxygenDataBean {
        private int date;
        private int minute;
        private int bloodOxygen;

        public void setDate(int date) {
            this.date = date;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setBloodOxygen(int bloodOxygen) {
            this.bloodOxygen = bloodOxygen;
        }
    }
}
