/*
 * Sends one 20-byte packet for each 16-byte chunk of Command.CHOOSEMFCMDARRAY, rounding up, 50 ms
 * apart, each with header 5a 19 00 and a sequence byte starting at 0x11.
 */
package com.zenbeza.charge.huada;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;

public class BleChooseMFTask extends BleTask {

	public BleChooseMFTask(Context context, BleCallBack callback) {
		super(context, callback);
		
	}

	@Override
	public void doWork() {
		int len = Command.CHOOSEMFCMDARRAY.length;
		// For example, a 40-byte array gives 40 / 16 = 2, plus one for the 8-byte remainder, so
		// three packets numbered 0x11 to 0x13.
		int size = len / 16;
		if (len % 16 != 0) {
			size++;
		}
		int num = 0x11;
		for (int i = 0; i < size; i++) {
			byte[] packet = new byte[20];

			packet[0] = 0x5a;
			packet[1] = 0x19;
			packet[2] = 0x00;
			packet[3] = (byte) num;
			sendCmdToBleDevice(packet);
			num++;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

}
