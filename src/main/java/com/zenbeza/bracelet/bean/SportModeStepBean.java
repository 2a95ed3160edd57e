/*
 * Sport-mode sample with steps and heart-rate-derived calories for one interval, stamped with a
 * yyyyMMdd date and a minute of the day. It has no setters, and unlike the heart-rate and
 * temperature beans it defines no ordering.
 */
package com.zenbeza.bracelet.bean;

import java.io.Serializable;

/**
 * 运动模式中每10分钟的步数和热量
 */
public class SportModeStepBean implements Serializable {

	private int step;
	private int minute;// 当天分钟数
	private int date;// yyyyMMdd
	private int hrCalorie;// 心率计算的热量

	public SportModeStepBean(int step, int minute, int date, int hrCalorie) {
		this.step = step;
		this.minute = minute;
		this.date = date;
		this.hrCalorie = hrCalorie;
	}

	public int getStep() {
		return step;
	}

	public int getMinute() {
		return minute;
	}

	public int getDate() {
		return date;
	}

	public int getHrCalorie() {
		return hrCalorie;
	}
}
