/*
 * Serializable blood pressure reading whose compareTo sorts the newest reading first.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;

/**
 * 一次血压测量，按设备缓存（StorageUtil，键 mac + "BloodPressureBean"）。
 * date yyyyMMdd，minute 一天中的分钟数，shrink 收缩压，diastolic 舒张压。
 */
public class BloodPressureData implements Serializable, Comparable<BloodPressureData> {

    private int date;
    private int minute;
    private int shrink;
    private int diastolic;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getShrink() {
        return shrink;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    /**
     * 日期和时间都大的在前，排完之后第 0 位为最近的一次测量。
     */
    @Override
    public int compareTo(BloodPressureData another) {
        // On the same date, minutes decide: if this reading is at minute 480 and the other at 600,
        // the result is 600 − 480 > 0, so the 600 reading comes first. On different dates,
        // yyyyMMdd integers grow with the date, so their difference orders the days the same way.
        // Values this small cannot overflow the subtraction.
        if (another.getDate() == this.date) {
            return another.getMinute() - this.minute;
        } else {
            return another.getDate() - this.date;
        }
    }
}
