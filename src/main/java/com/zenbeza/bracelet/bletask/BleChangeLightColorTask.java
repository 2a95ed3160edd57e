/*
 * Sends the light-color command and waits up to two seconds for an echo of the same color. Only
 * after that echo does it store the color through Keeper and report it to onFinish; otherwise it
 * reports −1.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Keeper;

/**
 * 设置灯光颜色：5A 0C 00 0B color，应答 5B 0C 00 0B color
 */
public class BleChangeLightColorTask extends BleTask {

	private int color;

	public BleChangeLightColorTask(Context context, BleCallBack callback, int color) {
		super(context, callback);
		this.color = color;
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		sendCmdToBleDevice(new byte[] { 0x5A, 0x0C, 0x00, 0x0B, (byte) color });
		waitResponse(2000);
		if (mDeviceRespondOk) {
			Keeper.setBandLightColor(mContext, color);
			sendOnFinishMessage(color);
		} else {
			sendOnFialedMessage(-1);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// The echoed color byte must equal the requested color after the same byte cast, so a
		// reply carrying a different color never counts as success.
		if (data.length > 4 && data[0] == 0x5B && data[1] == 0x0C && data[2] == 0x00 && data[3] == 0x0B
				&& data[4] == (byte) color) {
			return 0;
		}
		return -99;
	}
}
