/*
 * Sedentary-reminder settings: a repeat interval plus a daily start and end time. toByteArrayParam
 * encodes them as eight bytes headed by reminder type 2 and the on/off flag.
 */
package com.zenbeza.bracelet.bean;

/**
 * 久坐提醒参数
 * 字节: 类型(2) 开关 间隔时 间隔分 开始时 开始分 结束时 结束分
 */
public class BleLongSittingRemindParam extends BaseRemindParam {

	public int intervalHour;
	public int intervalMinute;
	public int startHour;
	public int startMinute;
	public int endHour;
	public int endMinute;

	public BleLongSittingRemindParam(int intervalHour, int intervalMinute, int startHour, int startMinute,
			int endHour, int endMinute, int openflag) {
		this.intervalHour = intervalHour;
		this.intervalMinute = intervalMinute;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.openflag = openflag;
	}

	@Override
	public byte[] toByteArrayParam() {
		// Each int is cast to one byte, so values outside 0–255 keep only their low eight bits;
		// for example, 300 is sent as 44.
		remindType = 2;
		return new byte[] { remindType, (byte) openflag, (byte) intervalHour, (byte) intervalMinute,
				(byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute };
	}
}
