/*
 * Request body for uploading step records. The outer object has setters only, for the serializer.
 * The nested record type is Serializable so it can be cached per device, and it sorts with the
 * newest record first.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 上传运动数据（updatemovedata）的 json：{"id":uid,"deviceId":不带冒号的 MAC,"records":[...]}。
 */
public class SportData {

    private String id;
    private String deviceId;
    /**
     * Each entry is one record.
     */
    private List<SportDataBean> records;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRecords(List<SportDataBean> records) {
        this.records = records;
    }

    /**
     * 一条运动记录：date "yyyyMMdd"，sportTime 一天中的分钟数，也按设备缓存（StorageUtil）。
     */
    public static class SportDataBean implements Serializable, Comparable<SportDataBean> {
        /**
         * Must be an eight-digit yyyyMMdd string and non-null, because compareTo compares it as
         * text.
         */
        private String date;
        /**
         * Minutes since midnight. It breaks ties on the same date.
         */
        private int sportTime;
        private int sportStep;
        private double calorie;
        /**
         * Has a setter but no getter. It is only read through serialization and toString.
         */
        private int sportType;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getSportTime() {
            return sportTime;
        }

        public void setSportTime(int sportTime) {
            this.sportTime = sportTime;
        }

        public int getSportStep() {
            return sportStep;
        }

        public void setSportStep(int sportStep) {
            this.sportStep = sportStep;
        }

        public double getCalorie() {
            return calorie;
        }

        public void setCalorie(double calorie) {
            this.calorie = calorie;
        }

        public void setSportType(int sportType) {
            this.sportType = sportType;
        }

        /**
         * 日期和时间都大的在前，排完之后第 0 位为最近的记录。
         */
        @Override
        public int compareTo(SportDataBean another) {
            // Reversed compare on the fixed-width date strings puts later days first.
            int c = another.date.compareTo(this.date);
            // On the same date, the later time comes first. For example, this 480 and another 600
            // give 120, so this record sorts after the one at 600.
            return c != 0 ? c : another.sportTime - this.sportTime;
        }

        @Override
        public String toString() {
            return "SportDataBean{" +
                    "date='" + date + '\'' +
                    ", sportTime=" + sportTime +
                    ", sportStep=" + sportStep +
                    ", calorie=" + calorie +
                    ", sportType=" + sportType +
                    '}';
        }
    }
}
