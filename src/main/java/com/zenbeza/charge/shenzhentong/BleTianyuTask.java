/*
 * Sends one or more hex-encoded APDUs to the band over BLE, in order, and reports the replies
 * through the callback. doTianyuTask decodes each string and cuts it into frames of at most 16
 * payload bytes behind a 4-byte header, sent 50 ms apart. It then waits up to 5 s for
 * mDeviceRespondOk, while parseData and parseTaskData fill resp from the reply, either inline or
 * from braceletNewDevice's long-packet buffer. doWork drives the sequence and stops at the first
 * failure. With the result-array constructor it packs all replies, the last APDU, its status word
 * and the success count into a CardPOR.
 */
package com.zenbeza.charge.shenzhentong;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleSyncNewDeviceDataTask;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleTianyuTask extends BleSyncNewDeviceDataTask {
	
	private final int CMDLENGTH = 16;
	private String apduString;
	/**
	 * Set by the second and third constructors; when non-null, doWork runs the array and
	 * doTianyuTask sends no finish message per APDU.
	 */
	private String[] apduStringArray;
	private String resp ="";
	private boolean isNeedLongPackTran;
	private boolean isLongTrasporting;
	private int longPackDataCount;
	/**
	 * Summary sent on success when the third constructor was used.
	 */
	private CardPOR cardPOR;
	private String lastApdu;
	private String lastData;
	/**
	 * Last 4 hex characters of the latest reply, that is its final 2 bytes.
	 */
	private String lastApduSW;
	/**
	 * Only incremented, once per answered APDU, so on full success it equals the array length.
	 */
	private int succedNum;
	private boolean isDoingTianyuTask;
	private int cmdcode;
	/**
	 * Created only by the third constructor, one slot per APDU, holding each resp in order.
	 */
	private String[] apduResultArray;
	
	public BleTianyuTask(Context context, BleCallBack callBack,String apduStr) {
		super(context, callBack);
		cardPOR = new CardPOR();
		succedNum = 0;
		apduString = apduStr;
	}
	public BleTianyuTask(Context context, BleCallBack callBack,String[] operationArray,int cmdcode) {
		super(context, callBack);
		cardPOR = new CardPOR();
		succedNum = 0;
		apduStringArray = operationArray;
		this.cmdcode = cmdcode;
	}
	public BleTianyuTask(String[] apduStringArray,Context context, BleCallBack callBack) {
		super(context, callBack);
		cardPOR = new CardPOR();
		succedNum = 0;
		this.apduStringArray = apduStringArray;
		apduResultArray = new String[apduStringArray.length];
	}
	@Override
	public void doWork() {
		if(apduStringArray != null){
			boolean isSucced = false;
			// A failure has already sent the failure message inside doTianyuTask, so the loop just
			// stops; an empty array leaves isSucced false and nothing is sent.
			for(int i = 0;i<apduStringArray.length;i++){
				isSucced = doTianyuTask(apduStringArray[i]);
				if(apduResultArray != null){
					// Stored before the success check, so a failing APDU's slot gets whatever resp
					// then holds.
					apduResultArray[i] = resp;
				}
				if(!isSucced){
					break;
				}
			}
			if(isSucced){
				if(apduResultArray == null){
					sendOnFinishMessage(resp);
				}else{
					cardPOR.setLastApduSW(lastApduSW);
					cardPOR.setLastApdu(lastApdu);
					cardPOR.setAPDUSum("" + succedNum);
					//各条APDU返回值以分号分隔，末尾追加最后一条的状态字
					String lastDataString = "";
					// Example: replies A and B with last status word S give "A;B;S".
					for(int i = 0;i<apduResultArray.length;i++){
						lastDataString = lastDataString + apduResultArray[i] + ";";
					}
					cardPOR.setLastData(lastDataString + lastApduSW);
					sendOnFinishMessage(cardPOR);
				}
			}
		}else{
			// Single APDU: doTianyuTask sends the finish or failure message itself.
			doTianyuTask(apduString);
		}

	}

	/**
	 * 同步APDUString
	 */
	private boolean doTianyuTask(String apduStr){
		isDoingTianyuTask = true;
		// Two hex characters make one byte, so a 40-character string is 20 bytes.
		int length = apduStr.length()/2;
		int littlelPackageSum;
		// Example: 40 bytes give remainder 8 and 3 frames of 20, 20 and 12 bytes; exactly 16 bytes
		// give one 20-byte frame.
		int remainder = length % CMDLENGTH;
		if(remainder == 0){
			littlelPackageSum = length/CMDLENGTH;
		}else{
			littlelPackageSum = length/CMDLENGTH +1;
		}
		//允许蓝牙链路发送的小包，用于区分大小包，仅限长包传输
		int littleCmdMark = CMDLENGTH;
		//将发送的APDUString转换成byte[]
		byte[] apdu = Helper.hexToBytesArray(apduStr);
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
        	// earlier frames carry 17, 18, ... and the last carries 0xDF.
        	if(i == littlelPackageSum-1&&littlelPackageSum>1){
				sendCmdArray[3] = (byte)0xDF;
			}else if(littlelPackageSum>1){
        		sendCmdArray[3] = (byte)(littleCmdMark);
			}else{
        		sendCmdArray[3] = (byte)length;
			}
			//将APDUString拷贝进发送指令
			for(int j = 4;j<CMDLENGTH+4;j++,longCmdPointer++){
				if(longCmdPointer<apdu.length){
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
			if(apduStringArray == null){
				sendOnFinishMessage(resp);
			}
			// Recorded only after a success, so after a failure these fields describe the last
			// APDU that succeeded.
			lastApdu = apduStr;
			lastApduSW = resp.substring(resp.length() - 4);
			succedNum ++;
			return true;
		}else{
			sendOnFialedMessage(resp);
			return false;
		}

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
			// Drops the first 8 hex characters, the 4 header bytes.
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
			// Only a 5B 18 reply counts as success outside an APDU exchange.
			if(data.length >= 3 && data[0] == (byte) 0x5B && data[1] == (byte) 0x18 ){
				return 0;
			}else{
				return -99;
			}
		}
	}
}
