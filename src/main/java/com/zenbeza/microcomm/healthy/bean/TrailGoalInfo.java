/*
 * One day's distance goal for trail runs, stored as a row. It is a plain mutable holder with an
 * all-fields constructor and an empty one.
 */
package com.zenbeza.microcomm.healthy.bean;

/**
 * 一天的轨迹目标距离，greenDAO 表 TRAIL_GOAL_INFO 的一行（见 db/TrailGoalInfoDao）。
 * date "yyyyMMdd"，distance 目标距离（km），uid 用户 id。
 */
public class TrailGoalInfo {
    /**
     * This is a boxed Long, so it can be null before the row is keyed.
     */
    private Long id;
    private String date;
    /**
     * This is text, not a number, so callers must parse it before doing arithmetic.
     */
    private String distance;
    /**
     * Keeps each user's goals apart within the same table.
     */
    private String uid;

    public TrailGoalInfo(Long id, String date, String distance, String uid) {
        this.id = id;
        this.date = date;
        this.distance = distance;
        this.uid = uid;
    }

    public TrailGoalInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
