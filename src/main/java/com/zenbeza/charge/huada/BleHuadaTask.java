/*
 * Runs a fixed card session over the bracelet link and leaves the per-command work to subclasses.
 * doWork enables NFC, then sends Command.CHOOSEMFCMDARRAY and then Command.CHOOSEADFCMDARRAY,
 * waiting up to 5 s for each; each select passes only when the hex form of the collected reply
 * ends in 9000. It then hands over to handlerOperateCmd, and the disable command is sent after all
 * branches. The shared cmdCode field tells parseData which step an incoming reply belongs to, so
 * it is set before each send. Subclasses supply geOperateCmd, the reply parsers and the success
 * and failure messages.
 */
package com.zenbeza.charge.huada;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleSyncNewDeviceDataTask;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleHuadaTask extends BleSyncNewDeviceDataTask {
	/**
	 * Set when an OPERAT reply has 0xF0 at index 3. handlerOperateCmd then collects a long reply
	 * and checks it for 9000 instead of reporting success at once.
	 */
	protected boolean isLongPackData;
	private final int ENALBE_NFC = 1;
	private final int DISENALBE_NFC = 2;
	private final int CHOOSE_ADF = 3;
	private final int OPERAT = 4;
	/**
	 * Step in flight, which parseData switches on. The ADF select keeps CHOOSE_ADF from the MF
	 * select, so both replies go to parseChooseFileTaskData.
	 */
	private int cmdCode;
	public BleHuadaTask(Context context, BleCallBack callback) {
		super(context, callback);
	}
	
	@Override
	public void doWork() {
		String receiveResult = null;
		cmdCode = ENALBE_NFC;
		sendCmdToBleDevice(Command.ENABLE_NFC_CMD);//enable nfc
		waitResponse(5 * 1000);
		if (this.mDeviceRespondOk) {//choose the mifare card
			// Cleared before the next send, so a true value after the following waitResponse does
			// not come from the enable step.
			this.mDeviceRespondOk = false;
			cmdCode = CHOOSE_ADF;
			sendCmdToBleDevice(Command.CHOOSEMFCMDARRAY);
			waitResponse(5 * 1000);
			if (this.mDeviceRespondOk) {
				longPackageTrasport(1.0f);
				String mfResult = "";
				try {
					mfResult = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
				} catch (Exception e1) {
					
				}
				Debug.logBleByTag("CHOOSE_MF receiveResult", mfResult);
				// If the hex conversion threw, mfResult stays empty, and the MF step fails because
				// an empty string does not end in 9000.
				this.mDeviceRespondOk = mfResult.endsWith("9000");
			}
			if (this.mDeviceRespondOk) {
				this.mDeviceRespondOk = false;
				sendCmdToBleDevice(Command.CHOOSEADFCMDARRAY); //choose the adf file
				waitResponse(5 * 1000);
			}
			if (this.mDeviceRespondOk) {
				longPackageTrasport(1.0f);
				receiveResult = "";
				try {
					receiveResult = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
				} catch (Exception e1) {
					
				}
				Debug.logBleByTag("CHOOSE_ADF receiveResult", receiveResult);
				if (receiveResult.endsWith("9000")) {//operate
					handlerOperateCmd();
				}else {
					sendFialMsg();
				}
			}else {
				sendFialMsg();
			}
		}else {
			sendFialMsg();
		}
		cmdCode = DISENALBE_NFC;
		sendCmdToBleDevice(Command.DISENABLE_NFC_CMD);//disable nfc
		
	}

	protected void handlerOperateCmd() {
		cmdCode = OPERAT;
		// The base returns null, and then nothing is sent. handlerOperateCmd is reached only after
		// an accepted ADF reply, so the flag is still true and a null command ends in
		// sendSuccessMsg.
		byte[] sendCmdArray = geOperateCmd();
		if (sendCmdArray != null) {
			this.mDeviceRespondOk = false;
			sendCmdToBleDevice(sendCmdArray);
			waitResponse(5 * 1000);
		}
		
		if (this.mDeviceRespondOk) {
			String receiveResult = "";
			if (isLongPackData) {
				longPackageTrasport(1.0f);
				try {
					receiveResult = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
				} catch (Exception e1) {}
				if (receiveResult.endsWith("9000")) {
					paraseReceiceLongPackData(braceletNewDevice.mTmpChargeDataArrayOfByte);
					sendSuccessMsg();
				}else {
					sendFialMsg();
				}
			}else {
				sendSuccessMsg();
			}
		}else {
			sendFialMsg();
		}
	
	}
	protected void sendSuccessMsg() {
		sendOnFinishMessage(0);
	}
	protected void sendFialMsg() {
		sendOnFialedMessage(-1);
	}
	@Override
	protected int parseData(byte[] data) {
		int error = 0;
		switch (cmdCode) {
		case ENALBE_NFC:
			error = parseEnableNFC(data);
			break;
		case DISENALBE_NFC:
			error = parseDisEnableNFC(data);
			break;
		case CHOOSE_ADF:
			error = parseChooseFileTaskData(data);
			break;
		case OPERAT:
			// data needs at least four bytes here, or index 3 throws.
			if (data[3] == (byte)0xF0) {
				isLongPackData = true;
				System.out.println("isLongPackData:"+isLongPackData);
			}
			error = parseOperateResponse(data);
			break;
		}
		return error;
	}
	
	private int parseEnableNFC(byte[] data) {
		// Replies of four bytes or fewer get -99, so a reply needs a fifth byte besides the 5B 18
		// 00 20 header to pass.
		if (data.length <= 4) {
			return -99;
		}
		if (data[0]==0X5B && data[1]==0X18  && data[2]==0x00 && data[3]==0x20) {
            return 0;
        }
		return -99;
	}
	private int parseDisEnableNFC(byte[] data) {
		if (data.length <= 4) {
			return -99;
		}
		if (data[0]==0X5B && data[1]==0X18  && data[2]==0x00 && data[3]==0x21) {
            return 0;
        }
		return -99;
	}
	
	protected int parseChooseFileTaskData(byte[] data) {
		braceletNewDevice.parseChargeData(data);
		return 0;
	}
	protected byte[] geOperateCmd() {
		return null;
	}
	protected void paraseReceiceLongPackData(byte[] data) {
		
	}
	protected int parseOperateResponse(byte[] data) {
		return 0;
	}
}
