/*
 * Describes one trip: an id string, an int date and start time, duration and distance as strings,
 * float speed, calorie and goal values, and the list of Position points along the way. It moves
 * between Android components as a Parcelable. writeToParcel and the CREATOR must handle the nine
 * fields in the same order. The point list is rebuilt through Position's own Parcelable support.
 */
package com.zenbeza.microcomm.healthy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 行程
 */
public class Route implements Parcelable {
    private String id;
    private int date;
    private int startTime;
    private String duration;
    private String distance;
    private float averageSpeed;
    private float calorie;
    private float goalDistance;
    // 行程中的点
    private List<Position> details;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the same static CREATOR as getCreator further down.
     */
    public static Creator<Route> getCREATOR() {
        return CREATOR;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public float getGoalDistance() {
        return goalDistance;
    }

    public void setGoalDistance(float goalDistance) {
        this.goalDistance = goalDistance;
    }

    public List<Position> getDetails() {
        return details;
    }

    public void setDetails(List<Position> details) {
        this.details = details;
    }

    public static Creator<Route> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.date);
        dest.writeInt(this.startTime);
        dest.writeString(this.duration);
        dest.writeString(this.distance);
        dest.writeFloat(this.averageSpeed);
        dest.writeFloat(this.calorie);
        dest.writeFloat(this.goalDistance);
        // writeList writes each Position with a type tag. This is why createFromParcel must pass
        // Position's class loader to readArrayList. A null details list is written as a null
        // marker and read back as null.
        dest.writeList(this.details);
    }

    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            // Fields are assigned directly rather than through a Parcel constructor, and the read
            // order mirrors writeToParcel step for step.
            Route route = new Route();
            route.id = source.readString();
            route.date = source.readInt();
            route.startTime = source.readInt();
            route.duration = source.readString();
            route.distance = source.readString();
            route.averageSpeed = source.readFloat();
            route.calorie = source.readFloat();
            route.goalDistance = source.readFloat();
            // Needs Position's class loader so each element that writeList wrote can be recreated
            // through Position's CREATOR.
            route.details = source.readArrayList(Position.class.getClassLoader());
            return route;
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    @Override
    public String toString() {
        // Joins each name=value pair directly after the previous one with no separator; the
        // details list is rendered by each Position's default toString.
        return "Route{" +
                "id=" + id +
                "date=" + date +
                "startTime=" + startTime +
                "duration=" + duration +
                "distance=" + distance +
                "averageSpeed=" + averageSpeed +
                "calorie=" + calorie +
                "details=" + details +
                '}';
    }
}
