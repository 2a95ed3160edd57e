package com.zenbeza.charge.huada;

/**
 * 一条交易明细
 */
public class TransactionDetailBean {

	public String transactionNumber;// 交易流水号
	public float overdraftFacility;// 透支额度
	public String amount;// 交易金额(元)
	public String transactionType;// 交易类型标识
	public String terminalNumber;// 终端机编号
	public String date;
	public String time;
}
