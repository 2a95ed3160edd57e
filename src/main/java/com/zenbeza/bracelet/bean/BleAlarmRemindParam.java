/*
 * Holds one alarm time and its weekday repeats. toByteArrayParam encodes them as a reminder
 * parameter of type 3, and the constructor sets openflag to 1.
 */
package com.zenbeza.bracelet.bean;

/**
 * 闹钟提醒参数
 * 字节: 类型(3) 开关 时 分 重复(bit0 周一 ... bit6 周日)
 */
public class BleAlarmRemindParam extends BaseRemindParam {

	public int hour;
	public int minute;
	public int[] days;// 周一到周日，1 表示该天重复

	public BleAlarmRemindParam(int hour, int minute, int[] days) {
		this.openflag = 1;
		this.hour = hour;
		this.minute = minute;
		this.days = days;
	}

	@Override
	public byte[] toByteArrayParam() {
		remindType = 3;
		int repeat = 0;
		// Only the first seven entries are read, and any non-zero entry sets bit i. For example,
		// days {1,0,1,0,0,0,0} gives repeat 0b101 = 5, and a null array gives 0.
		for (int i = 0; days != null && i < days.length && i < 7; i++) {
			if (days[i] != 0) {
				repeat |= 1 << i;
			}
		}
		return new byte[] { remindType, (byte) openflag, (byte) hour, (byte) minute, (byte) repeat };
	}
}
