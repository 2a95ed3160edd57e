/*
 * Serializable heart-rate sample stamped with a yyyyMMdd integer date and a minute of the day. Its
 * ordering sorts the newest samples first.
 */
package com.zenbeza.bracelet.bean;

import java.io.Serializable;

public class HeartRateBean implements Serializable, Comparable<HeartRateBean> {

	private int heartRate;// 心率值
	private int minute;// 测试时间，当天分钟数
	private int date;// 日期 yyyyMMdd

	public HeartRateBean(int heartRate, int minute, int date) {
		this.heartRate = heartRate;
		this.minute = minute;
		this.date = date;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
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

	/**
	 * 新的排在前面
	 */
	@Override
	public int compareTo(HeartRateBean another) {
		// The comparison subtracts this object's value from the other's, which reverses natural
		// order. On the same date, minutes 600 and 540 give 540 − 600 = −60 for the 600 sample, so
		// it sorts first. Dates compare the same way because yyyyMMdd integers grow with time.
		if (another.getDate() == this.date) {
			return another.getMinute() - this.minute;
		} else {
			return another.getDate() - this.date;
		}
	}
}
