/*
 * Reads card data through the bracelet's NFC channel in one task. run() waits, with timeouts, for
 * an enabled adapter, the BLE service, a connection and the TX characteristic, then calls doWork
 * between registerObserver and unregisterObserver. doWork walks a fixed list of steps; each step
 * sends byte commands and waits up to 2 s for mDeviceRespondOk. The shared taskcode field tells
 * parseData which parser handles each reply, and the parsers fill cardNo, appSerial, cityCode and
 * balance. The card-number read must come before the balance read, which stores the balance under
 * cardNo.
 */
package com.zenbeza.charge.shenzhentong;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleSyncNewDeviceDataTask;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.ByteUtil;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.Keeper;

public class BleReadAllCardInfoTask extends BleSyncNewDeviceDataTask {
	/**
	 * These are the step codes stored in taskcode. READTERINALNUMBER appears in the doWork list
	 * but has no branch there or in parseData.
	 */
	private final int DISENALBE_NFC = 1;
	private final int ENALBE_NFC = 2;
	private final int CHOOSEFILE = 3;
	private final int READCARDNUMBER = 4;
	private final int READCARDBALANCE = 5;
	private final int READTERINALNUMBER = 6;
	private final int READLASTRECORD = 7;

	/**
	 * Holds the value left after parseBalanceData subtracts 0x80000000, and is 0 until that runs.
	 */
	private long balance;
	private String cardNo;
	/**
	 * Filled from the first card-number reply. parseCardNumberTaskData uses null here to tell the
	 * first reply from the second, and nothing in this class resets it.
	 */
	private String appSerial;
	private String cityCode;
	private String lastRecord;
	private int taskcode;
	/**
	 * When true, doWork stops after the two NFC steps and the file select.
	 */
	private boolean onlyChooseFile;

	public BleReadAllCardInfoTask(Context context, BleCallBack callback) {
		super(context, callback);
	}

