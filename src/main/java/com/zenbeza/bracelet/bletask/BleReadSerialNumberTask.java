/*
 * Requests the serial number with a zero-padded 20-byte frame and reports it as a string. If no
 * matching reply arrives within five seconds, it reports −101.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

/**
 * 读取序列号：5A 0D 00 81（补0到20字节），应答 5B 0D 00 81 + 最多16字节ASCII序列号（不足补0）
 */
public class BleReadSerialNumberTask extends BleTask {

	private String serialNumber;

	public BleReadSerialNumberTask(Context context, BleCallBack callback) {
		super(context, callback);
	}

	@Override
	public void doWork() {
		byte[] command = new byte[20];
		command[0] = 0x5a;
		command[1] = 0x0d;
		command[2] = 0x00;
		command[3] = (byte) 0x81;
		mDeviceRespondOk = false;
		sendCmdToBleDevice(command);
		waitResponse(5000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(serialNumber);
		} else {
			sendOnFialedMessage(-101);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		if (data.length > 4 && data[0] == 0x5B && data[1] == 0x0D && data[2] == 0x00 && data[3] == (byte) 0x81) {
			// The serial ends at the first zero byte or at the end of the frame. For example,
			// bytes 4–9 filled and byte 10 zero give a six-character string; with no zero byte,
			// everything after the four-byte header is used.
			int end = 4;
			while (end < data.length && data[end] != 0) {
				end++;
			}
			// new String without a charset decodes with the platform default charset.
			serialNumber = new String(data, 4, end - 4);
			return 0;
		}
		return -99;
	}
}
