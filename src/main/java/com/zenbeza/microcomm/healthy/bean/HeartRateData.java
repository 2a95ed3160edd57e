/*
 * Request body for uploading heart-rate readings. It has setters only: callers fill in the user
 * id, the device id and the readings, and the JSON serializer reads the fields.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.util.List;

/**
 * 上传心率数据（update_heartrate_data）的 json：{"id":uid,"deviceId":不带冒号的 MAC,"records":[...]}。
 */
public class HeartRateData {

    private String id;
    private String deviceId;
    /**
     * Each entry is one reading.
     */
    private List<HeartRateDataBean> records;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRecords(List<HeartRateDataBean> records) {
        this.records = records;
    }

    /**
     * date yyyyMMdd，minute 一天中的分钟数。
     */
    public static class HeartRateDataBean {
        private int date;
        /**
         * Minutes since midnight, for example 600 is 10:00.
         */
        private int minute;
        private int heartRate;

        public void setDate(int date) {
            this.date = date;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }
    }
}