	public BleReadAllCardInfoTask(Context context, BleCallBack callback, boolean onlyChooseFile) {
		super(context, callback);
		this.onlyChooseFile = onlyChooseFile;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void run() {
		// Each wait below is a busy loop timed from its own start: 10 s for the service, 8 s for
		// connecting and 8 s for the TX characteristic. Every timeout reports -100.
		long nowTime = System.currentTimeMillis();
		if (!mBluetoothAdapter.isEnabled()) {
			Debug.logBle("没有开启蓝牙，任务失败！");
			unregisterObserver();
			sendOnFialedMessage(-100);
			isConnected = false;
			return;
		}
		while (mBluetoothLeService == null) {
			mBluetoothLeService = VLBleServiceManager.getInstance().getVLBleService();
			if ((System.currentTimeMillis() - nowTime) > 10000L) {
				Debug.logBle("连接bleservice，超时，任务失败");
				unregisterObserver();
				sendOnFialedMessage(-100);
				return;
			}
		}

		long connectTime = System.currentTimeMillis();
		isConnected = mBluetoothLeService.isConnected();
		// Each attempt calls disconnect and close before calling connect again.
		while (!isConnected) {
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
			isConnected = mBluetoothLeService.connect(mDeviceAddress);
			Debug.logBle("连接蓝牙设备isConnected :" + isConnected);
			if (System.currentTimeMillis() - connectTime > 8000) {// 连接蓝牙设备超时，任务失败
				Debug.logBle("连接蓝牙设备超时，任务失败");
				sendOnFialedMessage(-100);
				unregisterObserver();
				return;
			}
		}
		BluetoothGattCharacteristic writeCharacteristic = mBluetoothLeService.characteristicMap
				.get(mBluetoothLeService.UUID_BLE_SHIELD_TX);
		long getGattTime = System.currentTimeMillis();
		while (writeCharacteristic == null) {
			writeCharacteristic = mBluetoothLeService.characteristicMap
					.get(mBluetoothLeService.UUID_BLE_SHIELD_TX);
			if (writeCharacteristic == null && (System.currentTimeMillis() - getGattTime) > 8000L) {
				writeCharacteristic = mBluetoothLeService.characteristicMap
						.get(mBluetoothLeService.UUID_BLE_SHIELD_TX);
				Debug.logBle("获取读写服务超时，任务失败");
				sendOnFialedMessage(-100);
				isConnected = false;
				// Only an Activity context lets the service be unbound and rebound through its
				// Application after the characteristic wait times out.
				if (mContext instanceof Activity) {
					VLBleServiceManager.getInstance().unBindService(((Activity) mContext).getApplication());
					VLBleServiceManager.getInstance().bindService(((Activity) mContext).getApplication(),
							VLBleServiceManager.gattAttributes);
				}
				unregisterObserver();
				return;
			}
		}
		// The observer is registered only once the write characteristic exists, and is
		// unregistered after doWork returns.
		registerObserver();
		sendOnStartMessage(0);
		doWork();
		unregisterObserver();
	}

	@Override
	public void doWork() {
		boolean isExcuteSuccess = false;
		int[] testArray;
		// Both lists start with disable and then enable NFC; the full list adds the card reads.
		if (onlyChooseFile) {
			testArray = new int[] { DISENALBE_NFC, ENALBE_NFC, CHOOSEFILE };
		}else {
			testArray = new int[] { DISENALBE_NFC, ENALBE_NFC, CHOOSEFILE, READCARDNUMBER, READCARDBALANCE,
				READTERINALNUMBER, READLASTRECORD };
		}
		// result of the last executed step; only taken over when the loop ends without an exception
		boolean stepSuccess = false;
		
		try {
			for (int i = 0; i < testArray.length; i++) {
				taskcode = testArray[i];
				// A stop request breaks out with stepSuccess still holding the last step's result.
				// Stopping after a passed step is therefore reported as success with whatever
				// fields are filled, while stopping before the first step is reported as failure.
				if (isStopTask) {
					break;
				} else {
					if (taskcode == DISENALBE_NFC) {
						stepSuccess = nfcEnableTask(false);
						if (!stepSuccess) {
							break;
						}
					} else if (taskcode == ENALBE_NFC) {
						stepSuccess = nfcEnableTask(true);
						if (!stepSuccess) {
							break;
						}
					} else if (taskcode == CHOOSEFILE) {
						stepSuccess = chooseFileTask();
						if (!stepSuccess) {
							break;
						}
					} else if (taskcode == READCARDNUMBER) {
						stepSuccess = readCardNumberTask();
						if (!stepSuccess) {
							break;
						}
					} else if (taskcode == READCARDBALANCE) {
						stepSuccess = readBalanceTask();
						if (!stepSuccess) {
							break;
						}
					} else if (taskcode == READLASTRECORD) {
						stepSuccess = readLastRecord();
						if (!stepSuccess) {
							break;
						}
					}
				}
			}
			isExcuteSuccess = stepSuccess;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (isExcuteSuccess) {
			// cityCode is read during the card-number step but is not passed into CardInfo.
			sendOnFinishMessage(new CardInfo(cardNo, balance, appSerial, lastRecord));
		}else {
			sendOnFialedMessage(-1);
		}
	}
	public void stopTask() {
		// Checked only between steps, so a step that is already waiting runs its 2 s wait to the
		// end.
		isStopTask = true;
	}
	private boolean nfcEnableTask(boolean isEnableTask) {
		byte[] sendCmdArray;
		if (isEnableTask) {
			sendCmdArray = new byte[] { 0x5a, 0x18, 0x00, 0x20 };
		} else {
			sendCmdArray = new byte[] { 0x5a, 0x18, 0x00, 0x21 };
		}
		Debug.logBleByTag("BleNFCEnableTask sendCmdArray", Helper.bytesToHexString(sendCmdArray));
		sendCmdToBleDevice(sendCmdArray);
		waitResponse(2 * 1000);
		// The flag is read and then cleared, so the next step starts from false. parseData accepts
		// any enable or disable reply without checking its bytes.
		boolean isChargeSuccess = mDeviceRespondOk;
		mDeviceRespondOk = false;
		return isChargeSuccess;
	}

	/**
	 * The second select is sent only if the first hex reply ends in 9000. The flag is cleared
	 * before the second select is sent, so the first reply's result is not reused and a quick reply is kept.
	 */
	public boolean chooseFileTask() {
		byte[] sendCmdArray = new byte[] { 0x5a, 0x19, 0x00, 0x07, 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00 };
		sendCmdToBleDevice(sendCmdArray);
		Debug.logBleByTag("BleChooseFileTask", Helper.bytesToHexString(sendCmdArray));
		waitResponse(2 * 1000);
		boolean isChargeSuccess = false;
		if (this.mDeviceRespondOk) {
			// After longPackageTrasport, the reply is read from
			// braceletNewDevice.mTmpChargeDataArrayOfByte, which parseChooseFileTaskData feeds
			// through parseChargeData.
			longPackageTrasport(1.0f);
			String receiveResult = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
			Debug.logBleByTag("BleChooseFileTask receiveResult", receiveResult);
			if (receiveResult.endsWith("9000")) {
				byte[] sendCmdArray1 = new byte[] { 0x5a, 0x19, 0x00, 0x07, 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x10,
						0x01 };
				this.mDeviceRespondOk = false;
				sendCmdToBleDevice(sendCmdArray1);
				Debug.logBleByTag("BleChooseFileTask", Helper.bytesToHexString(sendCmdArray1));
				waitResponse(2 * 1000);
				if (this.mDeviceRespondOk) {
					longPackageTrasport(1.0f);
					String receiveResult2 = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
					Debug.logBleByTag("BleChooseFileTask receiveResult2", receiveResult2);
					if (receiveResult2.endsWith("9000")) {
						isChargeSuccess = true;
					}
				}
			}
		}
		mDeviceRespondOk = false;
		return isChargeSuccess;
	}

	public boolean readBalanceTask() {
		byte[] sendCmdArray = new byte[] { 0x5a, 0x19, 0x00, 0x05, (byte) 0x80, 0x5C, 0x00, 0x02, 0x04 };
		Debug.logBleByTag("BleReadCardBalanceTask", Helper.bytesToHexString(sendCmdArray));
		sendCmdToBleDevice(sendCmdArray);
		waitResponse(2 * 1000);
		boolean isChargeSuccess = false;
		if (this.mDeviceRespondOk) {
			// Success depends only on the flag. The balance itself is set by parseBalanceData when
			// the reply arrives, and Keeper stores it under the cardNo from the earlier
			// card-number step.
			isChargeSuccess = true;
			Keeper.setKeyCardBalance(mContext, cardNo, "" + balance);
		}
		mDeviceRespondOk = false;
		return isChargeSuccess;
	}

	public boolean readCardNumberTask() {
		byte[] sendCmdArray = new byte[] { 0x5a, 0x19, 0x00, 0x05, 0x00, (byte) 0xB0, (byte) 0x95, 0x0C, 0x08 };
		sendCmdToBleDevice(sendCmdArray);
		Debug.logBleByTag("BleReadCardTask", Helper.bytesToHexString(sendCmdArray));
		waitResponse(2 * 1000);
		boolean isChargeSuccess = false;
		if (this.mDeviceRespondOk) {
			// Two reads are made: the first reply fills appSerial and cardNo, and the second fills
			// cityCode.
			isChargeSuccess = true;
			mDeviceRespondOk = false;
			byte[] sendCmdArray2 = new byte[] { 0x5a, 0x19, 0x00, 0x05, 0x00, (byte) 0xB0, (byte) 0x95, 0x02, 0x02 };
			sendCmdToBleDevice(sendCmdArray2);
			Debug.logBleByTag("BleReadCardTask", Helper.bytesToHexString(sendCmdArray2));
			waitResponse(2 * 1000);
			// Passes only if the second reply arrived and both parsed fields are set. If appSerial
			// was already set by an earlier run, the first reply is parsed as cityCode instead.
			if (!this.mDeviceRespondOk || cityCode == null || appSerial == null) {
				isChargeSuccess = false;
			}
		}
		mDeviceRespondOk = false;
		return isChargeSuccess;
	}

	protected int parseCardNumberTaskData(byte[] data) {
		if (appSerial == null) {
			appSerial = Helper.bytesToNoSpaceHexString(data);
			int lenth = appSerial.length();
			// Drops the first 8 hex chars and the last 4. For example, a 16-byte reply (32 chars)
			// keeps chars 8 to 28, which is 20 chars.
			appSerial = appSerial.substring(8, lenth - 4).toLowerCase();
			ByteUtil.reverse(data);
			// cardNo is hex chars 4 to 12 (bytes 2 to 5) of data as it stands after the
			// ByteUtil.reverse call.
			cardNo = Helper.bytesToNoSpaceHexString(data).substring(4, 12).toLowerCase();
			Keeper.setBindCardNo(mContext, cardNo);
			Log.e("cardinfo", "appSerial: "+appSerial+"    cardNo: "+cardNo);
		} else {
			cityCode = Helper.bytesToNoSpaceHexString(data);
			int lenth = cityCode.length();
			// Keeps everything after the first 12 hex chars (6 bytes).
			cityCode = cityCode.substring(12, lenth).toLowerCase();
		}
		return 0;
	}

	protected int parseBalanceData(byte[] data) {
		String resultC = Helper.bytesToNoSpaceHexString(data);
		if (!resultC.endsWith("9000")) {
			return -99;
		}
		byte[] r = new byte[4];
		for (int i = 0; i < r.length; i++) {
			r[i] = data[i + 4];
		}
		// Uses the same slice as appSerial, then an offset. For example, 80000064 is 0x80000064,
		// and minus 0x80000000 that gives 100; 7FFFFFFF gives -1.
		balance = Long.parseLong(resultC.substring(8, resultC.length() - 4), 16);
		balance -= 0x80000000L;
		return 0;
	}
	protected int parseChooseFileTaskData(byte[] data) {
		braceletNewDevice.parseChargeData(data);
		return 0;
	}

	public boolean readLastRecord() {
		byte[] sendCmdArray = new byte[] { 0x5a, 0x19, 0x00, 0x07, 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x00, 0x18 };// 请求读取最新的一条消费记录前先选下文件
		sendCmdToBleDevice(sendCmdArray);
		Debug.logBleByTag("readLastRecord", Helper.bytesToHexString(sendCmdArray));
		waitResponse(2 * 1000);
		boolean isChargeSuccess = false;
		if (this.mDeviceRespondOk) {
			mDeviceRespondOk = false;
			// READLASTRECORD stays in taskcode for both the select and this read, so
			// parseLastRecord handles both replies.
			byte[] sendCmdArray1 = new byte[] { 0x5a, 0x19, 0x00, 0x05, 0x00, (byte) 0xB2, 0x01, (byte) 0xC4, 0x00 };// 最新的一条消费记录
			sendCmdToBleDevice(sendCmdArray1);
			longPackageTrasport(1.0f);
			String receiveResult = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
			Debug.logBleByTag("readLastRecord receiveResult", receiveResult);

			if (receiveResult.endsWith("9000")) {
				// lastRecord is the hex reply with its final four chars, the 9000, removed.
				lastRecord = receiveResult.substring(0, receiveResult.length() - 4);
				isChargeSuccess = true;
			}
		}
		mDeviceRespondOk = false;
		return isChargeSuccess;
	}

	protected int parseLastRecord(byte[] data) {
		braceletNewDevice.parseChargeData(data);
		return 0;
	}
	@Override
	protected int parseData(byte[] data) {
		int error = 0;
		switch (taskcode) {
		// Enable and disable replies are accepted as they come, and nfcEnableTask judges them only
		// by mDeviceRespondOk.
		case ENALBE_NFC:
		case DISENALBE_NFC:
			break;
		case CHOOSEFILE:
			error = parseChooseFileTaskData(data);
			break;
		case READCARDNUMBER:
			error = parseCardNumberTaskData(data);
			break;
		case READCARDBALANCE:
			error = parseBalanceData(data);
			break;
		case READLASTRECORD:
			error = parseLastRecord(data);
			break;
		// Any other code, READTERINALNUMBER included, returns -99.
		default:
			error = -99;
			break;
		}
		return error;
	}
}
