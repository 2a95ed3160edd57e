/*
 * Sends the phone's current time and the user settings as one 17-byte sync command. It reports 0
 * when the profile parser accepts the reply within five seconds, and −101 otherwise.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bean.BleUserInfoBean;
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
		// 5A 01 00 + 17字节: yy-2000 MM DD hh mm ss 性别 年龄 体重kg 身高cm 语言 时间制 单位 目标步数(百步) 佩戴手 屏幕 保留1
		Calendar now = Calendar.getInstance();
		byte[] content = new byte[17];
		content[0] = (byte) (now.get(Calendar.YEAR) - 2000);
		// Calendar months start at 0, hence the +1.
		content[1] = (byte) (now.get(Calendar.MONTH) + 1);
		content[2] = (byte) now.get(Calendar.DAY_OF_MONTH);
		content[3] = (byte) now.get(Calendar.HOUR_OF_DAY);
		content[4] = (byte) now.get(Calendar.MINUTE);
		content[5] = (byte) now.get(Calendar.SECOND);
		// Without a user bean, bytes 6–16 are sent as 0 and only the time fields carry values.
		if (userInfoBean != null) {
			content[6] = (byte) userInfoBean.gender;
			content[7] = (byte) userInfoBean.age;
			// Rounded to whole kilograms and centimetres and sent as one byte each, so values
			// above 255 wrap; for example, 300 becomes 44.
			content[8] = (byte) Math.round(userInfoBean.weight);
			content[9] = (byte) Math.round(userInfoBean.height);
			content[10] = (byte) userInfoBean.language;
			content[11] = (byte) userInfoBean.timeType;
			content[12] = (byte) userInfoBean.unitType;
			// Already in hundreds of steps, so a goal of 10000 steps arrives here as 100.
			content[13] = (byte) userInfoBean.stepTarget;
			content[14] = (byte) userInfoBean.wearHand;
			content[15] = (byte) userInfoBean.screenType;
			content[16] = (byte) userInfoBean.reserve1;
		}
		byte[] cmdArray = bleDeviceProfile.createCmdArrayOfByte((byte) 0x01, content);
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
		// Frames under three bytes are dropped. For the rest, the profile parser's result decides,
		// with 0 marking the accepted reply.
		if (data.length < 3) {
			return -99;
		}
		return bleDeviceProfile.parseSyncParamsResponse(data);
	}
}
