/*
 * Request body for uploading body-temperature readings. It has setters only, for the serializer,
 * and uses the uid key rather than id.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.util.List;

/**
 * 体温数据的上传格式：{"uid":...,"deviceId":不带冒号的 MAC,"records":[...]}。
 */
public class ThermometerData {

    private String uid;
    private String deviceId;
    private List<ThermometerDataBean> records;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRecords(List<ThermometerDataBean> records) {
        this.records = records;
    }

    /**
     * temp 以 0.1℃ 为单位（367 即 36.7℃），type 为体温的类型。
     */
    public static class ThermometerDataBean {
        /**
         * Like the other upload records, this holds a date and the minute of the day it was taken.
         */
        private int date;
        private int minute;
        /**
         * Dividing by ten gives degrees, so 385 is 38.5℃.
         */
        private int temp;
        private int type;

        public void setDate(int date) {
            this.date = date;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setTemp(int temp) {
            this.temp = temp;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
