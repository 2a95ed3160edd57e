/*
 * Serializable step count for one time slot, keyed by device id and a yyyyMMddHHmmss timestamp
 * string.
 */
package com.zenbeza.bracelet.bean;

import java.io.Serializable;

/**
 * 一个时间段的计步记录
 */
public class DeviceSportData implements Serializable {

	public String deviceId;
	public String sportTime;// yyyyMMddHHmmss
	public String sportType;
	public int sportStep;
	public boolean isWear;
}
