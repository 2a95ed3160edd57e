/*
 * Holds one blood-pressure reading, high and low, with its date and minute of measurement, and
 * sorts readings newest first by date, then minute.
 */
package com.zenbeza.bracelet.bean;

import java.io.Serializable;

/**
 * 血压数据封装类
 *
 */
@SuppressWarnings("serial")
public class BloodPressBean implements Serializable,Comparable<BloodPressBean>{

	private int date;//测量血压的日期,当前的天数
	private int minute;//测量血压的时间，单位为“分钟”
	private int hightpress;//高压值
	private int lowpress;//低压值
	
	/**
	 * Argument order is date, minute, low, high; swapping the last two silently swaps the
	 * readings.
	 */
	public BloodPressBean(int date, int minute, int lowpress, int hightpress) {
		this.date = date;
		this.minute = minute;
		this.lowpress = lowpress;
		this.hightpress = hightpress;
	}
	
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public int getLowpress() {
		return lowpress;
	}
	public void setLowpress(int lowpress) {
		this.lowpress = lowpress;
	}
	public int getHightpress() {
		return hightpress;
	}
	public void setHightpress(int hightpress) {
		this.hightpress = hightpress;
	}

	/**
	 * Returns another minus this, so a later date or minute sorts earlier, e.g. this on day 3
	 * against another on day 4 gives 1.
	 */
	@Override
	public int compareTo(BloodPressBean another) {
		if(another.getDate()==this.date){
			return another.getMinute() - this.minute;
		}else{
			return another.getDate() - this.date;
		}
	}
	
}
