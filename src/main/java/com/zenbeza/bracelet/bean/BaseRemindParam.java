package com.zenbeza.bracelet.bean;

/**
 * 提醒参数基类。toByteArrayParam()的结果放在提醒指令(5A 14 00 00|01)的第4字节之后，最多16字节，
 * 第0字节为提醒类型(1 喝水, 2 久坐, 3 闹钟, 4 事件)
 */
public abstract class BaseRemindParam {

	public int openflag;// 开关
	public byte remindType;// 提醒类型
	public int querysetflag;// 0 设置, 其他 查询

	public abstract byte[] toByteArrayParam();
}
