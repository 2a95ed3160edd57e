/*
 * Builds a temperature-measurement switch command once at construction, sends it in doWork, waits
 * up to 2 s, and reports finish or failure depending on whether parseData recognised the
 * acknowledgement.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

/**
 * 体温测量开关（带校准系数）：5A 0D 00 8C en kH kL bH bL unit(0 ℃, 1 ℉)，应答 5B 0D 00 8C 00；
 * 测量结果由手环以 5A 0D 00 04 推送
 */
public class BleThermometerTestTask extends BleTask {

	private byte[] sendCmdArray;

	public BleThermometerTestTask(Context context, BleCallBack callback, boolean enable, int k, int b,
			Boolean unit) {
		super(context, callback);
		// k and b are sent as two bytes each, high byte first, and only their low 16 bits count; k
		// = 300 gives 0x01, 0x2C. A null unit sends 0.
		sendCmdArray = new byte[] { 0x5A, 0x0D, 0x00, (byte) 0x8C, (byte) (enable ? 1 : 0), (byte) (k >> 8),
				(byte) k, (byte) (b >> 8), (byte) b, (byte) (Boolean.TRUE.equals(unit) ? 1 : 0) };
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		sendCmdToBleDevice(sendCmdArray);
		waitResponse(2000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(1);
		} else {
			sendOnFialedMessage(-1);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		if (data.length > 4 && data[0] == 0x5B && data[1] == 0x0D && data[2] == 0x00 && data[3] == (byte) 0x8C
				&& data[4] == 0x00) {
			return 0;
		}
		return -99;
	}
}
