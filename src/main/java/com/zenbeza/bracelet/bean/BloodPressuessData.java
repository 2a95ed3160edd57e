/*
 * Decodes one blood-pressure packet: byte 4 is the high value and byte 5 the low, both read
 * unsigned, and byte 6 is the end flag; time, dataIndex and macAddress are not set here.
 */
package com.zenbeza.bracelet.bean;

public class BloodPressuessData {

	public  byte[] primaryByteArray;
	
	public int dataIndex;//第几个数据 
	public int hightBloodPressuess;
	public int lowBloodPressuess;
	public long time;//单位为毫秒
	public int endFlag;//结束标志
	
	public String macAddress;//对哪个地址的设备起作用
	
	public BloodPressuessData(byte[] primaryByteArray) {
		super();
		this.primaryByteArray = primaryByteArray;
		this.hightBloodPressuess = primaryByteArray[4]&0x00FF;
		this.lowBloodPressuess = primaryByteArray[5]&0x00FF;
		// Read as a signed byte, unlike the two pressure values.
		this.endFlag = primaryByteArray[6];
		
	}
	
	
}
