/*
 * Decodes one received blood-oxygen packet into fields; time and macAddress are not filled here.
 */
package com.zenbeza.bracelet.bean;

public class BloodOxygenData {

	public  byte[] primaryByteArray;
	
	public int dataIndex;//第几个数据 
	public int bloodOxygenValue;//血氧值
	public long time;//单位为毫秒
	public int endFlag;//结束标志
	
	public String macAddress;//对哪个地址的设备起作用
	
	public BloodOxygenData(byte[] primaryByteArray, int dataIndex) {
		super();
		this.primaryByteArray = primaryByteArray;
		this.bloodOxygenValue = primaryByteArray[4]&0x00FF;
		this.endFlag = primaryByteArray[5];
		// Bytes 6 and 7 form a big-endian 16-bit index, e.g. 0x01 and 0x02 give 258.
		this.dataIndex = (primaryByteArray[6]<<8)&0x0000FF00 |(primaryByteArray[7]&0x00FF);
		
	}
	
	
}
