/*
 * Feature profile for W030V devices: heart rate, blood oxygen, blood pressure, light and
 * thermometer are invisible; photo, reminders, minute data and SMS are shown.
 */
package com.zenbeza.hw.devicetype.pojo;

public class W030V extends BaseDeviceProduct {	
	
	
	/**
	 * Must stay public and take no arguments, since the factory builds it reflectively.
	 */
	public W030V() {
		// 是否可显示灯光界面
		this.canShowLightView = INVISIBLE;
		// 是否可显示拍照界面
		this.canShowTakePhotoView = VISIBLE;
		// 是否可显示留念界面
		this.canShowKeptView = VISIBLE;
		// 是否可显示心率模块
		this.canShowHeartReateModule = INVISIBLE;
		// 是否可显示QQ微信提醒模块
		canShowQQWeiXinRemind = VISIBLE;
		// 是否可显示文字提醒模块
		this.canShowTextRemind = VISIBLE;
		// 是否可显示血氧模块
		this.canShowBloodOxygen = INVISIBLE;
		// 是否可显示体温模块
		this.canShowThermometer = INVISIBLE;
		// 是否可显示血压模块
		this.canShowBloodPressure = INVISIBLE;
		// 是否可显示分钟数据界面
		this.canShowMinute = VISIBLE;
		// 是否可以显示短信模块
		this.canShowSmsMessage = VISIBLE;
		// 是否可控制播放器
		this.controlPlayer = true;
		// 固件升级方式
		this.updateFirewareWay = 4;
	}
}
