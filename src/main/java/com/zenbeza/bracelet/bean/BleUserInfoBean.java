/*
 * User profile and display settings that BleSyncParamsTask packs into its 17-byte sync command.
 * The bean itself does no encoding.
 */
package com.zenbeza.bracelet.bean;

/**
 * 同步到手环的用户信息与设置，编码见BleSyncParamsTask
 */
public class BleUserInfoBean {

	/**
	 * BleSyncParamsTask sends this as a single byte, so a goal of 8000 steps is stored as 80, and
	 * anything above 255 wraps.
	 */
	public int stepTarget;// 目标步数，单位百步
	public int unitType;// 0 公制, 1 英制
	public int timeType;// 0 12小时制, 1 24小时制
	public int gender;
	public int age;
	/**
	 * Rounded to whole kilograms before it is sent as one byte; for example, 65.6 becomes 66.
	 */
	public float weight;// kg
	public float height;// cm
	public int wearHand;// 0 左手, 1 右手
	public int screenType;
	public int language;// 0 英文, 1 中文
	/**
	 * BleSyncParamsTask sends only reserve1; reserve2 and reserve3 are kept here but not encoded
	 * there.
	 */
	public int reserve1;
	public int reserve2;
	public int reserve3;

	public BleUserInfoBean(int stepTarget, int unitType, int timeType, int gender, int age, float weight,
			float height, int wearHand, int screenType, int language, int reserve1, int reserve2, int reserve3) {
		this.stepTarget = stepTarget;
		this.unitType = unitType;
		this.timeType = timeType;
		this.gender = gender;
		this.age = age;
		this.weight = weight;
		this.height = height;
		this.wearHand = wearHand;
		this.screenType = screenType;
		this.language = language;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
	}

	/**
	 * The three reserve fields are left out of this text.
	 */
	@Override
	public String toString() {
		return "BleUserInfoBean [stepTarget=" + stepTarget + ", unitType=" + unitType + ", timeType=" + timeType
				+ ", gender=" + gender + ", age=" + age + ", weight=" + weight + ", height=" + height
				+ ", wearHand=" + wearHand + ", screenType=" + screenType + ", language=" + language + "]";
	}
}
