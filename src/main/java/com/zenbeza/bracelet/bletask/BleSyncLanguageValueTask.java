/*
 * Sends the chosen language code to the bracelet and retries once. It finishes with the language
 * value parsed from the reply, or fails with 0.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleSyncLanguageValueTask extends BleTask {

	private int currentLanguage;
	private int languageValue;
	public BleSyncLanguageValueTask(Context mContext, BleCallBack callback,int currentLanguage) {
		super(mContext, callback);
		this.currentLanguage = currentLanguage;
	}

	@Override
	public void doWork() {
		// The cast keeps only the low byte of currentLanguage.
		byte[] commd = new byte[]{0x5A,0x2B,0x00,(byte) currentLanguage};
		Debug.logBleByTag("BleSyncLanguageValueTask", Helper.bytesToHexString(commd));
		mDeviceRespondOk = false;
		sendCmdToBleDevice(commd);
		waitResponse(2000);
		if (mDeviceRespondOk) {
			sendOnFinishMessage(languageValue);
		}else{
			sendCmdToBleDevice(commd);
			waitResponse(2000);
			if (mDeviceRespondOk) {
				sendOnFinishMessage(languageValue);
			}else{
				sendOnFialedMessage(0);
			}
		}
	}

	@Override
	protected int parseData(byte[] value) {
		// A valid reply is longer than four bytes and starts 5B 2B 00; byte 3 is read unsigned,
		// 0–255.
		if(value.length>4 && value[0]==0x5B&&value[1]==0x2B&&value[2]==0x00){
			languageValue = (int)(value[3] & 0xff);
			return 0;
		}
		return -99;
	}
	
	
}
