/*
 * Holds one recorded point: two double coordinates named lg and la, an int time, and keys linking
 * it to a user and a movement row. It moves three ways. fastjson writes only lg, la and time. The
 * Parcelable methods carry all six fields in one fixed order. DaoSession registers the class with
 * a PositionDao so it can be stored in the database.
 */
package com.zenbeza.microcomm.healthy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 位置信息
 */
public class Position implements Parcelable {
    /**
     * Excluded from fastjson output, as are uid and movmentId, so the serialized JSON holds only
     * lg, la and time.
     */
    @JSONField(serialize = false)
    private Long id;
    private double lg;
    private double la;
    private int time;
    @JSONField(serialize = false)
    private String uid;
    @JSONField(serialize = false)
    private Long movmentId;

    /**
     * Sets every field in declaration order; the no-argument constructor below leaves both Long
     * keys and uid null and the numbers at zero.
     */
    public Position(Long id, double lg, double la, int time, String uid, Long movmentId) {
        this.id = id;
        this.lg = lg;
        this.la = la;
        this.time = time;
        this.uid = uid;
        this.movmentId = movmentId;
    }

    public Position() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLg() {
        return this.lg;
    }

    public void setLg(double lg) {
        this.lg = lg;
    }

    public double getLa() {
        return this.la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public int getTime() {
        return this.time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getMovmentId() {
        return this.movmentId;
    }

    public void setMovmentId(Long movmentId) {
        this.movmentId = movmentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Long keys go through writeValue, which writes a type tag first, so a null id or
        // movmentId survives the round trip; writeLong could not take a null.
        dest.writeValue(this.id);
        dest.writeDouble(this.lg);
        dest.writeDouble(this.la);
        dest.writeInt(this.time);
        dest.writeString(this.uid);
        dest.writeValue(this.movmentId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
     * the other shifts every later field.
     */
    protected Position(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.lg = in.readDouble();
        this.la = in.readDouble();
        this.time = in.readInt();
        this.uid = in.readString();
        this.movmentId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Lets Android rebuild Position objects and arrays from a Parcel; Route's readArrayList
     * depends on this when it restores its point list.
     */
    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
