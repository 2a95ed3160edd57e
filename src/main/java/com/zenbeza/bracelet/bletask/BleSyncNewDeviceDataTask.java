/*
 * Pulls one kind of health data from the band in three phases. First a request frame with an
 * optional date range goes out. The reply sets the long-packet count on the device profile. A loop
 * then acknowledges each long packet until all have arrived. Every incoming frame goes through
 * parseData to BraceletNewDevice.parseSportData, which fills the profile's result lists and sets
 * the end flags and bitmap that longPackageTrasport polls under the profile's lock. Progress is
 * reported as packets arrive, then 100 just before onFinish receives a BleDeviceData wrapping the
 * profile's lists.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bean.BleDeviceData;
import com.zenbeza.hw.bledevice.BraceletNewDevice;
import com.zenbeza.hw.bleservice.util.DateTimeUtil;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

import java.util.Date;

/**
 * 同步手环数据（长包传输）：
 * 1 计步, 2 睡眠, 3 心率, 4 血氧, 5 体温, 6 血压, 7 运动模式, 8 足球操。
 * 手环先回 5B cmd 00 NH NL（N 为长包个数），再逐个发送长包，每个长包结束后APP回复接收状态，
 * 有漏包时手环重发漏掉的小包。
 */
public class BleSyncNewDeviceDataTask extends BleTask {

	protected byte[] parmasArray;
	/**
	 * Long-packet count taken from the first reply. sendLongpackDataProgress reports nothing while
	 * it is 0.
	 */
	protected int maxDayCount;
	protected BraceletNewDevice braceletNewDevice;

	private int syncType;
	private Date startDate, endDate;
	/**
	 * Sent as the last request byte. It defaults to true, so previously synced records are
	 * included unless the six-argument constructor says otherwise.
	 */
	private boolean syncOldData = true;
	private int receivedPackCount;

	public BleSyncNewDeviceDataTask(Context context, BleCallBack callback) {
		super(context, callback);
		// Refers to the same object as bleDeviceProfile, typed so that the fields only
		// BraceletNewDevice has can be reached.
		braceletNewDevice = (BraceletNewDevice) bleDeviceProfile;
	}

	public BleSyncNewDeviceDataTask(Context context, BleProgressCallback callback, int type) {
		this(context, callback);
		this.syncType = type;
	}

