/*
 * Builds a reminder command from any BaseRemindParam through BraceletNewDevice, sends it, and
 * reports 0 on a reply within two seconds or −1 otherwise.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bean.BaseRemindParam;
import com.zenbeza.hw.bledevice.BraceletNewDevice;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

/**
 * 设置或查询提醒：5A 14 00 00|01 + 参数，应答 5B 14 00 00|01
 */
public class BleSettingRemindParamsTask extends BleTask {

	private BaseRemindParam remindParam;

	public BleSettingRemindParamsTask(Context context, BleCallBack callback, BaseRemindParam remindParam) {
		super(context, callback);
		this.remindParam = remindParam;
	}

	@Override
	public void doWork() {
		// The cast relies on bleDeviceProfile being a BraceletNewDevice, which is what the BleTask
		// constructor creates.
		byte[] cmdArray = ((BraceletNewDevice) bleDeviceProfile).createSetRemindCmdArrayOfByte(remindParam);
		Debug.logBleByTag("BleSettingRemindParamsTask", Helper.bytesToHexString(cmdArray));
		mDeviceRespondOk = false;
		sendCmdToBleDevice(cmdArray);
		waitResponse(2000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(0);
		} else {
			sendOnFialedMessage(-1);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		// The fourth byte is not compared, so a reply for either the set form or the query form is
		// accepted.
		if (data.length > 3 && data[0] == 0x5B && data[1] == BraceletNewDevice.CMD_REMIND && data[2] == 0x00) {
			return 0;
		}
		return -99;
	}
}
