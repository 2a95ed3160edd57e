package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bean.BleUserInfoBean;
import com.zenbeza.hw.bledevice.BraceletNewDevice;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

import java.util.Calendar;

/**
 * 同步时间和用户参数，应答中带设备id、协议版本、固件版本和设备类型（存入Keeper）
 */
public class BleSyncParamsTask extends BleTask {

	private BleUserInfoBean userInfoBean;

	public BleSyncParamsTask(Context context, BleCallBack callback, BleUserInfoBean userInfoBean) {
		super(context, callback);
		this.userInfoBean = userInfoBean;
	}

	@Override
	public void doWork() {
		byte[] cmdArray = ((BraceletNewDevice) bleDeviceProfile).createSyncParamsCmdArrayOfByte(userInfoBean,
				Calendar.getInstance());
		Debug.logBleByTag("BleSyncParamsTask", Helper.bytesToHexString(cmdArray));
		mDeviceRespondOk = false;
		sendCmdToBleDevice(cmdArray);
		waitResponse(5000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(0);
		} else {
			sendOnFialedMessage(-101);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		if (data.length < 3) {
			return -99;
		}
		return bleDeviceProfile.parseSyncParamsResponse(data);
	}
}
