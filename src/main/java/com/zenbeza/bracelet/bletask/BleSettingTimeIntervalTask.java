/*
 * Sets the step-record interval, in minutes, with command 0x02. It reports the interval back on
 * success, or −101 after two seconds without an accepted reply.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

/**
 * 设置计步数据的记录间隔（分钟）
 */
public class BleSettingTimeIntervalTask extends BleTask {

	private int timeInterval;

	public BleSettingTimeIntervalTask(Context context, BleCallBack callback, int timeInterval) {
		super(context, callback);
		this.timeInterval = timeInterval;
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		sendCmdToBleDevice(bleDeviceProfile.createCmdArrayOfByte((byte) 0x02, Integer.valueOf(timeInterval)));
		waitResponse(2000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(timeInterval);
		} else {
			sendOnFialedMessage(-101);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// Frames under three bytes are dropped here. For longer frames the profile parser's result
		// is used as is, and 0 marks the awaited reply.
		if (data.length < 3) {
			return -99;
		}
		return bleDeviceProfile.parseSetTimeIntervalRespone(data);
	}
}
