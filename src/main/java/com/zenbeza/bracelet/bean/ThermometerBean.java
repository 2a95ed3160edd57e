/*
 * Serializable temperature record in tenths of a degree, with its unit type, date and minute. It
 * has no setters, and its ordering puts the newest records first.
 */
package com.zenbeza.bracelet.bean;

import java.io.Serializable;

/**
 * 同步得到的体温记录，temp单位0.1℃
 */
public class ThermometerBean implements Serializable, Comparable<ThermometerBean> {

	private int temp;
	private int minute;// 当天分钟数
	private int date;// yyyyMMdd
	private int tempType;// 温度单位类型

	public ThermometerBean(int temp, int minute, int date, int tempType) {
		this.temp = temp;
		this.minute = minute;
		this.date = date;
		this.tempType = tempType;
	}

	public int getTemp() {
		return temp;
	}

	public int getMinute() {
		return minute;
	}

	public int getDate() {
		return date;
	}

	public int getTempType() {
		return tempType;
	}

	/**
	 * 新的排在前面
	 */
	@Override
	public int compareTo(ThermometerBean another) {
		// Follows the same rule as HeartRateBean: a later date, or a later minute on the same
		// date, yields a negative result, so sorting gives newest first. Minutes are compared only
		// when the dates match.
		if (another.getDate() == this.date) {
			return another.getMinute() - this.minute;
		} else {
			return another.getDate() - this.date;
		}
	}
}
