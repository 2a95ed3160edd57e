/*
 * Asks for the firmware version with command 0x10. If a reply is accepted within three seconds, it
 * reports the version string read back from Keeper; otherwise it reports −101.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Keeper;

/**
 * 查询固件版本，应答中的版本、设备id和类型存入Keeper；结果为固件版本号字符串
 */
public class BleQueryFirmareVersionTask extends BleTask {

	public BleQueryFirmareVersionTask(Context context, BleCallBack callback) {
		super(context, callback);
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		sendCmdToBleDevice(bleDeviceProfile.createCmdArrayOfByte((byte) 0x10));
		waitResponse(3000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(Keeper.getDeviceRomVersion(mContext));
		} else {
			sendOnFialedMessage(-101);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// Frames shorter than five bytes are rejected before the profile parser sees them.
		if (data.length < 5) {
			return -99;
		}
		return bleDeviceProfile.pareseQueryFirmwareVersionResponse(data);
	}
}
