/*
 * Sends the 20-byte command 5a 0d 00 84 to the device, waits up to five seconds and reports
 * failure code -101 unless the reply was accepted. parseData accepts only a 20-byte reply starting
 * 5b 00 0d 84 whose fifth byte is 0x00; any other data yields -99.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Debug;

public class BleSetHeartReateTask extends BleTask {


	private String taskResult;

	public BleSetHeartReateTask(Context context, BleCallBack bleCallBack) {
		super(context, bleCallBack);
	}

	@Override
	public void doWork() {
		// Cleared before sending, so a flag left over from an earlier exchange cannot count as
		// this reply.
		mDeviceRespondOk = false;
		byte [] cmdArray = new byte [20];
		cmdArray[0] = 0x5a;
		cmdArray[1] = 0x0d;
		cmdArray[2] = 0x00;
		cmdArray[3] = (byte) 0x84;
		sendCmdToBleDevice(cmdArray);
		Debug.logBle("sync wait for device response ble set heart reate cmd");
		waitResponse(5000);
		if (!mDeviceRespondOk) {
			sendOnFialedMessage(-101);
			Debug.logBle("device no response or response error set heart reate fail");
			return;
		}
		Debug.logBle("query serial number success");
		sendOnFinishMessage("query serial number success");
	}


	@Override
	protected int parseData(byte[] data) {
	
		if(data.length == 20 && data[0] == 0x5b && data[1] == 0x00 && data[2] == 0x0d && data[3] == (byte)0x84){
			if(data[4] == 0x00){
				return 0;
			}else{
				return -99;
			}
		}

		return -99;
	}

}
