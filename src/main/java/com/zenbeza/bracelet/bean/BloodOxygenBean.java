/*
 * Holds one blood-oxygen reading with its date and minute, and sorts readings newest first by
 * date, then by minute.
 */
package com.zenbeza.bracelet.bean;

import java.io.Serializable;

public class BloodOxygenBean implements Serializable,Comparable<BloodOxygenBean>{

	private int minute;//测试血氧的时间
	private int bloodOxygen;//血氧值
	private int date;//测量血氧的日期

	/**
	 * Argument order is value, minute, date, which differs from the field order.
	 */
	public BloodOxygenBean(int bloodOxygen, int minute, int date) {
		this.bloodOxygen = bloodOxygen;
		this.minute = minute;
		this.date = date;
	}

	public int getBloodOxygen() {
		return bloodOxygen;
	}
	public void setBloodOxygen(int bloodOxygen) {
		this.bloodOxygen = bloodOxygen;
	}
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
	/**
	 * Returns another minus this, e.g. this on date 5 against another on date 7 gives 2, so the
	 * later date sorts first.
	 */
	@Override
	public int compareTo(BloodOxygenBean another) {
		if(another.getDate()==this.date){
			return another.getMinute() - this.minute;
		}else{
			return another.getDate() - this.date;
		}
	}

}
