package com.zenbeza.bracelet.bean;

/**
 * 手环推送的实时体温
 * 新格式 5A 0D 00 04 TH TL end IH IL: 温度(0.1℃, 高字节在前), 结束标志, 序号
 * 旧格式(体温贴): TH TL，整包前两字节为温度(0.1℃)
 */
public class TemperatureBean {

	public byte[] primaryByteArray;
	public int temperatureValue;// 单位0.1℃
	public int endFlag;
	public int dataIndex;

	public TemperatureBean(byte[] primaryByteArray, int format) {
		this.primaryByteArray = primaryByteArray;
		this.temperatureValue = ((primaryByteArray[4] << 8) & 0xFF00) | (primaryByteArray[5] & 0xFF);
		this.endFlag = primaryByteArray[6];
		this.dataIndex = ((primaryByteArray[7] << 8) & 0xFF00) | (primaryByteArray[8] & 0xFF);
	}

	public TemperatureBean(byte[] primaryByteArray) {
		this.primaryByteArray = primaryByteArray;
		if (primaryByteArray != null && primaryByteArray.length >= 2) {
			this.temperatureValue = ((primaryByteArray[0] << 8) & 0xFF00) | (primaryByteArray[1] & 0xFF);
		}
	}
}
