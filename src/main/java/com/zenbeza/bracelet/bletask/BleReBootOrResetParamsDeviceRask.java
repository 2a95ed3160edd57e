/*
 * Sends a reboot, factory-reset or query-last-result action, then reports the status byte from the
 * reply that matches both the command and the action.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bledevice.BraceletNewDevice;

/**
 * 重启/恢复出厂/查询上条指令结果：5A 0F 00 action，应答 5B 0F 00 action result(0 成功)
 */
public class BleReBootOrResetParamsDeviceRask extends BleTask {

	private byte action;
	/**
	 * Stays −1 when no matching reply arrives, so a timeout reaches onFailed with −1.
	 */
	private int result = -1;

	public BleReBootOrResetParamsDeviceRask(Context context, BleCallBack callback, byte action) {
		super(context, callback);
		this.action = action;
	}

	@Override
	public void doWork() {
		mDeviceRespondOk = false;
		sendCmdToBleDevice(new byte[] { 0x5A, BraceletNewDevice.CMD_REBOOT_OR_RESET_DEVICE, 0x00, action });
		waitResponse(3000);
		// For the query action, any received status counts as success, because the status is the
		// queried result. The other actions succeed only on status 0.
		if (mDeviceRespondOk && (result == 0 || action == BraceletNewDevice.QUERY_LAST_CMD_ACITON_RESULT)) {
			sendOnFinishMessage(result);
		} else {
			sendOnFialedMessage(result);
		}
	}

	@Override
	protected int parseData(byte[] data) {
		if (data.length > 4 && data[0] == 0x5B && data[1] == BraceletNewDevice.CMD_REBOOT_OR_RESET_DEVICE
				&& data[2] == 0x00 && data[3] == action) {
			// Masked to 0–255, so a status byte of 0xFF is reported as 255 and cannot be confused
			// with the −1 timeout value.
			result = data[4] & 0xFF;
			return 0;
		}
		return -99;
	}
}
