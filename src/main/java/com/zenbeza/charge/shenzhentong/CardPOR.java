/*
 * Collects the outcome of running an APDU list through four setters; every value, including the
 * success count, is stored as a string.
 */
package com.zenbeza.charge.shenzhentong;

/**
 * APDU列表执行结果：最后一条APDU、其状态字、执行成功的条数、最后的数据
 */
public class CardPOR {

	private String lastApduSW;
	private String lastApdu;
	private String APDUSum;
	private String lastData;

	public void setLastApduSW(String lastApduSW) {
		this.lastApduSW = lastApduSW;
	}

	public void setLastApdu(String lastApdu) {
		this.lastApdu = lastApdu;
	}

	public void setAPDUSum(String APDUSum) {
		this.APDUSum = APDUSum;
	}

	public void setLastData(String lastData) {
		this.lastData = lastData;
	}
}
