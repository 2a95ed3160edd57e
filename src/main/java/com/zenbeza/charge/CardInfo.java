/*
 * A plain holder pairing a card number with its balance text.
 */
package com.zenbeza.charge;

/**
 * 交通卡卡号和余额（元，如 "12.34"）
 */
public class CardInfo {

	public String cardNo;
	public String balance;

	public CardInfo(String cardNo, String balance) {
		this.cardNo = cardNo;
		this.balance = balance;
	}
}
