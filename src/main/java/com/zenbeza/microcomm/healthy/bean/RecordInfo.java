/*
 * Summary of one day's steps and calories. Records sort newest first, and each one's calorie and
 * step totals can be updated in place.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 一天的步数记录：date "yyyyMMdd"，当天的卡路里和步数合计。
 */
public class RecordInfo implements Comparable<RecordInfo> {

    private String date;
    private double calorie;
    private int step;

    /**
     * date is expected in the eight-digit yyyyMMdd form, because compareTo relies on plain string
     * order.
     */
    public RecordInfo(String date, double calorie, int step) {
        this.date = date;
        this.calorie = calorie;
        this.step = step;
    }

    public String getDate() {
        return date;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * 日期大的在前，排完之后第 0 位为最近的一天。
     */
    @Override
    public int compareTo(RecordInfo another) {
        // Compares the other record's date against this one, which reverses the natural order.
        // Both strings are eight digits with the year first, so character order matches calendar
        // order. date must be non-null, or the comparison throws.
        return another.date.compareTo(this.date);
    }

    @Override
    public String toString() {
        return "RecordInfo{" +
                "date='" + date + '\'' +
                ", calorie=" + calorie +
                ", step=" + step +
                '}';
    }
}
