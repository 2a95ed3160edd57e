/*
 * Serializable sleep segment holding a date string, a duration in minutes and a start time in
 * minutes after midnight.
 */
package com.zenbeza.bracelet.bean;

import java.io.Serializable;

/**
 * 一段睡眠记录
 */
public class DeviceSleepData implements Serializable {

	public String dateTime;// yyyyMMdd
	public String deviceId;
	public int sleepDuration;// 分钟
	public int sleepState;
	public int startTime;// 开始时间，当天分钟数
}
