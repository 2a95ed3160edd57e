/*
 * Holds one event reminder and packs it into a fixed 16-byte frame for the device. Bytes 0–7 are
 * the type code 4, on/off flag, month, day, hour, minute, repeat mode and text length, and bytes
 * 8–15 hold the first eight text bytes.
 */
package com.zenbeza.bracelet.bean;

/*
 *	事件提醒参数
 */
public class BleEventRemindParam extends BaseRemindParam{

	//开关标志，当前月，当前日，当前小时，当前分钟，提醒重复的模式(单次或周期重复)，文本长度，文本内容
	public byte[] eventContentArray;
	public int month;
	public int day;
	public int hour;
	public int minute;
	/**
	 * Takes one of the REMIND_* values below.
	 */
	public int repetition;
	
	
	/**
	 * 事件重复的类型
	 */
	public static final int REMIND_ONETIME = 0;//单次提醒
	public static final int REMIND_EVERYDAY = 1;//每天进行提醒
	public static final int REMIND_EVERYWEEK = 2;//每周进行提醒
	public static final int REINND_EVERYMONTH = 3;//每月进行提醒
	public static final int REMIND_EVERYYEAR = 4;//每年进行提醒
	
	
	public BleEventRemindParam(int openFlag,int month, int day, int hour, int minute,int repetition,byte[] eventContentArray) {
		super();
		this.openflag = openFlag;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.repetition = repetition;
		this.eventContentArray = eventContentArray;
	}
	
	@Override
	public byte[] toByteArrayParam() {
		// Also writes the inherited remindType field, so after this call the object itself reports
		// type 4.
		remindType = 4;
		byte[] bytesResult = new byte[16];
		bytesResult[0] = remindType;
		bytesResult[1] = (byte) openflag;
		bytesResult[2] = (byte) month;
		bytesResult[3] = (byte)day;
		bytesResult[4] = (byte)hour;
		bytesResult[5] = (byte) minute;
		bytesResult[6] = (byte) repetition;
		// A null text array is sent as length 0 with no text bytes.
		if(eventContentArray!=null)
			bytesResult[7] = (byte) eventContentArray.length;
		else
			bytesResult[7] = 0;
		//超出16字节的文本内容被截断
		for(int i=0;eventContentArray!=null && i<eventContentArray.length;i++){
			// Text starts at index 8, so only eight bytes fit; the catch drops the rest, e.g. a
			// 10-byte text keeps bytes 0–7 while byte 7 still says 10.
			try{
				bytesResult[i+8] = eventContentArray[i];
			}catch(ArrayIndexOutOfBoundsException e){
			}
		}
		
		return bytesResult;
	}

}
