/*
 * Sends one raw APDU to the band over BLE and reports the band's answer through the callback.
 * doTask cuts the bytes into frames of at most 16 payload bytes behind a 4-byte header. It sends
 * them 50 ms apart, then waits up to 5 s for mDeviceRespondOk. While isDoingTianyuTask is set,
 * parseData hands each reply to parseTaskData. That method reads the reply header to tell whether
 * the answer comes as a long packet, gathered by braceletNewDevice, or inline, kept as hex in
 * resp. doTask then sends resp as the finish or failure message.
 */
package com.zenbeza.charge.shenzhentong;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleSyncNewDeviceDataTask;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleShenZhenTongTask extends BleSyncNewDeviceDataTask {
	
	private final int CMDLENGTH = 16;
	/**
	 * Raw APDU bytes from the constructor; doWork sends them unchanged.
	 */
	private byte[] apduArray ;
	/**
	 * Hex reply without its 4-byte header; it stays "" if no inline reply arrived, so a failure
	 * can report an empty string.
	 */
	private String resp ="";
	/**
	 * Set only by replies carrying the 19 00 header; other replies leave it as it was, so later
	 * frames of a long reply keep going to parseChargeData.
	 */
	private boolean isNeedLongPackTran;
	private boolean isLongTrasporting;
	private int longPackDataCount;
	/**
	 * Chooses the parser in parseData: true during an APDU exchange, false after nfcEnableTask.
	 */
	private boolean isDoingTianyuTask;
	public BleShenZhenTongTask(Context context, BleCallBack callBack,byte[] apduStr) {
		super(context, callBack);
		apduArray = apduStr;
	}
	@Override
	public void doWork() {
		doTask(apduArray);
	}
	/**
	 * 同步APDUString
	 */
	private boolean doTask(byte[] apdu){
		isDoingTianyuTask = true;
		int length = apdu.length;
		int littlelPackageSum;
		// Example: 40 bytes give remainder 8 and 3 frames of 20, 20 and 12 bytes; 16 bytes give
		// one 20-byte frame; 0 bytes send nothing but still wait 5 s.
		int remainder = length % CMDLENGTH;
		if(remainder == 0){
			littlelPackageSum = length/CMDLENGTH;
		}else{
			littlelPackageSum = length/CMDLENGTH +1;
		}
		//允许蓝牙链路发送的小包，用于区分大小包，仅限长包传输
		int littleCmdMark = CMDLENGTH;
		
		//长包发送指向APDUString数据的指针
		int longCmdPointer = 0;
		// Cleared before the frames are sent, so a reply that comes in before the wait is kept.
		mDeviceRespondOk = false;
		/*
		 * 将长包拆分成若干个小包，并循环发送。
		 */
		for(int i = 0;i<littlelPackageSum;i++){
			byte[] sendCmdArray;
			if(i == littlelPackageSum-1){
        		if(remainder == 0){
        			sendCmdArray = new byte[CMDLENGTH+4];
        		}else{
        			sendCmdArray = new byte[remainder+4];
        		}
        	}else{
        		sendCmdArray = new byte[CMDLENGTH+4];
        	}
			sendCmdArray[0] = (byte)90;
			sendCmdArray[1] = 0x19;
			sendCmdArray[2] = (byte)0x00;
			littleCmdMark ++;
        	// Marker byte: a single frame carries the APDU length; in a multi-frame send the
        	// earlier frames carry 17, 18, ... (the counter starts at 16 and is bumped first) and
        	// the last carries 0xDF, so 40 bytes give 0x11, 0x12, 0xDF.
        	if(i == littlelPackageSum-1&&littlelPackageSum>1){
				sendCmdArray[3] = (byte)0xDF;
			}else if(littlelPackageSum>1){
        		sendCmdArray[3] = (byte)(littleCmdMark);
			}else{
        		sendCmdArray[3] = (byte)length;
			}
			//将APDUString拷贝进发送指令
			for(int j = 4;j<CMDLENGTH+4;j++,longCmdPointer++){
				if(longCmdPointer<length){
					sendCmdArray[j] = (byte)apdu[longCmdPointer];
				}else{
					break;
				}
			}
			//发送当前循环组装好的指令
			sendCmdToBleDevice(sendCmdArray);
			//发送多个小包时，每包之间间隔50毫秒
			if(littlelPackageSum>1){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		waitResponse(5000);
		if(mDeviceRespondOk){
			if(isNeedLongPackTran){
				// For a long reply, longPackageTrasport(1) gathers the rest and the collected
				// bytes replace resp.
				longPackageTrasport(1);
				resp = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
			}
			sendOnFinishMessage(resp);
			return true;
		}else{
			sendOnFialedMessage(resp);
			return false;
		}

	}

	/**
	 * @param isEnable 开启或者关闭Nfc模块
	 * @return 是否成功
	 */
	private boolean nfcEnableTask(boolean isEnable){ 
		isDoingTianyuTask = false;
		byte[] sendCmdArray;
		if(isEnable){
			// The last byte selects the request: 0x20 to enable, 0x21 to disable.
			sendCmdArray = new byte[]{90,0x18,0x00,0x20};
		}else{
			sendCmdArray = new byte[]{90,0x18,0x00,0x21};
		}
		Debug.logBleByTag("BleNFCEnableTask sendCmdArray",Helper.bytesToHexString(sendCmdArray));
		sendCmdToBleDevice(sendCmdArray);
		waitResponse(2000);
		boolean isSuccess = mDeviceRespondOk;
		// Cleared so the next wait starts from false.
		mDeviceRespondOk = false;
		return isSuccess;
	}
	protected int parseTaskData(byte[] results)
	{
		if (results.length > 3 && (results[0] == (byte) 0x5A || results[0] == (byte) 0x5B)
				&& results[1] == (byte) 0x19 && results[2] == (byte) 0x00)
		{
			// A 0x5B reply is answered inline; a 0x5A reply with 0xF0 in byte 3 announces a long
			// packet.
			if (results[0] == (byte) 0x5B)
			{
				isNeedLongPackTran = false;
			}
			else if (results[3] == (byte) 0xF0)
			{
				isNeedLongPackTran = true;
			}else{
				isNeedLongPackTran = false;
			}
		}
		if(isNeedLongPackTran){
			/*需要进行长数据包传输的回调和相关数据操作*/
			//得到长包长度并不会立即返回一个长包数据
			braceletNewDevice.parseChargeData(results);
		}else if(results.length >= 4){
			/*一次性返回指令，无需进行长数据包传输的回调和相关数据操作*/
			resp = Helper.bytesToNoSpaceHexString(results);
			// Drops the first 8 hex characters, which are the 4 header bytes.
			resp = resp.substring(8, resp.length());
		}
		// Any reply starting with 0x5A or with 0x19 in byte 1 gives 0; a 5B 05 00 reply is
		// acknowledged with 5A 05 00 00 00 and a 500 ms wait before returning 0; anything else
		// gives -99.
		if(results[0] == (byte) 0x5A || results[1] == (byte) 0x19 )
		{
			return 0;
		}else if(results.length >= 3 && results[0] == (byte) 0x5B && results[1] == (byte) 0x05)
		{
			if(results[2] == (byte) 0x00){
				byte[] sendCmdArray = new byte[]{90,0x05,0x00,0x00,0x00};
				Debug.logBleByTag("BleWriteApduListTask confim sendCmdArray",Helper.bytesToHexString(sendCmdArray));
				sendCmdToBleDevice(sendCmdArray);
				waitResponse(500);
				return 0;
			}else {
				return -99;
			}
		}
		else
		{
			return -99;
		}
	}
	@Override
	protected int parseData(byte[] data) {
		if(isDoingTianyuTask){
			return parseTaskData(data);
		}else{
			// Outside an APDU exchange, only a 5B 18 reply, the answer to the NFC switch frame,
			// counts as success.
			if(data.length >= 3 && data[0] == (byte) 0x5B && data[1] == (byte) 0x18 ){
				return 0;
			}else{
				return -99;
			}
		}
	}
}
