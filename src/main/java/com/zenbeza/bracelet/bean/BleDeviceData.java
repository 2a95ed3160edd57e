/*
 * Container passed to onFinish by the sync task, with one list per data kind and each list
 * starting empty. BleSyncNewDeviceDataTask.createDeviceData assigns the device profile's own list
 * objects to these fields, so what it returns are those lists, not copies.
 */
package com.zenbeza.bracelet.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次同步任务的结果
 */
public class BleDeviceData {

	public List<DeviceSportData> syncSportDataResult = new ArrayList<DeviceSportData>();
	public List<DeviceSleepData> syncSleepDataResult = new ArrayList<DeviceSleepData>();
	public List<HeartRateBean> syncHeartRateDataResult = new ArrayList<HeartRateBean>();
	public List<BloodOxygenBean> syncBloodOxygenDataResult = new ArrayList<BloodOxygenBean>();
	public List<ThermometerBean> syncThermometerDataResult = new ArrayList<ThermometerBean>();
	public List<BloodPressBean> syncBloodPressDataResult = new ArrayList<BloodPressBean>();
	public List<SportModeBean> syncSportModeDataResult = new ArrayList<SportModeBean>();
}
