/*
 * Describes which features a device model shows in the app. Each canShow field holds a View
 * visibility constant, and all of them start visible; alongside them are the binding way, the
 * firmware update way, player control and a list of sport modes. setAllModueInVisibleExceptStep
 * turns the profile into a step-only one.
 */
package com.zenbeza.hw.devicetype.pojo;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备产品基类：各功能模块是否显示（VISIBLE/INVISIBLE）、绑定方式、升级方式、运动模式列表
 */
public class BaseDeviceProduct {

	public static final int VISIBLE = View.VISIBLE;
	/**
	 * INVISIBLE is View.GONE, so hidden features take no layout space.
	 */
	public static final int INVISIBLE = View.GONE;

	/** 1：需要用户在手环上点击确认绑定 */
	public int bindDeviceWay;
	public int canShowTextRemind = VISIBLE;
	public int canShowLightView = VISIBLE;
	public int canShowTakePhotoView = VISIBLE;
	public int canShowKeptView = VISIBLE;
	public int canShowHeartReateModule = VISIBLE;
	public int canShowQQWeiXinRemind = VISIBLE;
	public int canShowBloodOxygen = VISIBLE;
	public int canShowThermometer = VISIBLE;
	public int canShowBloodPressure = VISIBLE;
	public int canShowMinute = VISIBLE;
	public int canShowSmsMessage = VISIBLE;
	public int canShowSportMode = VISIBLE;
	public int canShowAlarmRemindView = VISIBLE;
	public int canShowDrinkRemindView = VISIBLE;
	public int canShowSleepModule = VISIBLE;
	public int canShowSmsRemindView = VISIBLE;
	public int canShowLongSittingRemindView = VISIBLE;
	public int canShowFindDeviceView = VISIBLE;
	public int canShowCallRemindView = VISIBLE;
	public int canCharge = VISIBLE;
	public int canSupportWinxinJieRu = VISIBLE;
	/** 固件升级方式，-1 不支持升级 */
	public int updateFirewareWay;
	/** 是否可控制手机播放器 */
	public boolean controlPlayer;
	/**
	 * Starts empty and is never replaced, only cleared in place.
	 */
	public List<Integer> sportModeList = new ArrayList<Integer>();

	public BaseDeviceProduct() {
	}

	/**
	 * 只显示计步
	 */
	public void setAllModueInVisibleExceptStep() {
		// Hides every canShow flag, plus canCharge and canSupportWinxinJieRu. It sets the update
		// way to -1 and turns player control off, but leaves bindDeviceWay as it was.
		canShowTextRemind = INVISIBLE;
		canShowLightView = INVISIBLE;
		canShowTakePhotoView = INVISIBLE;
		canShowKeptView = INVISIBLE;
		canShowHeartReateModule = INVISIBLE;
		canShowQQWeiXinRemind = INVISIBLE;
		canShowBloodOxygen = INVISIBLE;
		canShowThermometer = INVISIBLE;
		canShowBloodPressure = INVISIBLE;
		canShowMinute = INVISIBLE;
		canShowSmsMessage = INVISIBLE;
		canShowSportMode = INVISIBLE;
		canShowAlarmRemindView = INVISIBLE;
		canShowDrinkRemindView = INVISIBLE;
		canShowSleepModule = INVISIBLE;
		canShowSmsRemindView = INVISIBLE;
		canShowLongSittingRemindView = INVISIBLE;
		canShowFindDeviceView = INVISIBLE;
		canShowCallRemindView = INVISIBLE;
		canCharge = INVISIBLE;
		canSupportWinxinJieRu = INVISIBLE;
		updateFirewareWay = -1;
		controlPlayer = false;
		sportModeList.clear();
	}
}