	public BleSyncNewDeviceDataTask(Context context, BleProgressCallback callback, int type, Date startDate,
			Date endDate) {
		this(context, callback, type);
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public BleSyncNewDeviceDataTask(Context context, BleProgressCallback callback, int type, Date startDate,
			Date endDate, boolean syncOldData) {
		this(context, callback, type, startDate, endDate);
		this.syncOldData = syncOldData;
	}

	@Override
	public void doWork() {
		byte cmd = getSyncCmd(syncType);
		// A type without a case in getSyncCmd fails at once with −1 and never contacts the band.
		if (cmd == 0) {
			// 没有该类型数据的解析
			Debug.logBle("sync type not supported: " + syncType);
			sendOnFialedMessage(-1);
			return;
		}
		// 开始 yy-2000 MM DD, 结束 yy-2000 MM DD, 是否包含已同步过的数据(1/0)；日期全为0表示全部数据
		byte[] content = new byte[7];
		// Both dates are required. If either is missing, the first six bytes stay 0, which asks
		// for all data. Years are sent as offsets from 2000.
		if (startDate != null && endDate != null) {
			int[] start = DateTimeUtil.getYearMonthDayArrayByDate(startDate);
			int[] end = DateTimeUtil.getYearMonthDayArrayByDate(endDate);
			content[0] = (byte) (start[0] - 2000);
			content[1] = (byte) start[1];
			content[2] = (byte) start[2];
			content[3] = (byte) (end[0] - 2000);
			content[4] = (byte) end[1];
			content[5] = (byte) end[2];
		}
		content[6] = (byte) (syncOldData ? 1 : 0);
		byte[] cmdArray = bleDeviceProfile.createCmdArrayOfByte(cmd, content);
		Debug.logBle("同步数据指令：" + Helper.bytesToHexString(cmdArray));
		mDeviceRespondOk = false;
		sendCmdToBleDevice(cmdArray);
		waitResponse(5000);
		// A reply can arrive and still be flagged as an error by the profile. Both that case and
		// silence fail with −101.
		if (!mDeviceRespondOk || braceletNewDevice.isDeviceResponseError) {
			Debug.logBle("设备无相应，同步数据任务执行失败");
			sendOnFialedMessage(-101);
			return;
		}
		// With no long packets announced there is nothing to transfer, and the task finishes
		// straight away with whatever lists the profile holds.
		if (bleDeviceProfile.totalPackDataNum > 0) {
			maxDayCount = bleDeviceProfile.totalPackDataNum;
			if (!longPackageTrasport(maxDayCount)) {
				Debug.logBle("传输数据过程失败，任务失败");
				sendOnFialedMessage(-101);
				return;
			}
		}
		sendOnProgressMessage(100);
		sendOnFinishMessage(createDeviceData());
	}

	private byte getSyncCmd(int type) {
		switch (type) {
		case BraceletNewDevice.SPORT_DATA:
			return 0x03;
		case BraceletNewDevice.SLEEP_DATA:
			return 0x07;
		case BraceletNewDevice.HEARATE_DATA:
			return 0x20;
		case BraceletNewDevice.Oxygen_DATA:
			return 0x1B;
		case BraceletNewDevice.TEMP_DATA:
			return 0x1C;
		case BraceletNewDevice.BLOODPRESS_DATA:
			return 0x1D;
		case BraceletNewDevice.SPORT_MODE_DATA:
			return 0x21;
		default:
			return 0;
		}
	}

	private BleDeviceData createDeviceData() {
		BleDeviceData deviceData = new BleDeviceData();
		deviceData.syncSportDataResult = braceletNewDevice.syncSportDataResult;
		deviceData.syncSleepDataResult = braceletNewDevice.syncSleepDataResult;
		deviceData.syncHeartRateDataResult = braceletNewDevice.syncHeartRateDataResult;
		deviceData.syncBloodOxygenDataResult = braceletNewDevice.syncBloodOxygenDataResult;
		deviceData.syncThermometerDataResult = braceletNewDevice.syncThermometerDataResult;
		deviceData.syncBloodPressDataResult = braceletNewDevice.syncBloodPressDataResult;
		deviceData.syncSportModeDataResult = braceletNewDevice.syncSportModeDataResult;
		return deviceData;
	}

	@Override
	protected int parseData(byte[] value) {
		Object result = braceletNewDevice.parseSportData(value);
		sendLongpackDataProgress(value);
		// A parse result that is not an Integer becomes −1, which never marks the awaited reply.
		return (result instanceof Integer) ? (Integer) result : -1;
	}

	/**
	 * 接收packCount个长包。每个长包结束(FE/FF)或5秒无结束包时，回复接收状态位图；
	 * 完整则继续下一个，否则等待手环重发，连续3次不完整则失败。
	 */
	protected boolean longPackageTrasport(float packCount) {
		int retry = 0;
		receivedPackCount = 0;
		// Each pass handles one long packet. It waits up to five seconds for the profile to flag
		// the packet's end, replies with the missing-packet bitmap, and then either advances or
		// counts a retry.
		while (!isStopTask) {
			long start = System.currentTimeMillis();
			boolean oneOk = false;
			boolean allOk = false;
			while (System.currentTimeMillis() - start < 5000 && !isStopTask) {
				// The flags are read under the profile's lock because parseData updates them from
				// VLBleService notifications while this loop runs on the executor thread.
				synchronized (bleDeviceProfile) {
					oneOk = bleDeviceProfile.mOneDayDataOk;
					allOk = bleDeviceProfile.mAllDataOk;
				}
				if (oneOk || allOk) {
					break;
				}
				sleep(20);
			}
			boolean right;
			byte[] ack;
			synchronized (bleDeviceProfile) {
				// A timeout leaves both flags false, so right is false, yet the bitmap sent below
				// still tells the band which small packets are missing.
				right = (oneOk || allOk) && bleDeviceProfile.checkReceiveDataIsRight();
				// 5B 05 00 NH NL + 15字节未收到的小包位图，N为第几个长包(从1开始)；位图全0表示该长包已完整收到
				ack = new byte[20];
				ack[0] = 0x5B;
				ack[1] = 0x05;
				// The packet number is one-based and big-endian, while ack[2] stays 0. For
				// example, after 299 packets the ack carries 0x01 0x2C for packet 300.
				ack[3] = (byte) ((receivedPackCount + 1) >> 8);
				ack[4] = (byte) (receivedPackCount + 1);
				for (int i = 0; i < 15; i++) {
					ack[5 + i] = bleDeviceProfile.mReceiveStaus[i];
				}
				// Both flags are cleared before the ack goes out, so the next pass waits for a
				// fresh end frame.
				bleDeviceProfile.mOneDayDataOk = false;
				bleDeviceProfile.mAllDataOk = false;
				if (right) {
					// The bitmap is reset only after a complete packet. After a gap it keeps its
					// missing marks for the resend.
					bleDeviceProfile.initMReceStatusArray();
				}
			}
			sendCmdToBleDevice(ack);
			if (right) {
				retry = 0;
				receivedPackCount++;
				// packCount is a float, so the division happens in floating point and is truncated
				// only by the cast: 3 of 7 gives 42.86, reported as 42. Math.max guards against
				// dividing by zero.
				sendOnProgressMessage((int) (receivedPackCount * 100 / Math.max(packCount, 1)));
				// Ends early when the profile signals that all data has arrived, even if fewer
				// packets than announced were counted.
				if (allOk || receivedPackCount >= packCount) {
					return true;
				}
			} else if (++retry > 3) {
				return false;
			}
		}
		// This line is reached only when the task is stopped.
		return false;
	}

	/**
	 * 按当前长包内的小包序号报告进度
	 */
	protected void sendLongpackDataProgress(byte[] value) {
		// Only 5A 05 frames count, and only once a packet total is known.
		if (maxDayCount <= 0 || value.length < 3 || value[0] != 0x5A || value[1] != 0x05) {
			return;
		}
		int sn = value[2] & 0xFF;
		int count = braceletNewDevice.oneLongpackSmallPackCount + 1;
		// Sequence numbers FE and FF end a long packet and count as 100 percent. Otherwise, with
		// 10 small packets per long packet, sn 5 gives 5 × 100 / 11 = 45.
		int part = (sn >= 0xFE) ? 100 : Math.min(100, sn * 100 / count);
		// Adds the finished packets and the current packet's share. For example, 2 of 4 packets
		// done with part 45 gives (200 + 45) / 4 = 61. The cap of 99 keeps in-packet progress from
		// ever showing 100.
		sendOnProgressMessage(Math.min(99, (receivedPackCount * 100 + part) / maxDayCount));
	}
}
