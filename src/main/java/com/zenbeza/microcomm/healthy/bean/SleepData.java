/*
 * Request body for uploading sleep segments. The outer object has setters only and is read by the
 * serializer. The nested segment type is Serializable so it can also be stored, and it sorts with
 * the newest segment first.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 上传睡眠数据（updatesleepdata）的 json：{"id":uid,"deviceId":不带冒号的 MAC,"records":[...]}。
 */
public class SleepData {

    private String id;
    private String deviceId;
    /**
     * Each entry is one sleep segment.
     */
    private List<SleepDataBean> records;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRecords(List<SleepDataBean> records) {
        this.records = records;
    }

    /**
     * 一段睡眠：date "yyyyMMdd"，startTime 开始的分钟数，duration 分钟，status 睡眠状态；也按设备缓存。
     */
    public static class SleepDataBean implements Serializable, Comparable<SleepDataBean> {
        /**
         * Must be an eight-digit yyyyMMdd string and non-null, or compareTo gives the wrong order
         * or throws.
         */
        private String date;
        /**
         * Minutes since midnight. It breaks ties between segments on the same date.
         */
        private int startTime;
        private int duration;
        private int status;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * 日期和开始时间都大的在前，排完之后第 0 位为最近的一段。
         */
        @Override
        public int compareTo(SleepDataBean another) {
            // Reversed string compare on fixed-width yyyyMMdd dates puts later days first.
            int c = another.date.compareTo(this.date);
            // On the same date, the later start comes first. For example, this 30 and another 90
            // give 90 − 30 = 60, which is positive, so this segment sorts after the one at 90.
            // Subtraction cannot overflow, because the values are minute counts.
            return c != 0 ? c : another.startTime - this.startTime;
        }

        @Override
        public String toString() {
            return "SleepDataBean{" +
                    "date='" + date + '\'' +
                    ", startTime=" + startTime +
                    ", duration=" + duration +
                    ", status=" + status +
                    '}';
        }
    }
}
