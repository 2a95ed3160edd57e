/*
 * Feature profile for W179K devices; the thermometer, blood pressure, minute and SMS fields are
 * left at the base class defaults.
 */
package com.zenbeza.hw.devicetype.pojo;

public class W179K extends BaseDeviceProduct {

	/**
	 * Must stay public and no-argument for the factory's reflection.
	 */
	public W179K() {
		// 是否可显示灯光界面
		this.canShowLightView = INVISIBLE;
		// 是否可显示拍照界面
		this.canShowTakePhotoView = VISIBLE;
		// 是否可显示留念界面
		this.canShowKeptView = VISIBLE;
		// 是否可显示心率模块
		this.canShowHeartReateModule = VISIBLE;
		// 是否可显示QQ微信提醒模块
		canShowQQWeiXinRemind = VISIBLE;

		// 是否可显示文字提醒模块
		this.canShowTextRemind = VISIBLE;
		// 是否可显示血氧模块
		this.canShowBloodOxygen = VISIBLE;
		// 是否可控制播放器
		this.controlPlayer = true;
		// 固件升级方式
		this.updateFirewareWay = 0;
		// 绑定的方式
		this.bindDeviceWay = 1;
	}
}
