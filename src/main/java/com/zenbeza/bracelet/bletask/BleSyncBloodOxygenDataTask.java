/*
 * Requests blood-oxygen records for a date range and delivers them through the callback. A
 * constructor fills the six-byte date block. doWork sends command 27 with it and waits for the
 * reply; if packs are announced, it runs the inherited long-package transfer, which passes each
 * pack to parseData. Parsed values collect in the BloodOxygenDevice and are sent in a
 * BleDeviceData finish message.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bean.BleDeviceData;
import com.zenbeza.hw.bledevice.BloodOxygenDevice;
import com.zenbeza.hw.bleservice.util.DateTimeUtil;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

import java.util.Date;

public class BleSyncBloodOxygenDataTask extends BleSyncNewDeviceDataTask {

	private Date startDate, endDate;
	/**
	 * Field initializers run after super(), so this casts whatever profile the parent set; a
	 * profile of another type throws ClassCastException during construction.
	 */
	protected BloodOxygenDevice bloodOxygenDevice =  (BloodOxygenDevice) bleDeviceProfile;

	public BleSyncBloodOxygenDataTask(Context context, BleCallBack callback) {
		super(context, callback);
		parmasArray = new byte[6];
		parmasArray[0] = 0x00;//年份-2000
		parmasArray[1] = 0x00;//月
		parmasArray[2] = 0x00;//日
		parmasArray[3] = 0x00;//年份-2000
		parmasArray[4] = 0x00;//月
		parmasArray[5] = 0x00;//日
	}
	

	public BleSyncBloodOxygenDataTask(Context context, BleCallBack callback, Date startDate,Date endDate) {
		super(context, callback);
		int[] start = DateTimeUtil.getYearMonthDayArrayByDate(startDate);
		int[] end = DateTimeUtil.getYearMonthDayArrayByDate(endDate);
		int startYear = start[0],startMonth = start[1],startDay = start[2];
		int endYear = end[0],endMonth = end[1],endDay = end[2];
		Debug.logBle("开始时间："+startYear+"年"+startMonth+"月"+startDay+"日");
		Debug.logBle("结束时间："+endYear+"年"+endMonth+"月"+endDay+"日");
		parmasArray = new byte[6];
		// The year is sent as an offset from 2000 cut to one byte, so an offset of 25 goes out as
		// 0x19.
		parmasArray[0] = (byte) (0xff & (startYear - 2000));//年份-2000
		parmasArray[1] = (byte) (0xff & startMonth);//月
		parmasArray[2] = (byte) (0xff & startDay);//日
		parmasArray[3] = (byte) (0xff & (endYear-2000));//年份-2000
		parmasArray[4] = (byte) (0xff & endMonth);//月
		parmasArray[5] = (byte) (0xff & endDay);//日
	}

	@Override
	public void doWork() {
		syncBloodOxygenData();
	}

	private void syncBloodOxygenData() {
		mDeviceRespondOk = false;
		byte[] cmdArray = bleDeviceProfile.createCmdArrayOfByte(
				(byte) 27, parmasArray);
		Debug.logBle("同步血氧数据指令："+Helper.bytesToHexString(cmdArray));
		sendCmdToBleDevice(cmdArray);
		mDeviceRespondOk = false;

		Debug.logBle("sync wait for device response sync data cmd");
		// Only the flag decides: if it is still false when waitResponse returns, the task fails
		// and no finish message is sent.
		waitResponse(5000);
		if (!mDeviceRespondOk) {
			sendOnFialedMessage(-101);
			Debug.logBle("设备无相应，同步数据任务执行失败");
			return;
		}
		Debug.logBle(" response sync data cmd ok");

		// With zero packs there is nothing to transfer, so progress jumps to 100 and the device's
		// current result is still sent.
		if (bleDeviceProfile.totalPackDataNum == 0) {
			Debug.logBle(" response sync data totalPackDataNum is 0 finish task");
			mDeviceRespondOk = false;
			sendOnProgressMessage(100);
		} else {// 如果有数据，则开始数据传送过程
			maxDayCount = bleDeviceProfile.totalPackDataNum;
			boolean result = longPackageTrasport(bleDeviceProfile.totalPackDataNum);
			if (!result) {
				Debug.logBle("传输数据过程失败，任务失败");
				sendOnFialedMessage(-101);
				return;
			}
		}
		BleDeviceData deviceData = new BleDeviceData();
		deviceData.syncBloodOxygenDataResult = bloodOxygenDevice.syncBloodOxygenDataResult;
		sendOnFinishMessage(deviceData);
	}

	@Override
	protected int parseData(byte[] value) {
		int ret = 0;
		bloodOxygenDevice.parseBloodOxygenData(value);
		sendLongpackDataProgress(value);
		return ret;
	}

	
}
