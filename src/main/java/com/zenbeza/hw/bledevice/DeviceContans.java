/*
 * Holds shared constants: byte codes for app message reminder types and int color indices.
 */
package com.zenbeza.hw.bledevice;

public class DeviceContans {

	/**
	 * The reminder codes run consecutively from 3 to 11, and a new type takes the next number.
	 */
	public static final byte QQ_MSG_REMIND_TYPE = 3;
	public static final byte WEIXIN_MSG_REMIND_TYPE = 4;
	public static final byte WHATSAPP_MSG_REMIND_TYPE = 5;
	public static final byte EMAIL_MSG_REMIND_TYPE = 6;
	public static final byte FACEBOOK_MSG_REMIND_TYPE = 7;
	public static final byte TWITTER_MSG_REMIND_TYPE = 8;
	public static final byte LINE_MSG_REMIND_TYPE = 9;
	public static final byte KAKAO_TALK_MSG_REMIND_TYPE =10;
	public static final byte SKYPE_MSG_REMIND_TYPE = 11;
	//在此处添加其他消息的提醒类型，要不停的连续编号。
	
	public static final int BLUECOLOR = 0;
	/**
	 * The color indices run from 0 for BLUECOLOR to 3 for REDCOLOR.
	 */
	public static final int ORANGECOLOR = 1;
	public static final int GREENCOLOR = 2;
	public static final int REDCOLOR = 3;
}
