/*
 * Sends a message reminder as one or two request-reply steps. With a number, the number frame goes
 * first, and the name or content frame follows only if the first step was acknowledged. Without a
 * number, the content itself goes in the reminder frame. Each step must be acknowledged within two
 * seconds, or the task reports −1.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bledevice.BraceletNewDevice;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

/**
 * 短消息提醒：有号码时先发 5A 15 00 type len 号码，再以 5A 0D 00 83 发送名称/内容；
 * 没有号码时 5A 15 00 type len 内容。应答分别为 5B 15 00 type 和 5B 0D 00 83。
 */
public class BleSendShortMsgRemindTask extends BleTask {

	private byte type;
	private byte[] number;
	private int length;
	private byte[] content;
	/**
	 * expectCmd and expectSub tell parseData which reply the current step awaits. sendAndWait sets
	 * them before sending, so a late reply to the first step cannot satisfy the second.
	 */
	private byte expectCmd;
	private byte expectSub;

	public BleSendShortMsgRemindTask(Context context, BleCallBack callback, byte type, byte[] number, int length,
			byte[] content) {
		super(context, callback);
		this.type = type;
		this.number = number;
		this.length = length;
		this.content = content;
	}

	public BleSendShortMsgRemindTask(Context context, BleCallBack callback, byte type, byte[] content) {
		// The short form passes content.length as the length, so content must not be null here.
		this(context, callback, type, null, content.length, content);
	}

	@Override
	public void doWork() {
		BraceletNewDevice device = (BraceletNewDevice) bleDeviceProfile;
		boolean ok;
		if (number != null) {
			// && short-circuits, so the name or content frame is never sent when the number frame
			// was not acknowledged.
			ok = sendAndWait(device.createSendShortRemindCmdArrayOfByte(type, number, length),
					BraceletNewDevice.CMD_MSG_REMIND, type)
					&& sendAndWait(device.createSendNameCmdArray(content), (byte) 0x0D, (byte) 0x83);
		} else {
			ok = sendAndWait(device.createSendShortRemindCmdArrayOfByte(type, content, length),
					BraceletNewDevice.CMD_MSG_REMIND, type);
		}
		if (ok) {
			sendOnFinishMessage(0);
		} else {
			sendOnFialedMessage(-1);
		}
	}

	private boolean sendAndWait(byte[] cmdArray, byte cmd, byte sub) {
		Debug.logBleByTag("BleSendShortMsgRemindTask", Helper.bytesToHexString(cmdArray));
		expectCmd = cmd;
		expectSub = sub;
		// Cleared before each send so that the acknowledgement of an earlier step cannot count for
		// this one.
		mDeviceRespondOk = false;
		sendCmdToBleDevice(cmdArray);
		waitResponse(2000);
		return mDeviceRespondOk;
	}

	@Override
	protected int parseData(byte[] data) {
		if (data.length > 3 && data[0] == 0x5B && data[1] == expectCmd && data[2] == 0x00 && data[3] == expectSub) {
			return 0;
		}
		return -99;
	}
}
