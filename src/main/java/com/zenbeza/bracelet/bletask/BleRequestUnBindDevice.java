/*
 * Sends the unbind command with the caller's type byte. It reports 0 on an acknowledgement with
 * status 0 within three seconds, and −101 otherwise.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

/**
 * 解绑：5A 0B 00 03 type，应答 5B 0B 00 03 00
 */
public class BleRequestUnBindDevice extends BleTask {

	private byte type;

	public BleRequestUnBindDevice(Context context, BleCallBack callback, byte type) {
		super(context, callback);
		this.type = type;
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		sendCmdToBleDevice(new byte[] { 0x5A, 0x0B, 0x00, 0x03, type });
		waitResponse(3000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(0);
		} else {
			sendOnFialedMessage(-101);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// Unlike the bind reply, this one requires a fifth status byte of 0. A non-zero status is
		// ignored, so the wait runs out and the task fails.
		if (data.length > 4 && data[0] == 0x5B && data[1] == 0x0B && data[2] == 0x00 && data[3] == 0x03
				&& data[4] == 0x00) {
			return 0;
		}
		return -99;
	}
}
