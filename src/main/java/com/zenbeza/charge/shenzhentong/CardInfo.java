/*
 * A value holder for card data; the balance is a long, while the card number, app serial and last
 * record are strings.
 */
package com.zenbeza.charge.shenzhentong;

/**
 * 深圳通卡信息：卡号、余额(分)、应用序列号、最近一条交易记录(hex)
 */
public class CardInfo {

	public String cardNo;
	public long balance;
	public String appSerial;
	public String lastRecord;

	public CardInfo(String cardNo, long balance, String appSerial, String lastRecord) {
		this.cardNo = cardNo;
		this.balance = balance;
		this.appSerial = appSerial;
		this.lastRecord = lastRecord;
	}
}
