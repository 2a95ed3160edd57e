/*
 * Switches the band's photo mode on or off together with an auto-lock time. It reports 0 on a
 * matching acknowledgement within two seconds and −1 otherwise.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

/**
 * 拍照模式开关：5A 0C 00 0A en time(秒，拍照后自动锁定的时间)，应答 5B 0C 00 0A 00
 */
public class BleLockOrUnLockKeyTask extends BleTask {

	private boolean photoMode;
	private int time;

	public BleLockOrUnLockKeyTask(Context context, BleCallBack callback, boolean photoMode, int time) {
		super(context, callback);
		this.photoMode = photoMode;
		this.time = time;
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		// The time is cast to one byte, so it covers 0–255 seconds; for example, 256 would be sent
		// as 0.
		sendCmdToBleDevice(new byte[] { 0x5A, 0x0C, 0x00, 0x0A, (byte) (photoMode ? 1 : 0), (byte) time });
		waitResponse(2000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(0);
		} else {
			sendOnFialedMessage(-1);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// Only a reply whose fifth byte is 0 counts. Any other status returns −99, and the task
		// then runs out its wait and fails.
		if (data.length > 4 && data[0] == 0x5B && data[1] == 0x0C && data[2] == 0x00 && data[3] == 0x0A
				&& data[4] == 0x00) {
			return 0;
		}
		return -99;
	}
}
