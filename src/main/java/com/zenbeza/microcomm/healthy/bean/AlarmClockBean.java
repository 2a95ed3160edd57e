/*
 * Serializable alarm value with plain accessors and no validation; time and repeatType are stored
 * exactly as set.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.io.Serializable;

/**
 * 闹钟，按设备缓存（StorageUtil，键 mac + "AlarmClock"）。
 * time "HH:mm"；repeatType 0 一次，1 周一至周五，2 周一至周六，3 每天。
 */
public class AlarmClockBean implements Serializable {

    private String time;
    private int repeatType;
    /**
     * Defaults to false, and repeatType defaults to 0, so a fresh instance is a one-time alarm
     * that is switched off.
     */
    private boolean open;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
