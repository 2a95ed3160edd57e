package com.zenbeza.charge.shenzhentong;

/**
 * APDU列表执行结果：最后一条APDU、其状态字、执行成功的条数、最后的数据
 */
public class CardPOR {

	private String lastApduSW;
	private String lastApdu;
	private String APDUSum;
	private String lastData;

	public String getLastApduSW() {
		return lastApduSW;
	}

	public void setLastApduSW(String lastApduSW) {
		this.lastApduSW = lastApduSW;
	}

	public String getLastApdu() {
		return lastApdu;
	}

	public void setLastApdu(String lastApdu) {
		this.lastApdu = lastApdu;
	}

	public String getAPDUSum() {
		return APDUSum;
	}

	public void setAPDUSum(String APDUSum) {
		this.APDUSum = APDUSum;
	}

	public String getLastData() {
		return lastData;
	}

	public void setLastData(String lastData) {
		this.lastData = lastData;
	}
}
