/*
 * Sends one or more hex-encoded APDUs to the band over BLE, in order, and reports the replies
 * through the callback. doTianyuTask decodes each string and cuts it into frames of at most 16
 * payload bytes behind a 4-byte header, sent 50 ms apart. It then waits up to 5 s for
 * mDeviceRespondOk, while parseData and parseTaskData fill resp from the reply, inline or from
 * braceletNewDevice's long-packet buffer. doWork stops at the first failure. On full success it
 * sends either the last reply, cut to a field chosen by cmdcode, or the array of all replies.
 */
package com.zenbeza.charge.tianyu;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleSyncNewDeviceDataTask;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleTianyuTask extends BleSyncNewDeviceDataTask {
	
	private final int CMDLENGTH = 16;
	private String apduString;
	/**
	 * Set by the second and third constructors; when non-null, doWork runs the array and no
	 * per-APDU finish message is sent.
	 */
	private String[] apduStringArray;
	private String resp ="";
	private boolean isNeedLongPackTran;
	private boolean isLongTrasporting;
	private int longPackDataCount;
	private boolean isDoingTianyuTask;
	/**
	 * Picks the field cut from the last reply; the third constructor leaves it 0, which falls to
	 * the default case.
	 */
	private int cmdcode;
	/**
	 * Created only by the third constructor, one slot per APDU; when present the whole array is
	 * the finish payload.
	 */
	private String[] apduResultArray;
	
	public BleTianyuTask(Context context, BleCallBack callBack,String apduStr) {
		super(context, callBack);
		apduString = apduStr;
	}
	public BleTianyuTask(Context context, BleCallBack callBack,String[] operationArray,int cmdcode) {
		super(context, callBack);
		apduStringArray = operationArray;
		this.cmdcode = cmdcode;
	}
	public BleTianyuTask(String[] apduStringArray,Context context, BleCallBack callBack) {
		super(context, callBack);
		this.apduStringArray = apduStringArray;
		apduResultArray = new String[apduStringArray.length];
	}
	@Override
	public void doWork() {
		if(apduStringArray != null){
			boolean isSucced = false;
			// A failure has already sent the failure message inside doTianyuTask; an empty array
			// leaves isSucced false and nothing is sent.
			for(int i = 0;i<apduStringArray.length;i++){
				isSucced = doTianyuTask(apduStringArray[i]);
				if(apduResultArray != null){
					apduResultArray[i] = resp;
				}
				if(!isSucced){
					break;
				}
			}
			if(isSucced){
				Debug.logBleByTag("BleTask",resp);
				// If substring throws, the assignment never happens and result keeps this full
				// reply.
				String result = resp;
				try
				{
					/*
					 * 按命令码截取设备返回值中需要的字段；
					 * 返回值长度不足时直接返回原值
					 * */
					switch (cmdcode)
					{
					case 1:
						result = resp.substring(0, 10);
						break;
					case 2:
						// Hex characters 24 to 39, which are bytes 12 to 19 of the reply; a reply
						// of 30 characters throws here and is returned whole.
						result = resp.substring(24, 40);
						break;
					case 3:
						result = resp.substring(0, 20);
						break;
					case 4:
						result = resp.substring(0, 8);
						break;
					default:
						break;
					}
				}
				catch (StringIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
				if(apduResultArray == null){
					sendOnFinishMessage(result);
				}else{
					// Each entry is that APDU's resp; the trimmed result is not part of this
					// payload.
					sendOnFinishMessage(apduResultArray);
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
		// Two hex characters per byte, so a 40-character string is 20 bytes.
		int length = apduStr.length()/2;
		int littlelPackageSum;
		// Example: 20 bytes give remainder 4 and 2 frames of 20 and 8 bytes, marked 0x11 and 0xDF.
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
        	// earlier frames carry 17, 18, ... (the counter starts at 16 and is bumped first) and
        	// the last carries 0xDF.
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
			// packet. Replies without this header leave the flag unchanged.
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
