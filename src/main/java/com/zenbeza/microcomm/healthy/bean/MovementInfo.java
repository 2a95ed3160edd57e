/*
 * One recorded run. It is a persisted row, and it can also be sent across Android components as a
 * Parcelable. The scalar fields are the stored columns. The track points in details are not part
 * of either constructor's stored set, but they do travel through the parcel. writeToParcel and the
 * Parcel constructor must handle the fields in the same order.
 */
package com.zenbeza.microcomm.healthy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一次运动（跑步轨迹），greenDAO 表 MOVEMENT_INFO 的一行（见 db/MovementInfoDao）。
 * id 为用户 id；details 不进数据库，上传时由 fastjson 一起转成 json。
 */
public class MovementInfo implements Parcelable {
    /**
     * This is a boxed Long, so it can be null before the row has a key. The parcel code writes it
     * with writeValue so that null survives.
     */
    private Long movementId;
    private int duration;
    private double distance;
    private double averageSpeed;
    private double calorie;
    private double goalDistance;
    private boolean isUpload;
    private int startTime;
    private int date;
    private String id;
    // 运动中的点
    private List<Position> details;

    /**
     * Takes every stored column but not details. Rows built this way start with a null track list
     * until setDetails is called.
     */
    public MovementInfo(Long movementId, int duration, double distance, double averageSpeed, double calorie,
            double goalDistance, boolean isUpload, int startTime, int date, String id) {
        this.movementId = movementId;
        this.duration = duration;
        this.distance = distance;
        this.averageSpeed = averageSpeed;
        this.calorie = calorie;
        this.goalDistance = goalDistance;
        this.isUpload = isUpload;
        this.startTime = startTime;
        this.date = date;
        this.id = id;
    }

    /**
     * Leaves every field at its default, details included, which is null.
     */
    public MovementInfo() {
    }

    public Long getMovementId() {
        return this.movementId;
    }

    public void setMovementId(Long movementId) {
        this.movementId = movementId;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getDistance() {
        return this.distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getAverageSpeed() {
        return this.averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getCalorie() {
        return this.calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public double getGoalDistance() {
        return this.goalDistance;
    }

    public void setGoalDistance(double goalDistance) {
        this.goalDistance = goalDistance;
    }

    public boolean getIsUpload() {
        return this.isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDate() {
        return this.date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Position> getDetails() {
        return details;
    }

    public void setDetails(List<Position> details) {
        this.details = details;
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes below form the parcel layout. The Parcel constructor reads the same types in
        // the same order, so adding, removing or reordering a field in one place without the other
        // corrupts every field after it.
        dest.writeValue(this.movementId);
        dest.writeInt(this.duration);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.averageSpeed);
        dest.writeDouble(this.calorie);
        dest.writeDouble(this.goalDistance);
        // Parcel has no boolean write here, so the flag is stored as byte 1 or 0 and turned back
        // by the nonzero test when read.
        dest.writeByte(this.isUpload ? (byte) 1 : (byte) 0);
        dest.writeInt(this.startTime);
        dest.writeInt(this.date);
        dest.writeString(this.id);
        // Each Position is written through its own Parcelable code. A null list is written as
        // length -1.
        dest.writeTypedList(this.details);
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order.
     */
    protected MovementInfo(Parcel in) {
        // readValue restores the tagged value written by writeValue, including null.
        this.movementId = (Long) in.readValue(Long.class.getClassLoader());
        this.duration = in.readInt();
        this.distance = in.readDouble();
        this.averageSpeed = in.readDouble();
        this.calorie = in.readDouble();
        this.goalDistance = in.readDouble();
        this.isUpload = in.readByte() != 0;
        this.startTime = in.readInt();
        this.date = in.readInt();
        this.id = in.readString();
        // Uses Position.CREATOR to rebuild each point. A list written as null comes back as null.
        this.details = in.createTypedArrayList(Position.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild MovementInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<MovementInfo> CREATOR = new Creator<MovementInfo>() {
        @Override
        public MovementInfo createFromParcel(Parcel source) {
            return new MovementInfo(source);
        }

        @Override
        public MovementInfo[] newArray(int size) {
            return new MovementInfo[size];
        }
    };

    /**
     * Includes the whole details list, so a long track makes a long string.
     */
    @Override
    public String toString() {
        return "MovementInfo{" +
                "movementId=" + movementId +
                ", duration=" + duration +
                ", distance=" + distance +
                ", averageSpeed=" + averageSpeed +
                ", calorie=" + calorie +
                ", goalDistance=" + goalDistance +
                ", isUpload=" + isUpload +
                ", startTime=" + startTime +
                ", date=" + date +
                ", id='" + id + '\'' +
                ", details=" + details +
                '}';
    }
}
