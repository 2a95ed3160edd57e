/*
 * One day of movement history. It groups that day's MovementInfo runs with their summed distance
 * and summed goal distance, and toString prints every run inside it.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.util.List;

/**
 * 运动历史中的一天：当天已上传运动的距离合计、目标距离合计，以及当天的每次运动。
 */
public class HistroyMovementInfo {
    private int date;
    /**
     * This is a float, while each MovementInfo keeps a double. A day total built from runs
     * therefore carries float precision.
     */
    private float distance;
    private float goalDistance;
    /**
     * These are the same MovementInfo objects whose distances the totals above are built from.
     */
    private List<MovementInfo> details;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getGoalDistance() {
        return goalDistance;
    }

    public void setGoalDistance(float goalDistance) {
        this.goalDistance = goalDistance;
    }

    public List<MovementInfo> getDetails() {
        return details;
    }

    public void setDetails(List<MovementInfo> details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return "HistroyMovementInfo{" +
                "date=" + date +
                ", distance=" + distance +
                ", goalDistance=" + goalDistance +
                ", details=" + details +
                '}';
    }
}
