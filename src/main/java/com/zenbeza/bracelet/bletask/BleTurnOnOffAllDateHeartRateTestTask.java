/*
 * Sends the all-day heart-rate on/off command, waits up to 2 s, and reports finish or failure
 * depending on whether parseData matched the acknowledgement frame.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

/**
 * 全天心率监测开关：5A 0D 00 85 en，应答 5B 0D 00 85 00
 */
public class BleTurnOnOffAllDateHeartRateTestTask extends BleTask {

	private boolean enable;

	public BleTurnOnOffAllDateHeartRateTestTask(Context context, BleCallBack callback, boolean enable) {
		super(context, callback);
		this.enable = enable;
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		// The enable flag becomes the fifth byte, 1 or 0.
		sendCmdToBleDevice(new byte[] { 0x5A, 0x0D, 0x00, (byte) 0x85, (byte) (enable ? 1 : 0) });
		waitResponse(2000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(1);
		} else {
			sendOnFialedMessage(-1);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// Shorter frames and any other bytes return -99.
		if (data.length > 4 && data[0] == 0x5B && data[1] == 0x0D && data[2] == 0x00 && data[3] == (byte) 0x85
				&& data[4] == 0x00) {
			return 0;
		}
		return -99;
	}
}
