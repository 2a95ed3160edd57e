/*
 * Sends the bind request and reports 0 once the band acknowledges within three seconds, or −101
 * otherwise. Success here means the acknowledgement only; this task does not wait for the later
 * confirmation push.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

/**
 * 请求绑定：5A 0B 00 01，手环回 5B 0B 00 01 后等待用户在手环上点击确认（之后推送 5A 0B 00 02 00）
 */
public class BleRequestBindDevice extends BleTask {

	public BleRequestBindDevice(Context context, BleCallBack callback) {
		super(context, callback);
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		sendCmdToBleDevice(new byte[] { 0x5A, 0x0B, 0x00, 0x01 });
		waitResponse(3000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(0);
		} else {
			sendOnFialedMessage(-101);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// Only the four header bytes are checked; any following bytes are ignored.
		if (data.length > 3 && data[0] == 0x5B && data[1] == 0x0B && data[2] == 0x00 && data[3] == 0x01) {
			return 0;
		}
		return -99;
	}
}
