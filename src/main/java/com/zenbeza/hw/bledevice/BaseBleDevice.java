/*
 * Holds shared protocol state for a band: day-data buffers, a 120-bit receive map with helpers
 * that turn its set bits into resend numbers, and the in-band update state that UpdateFirmwareUtil
 * reads. It also provides a CRC-16 routine and abstract parse and build hooks for each device.
 */
package com.zenbeza.hw.bledevice;

import android.content.Context;

import com.zenbeza.bracelet.bean.DeviceSleepData;
import com.zenbeza.bracelet.bean.DeviceSportData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备协议基类：长包接收状态、升级状态、CRC及可覆盖的解析/组包方法
 */
public abstract class BaseBleDevice {

	public static class DeviceInfo {
		public String device_type = "";
		public String deviceId = "";
		public int firmware_version;
		public int protocol_version;
	}

	public Context mContext;
	public DeviceInfo deviceInfo = new DeviceInfo();

	/** 一天的记录条数（30分钟间隔时为48） */
	public int oneDataRecordCount = 48;
	public int totalPackDataNum;
	public volatile boolean mOneDayDataOk;
	public volatile boolean mAllDataOk;
	public int mPackageSn;
	public byte[] mLengthPackageSnArray = new byte[2];
	/** 120个小包的接收状态，位为1表示尚未收到 */
	public byte[] mReceiveStaus = new byte[15];

	public int mStepTimeInterval = 30;
	public int[] mRecordDataHour = new int[48];
	public int[] mRecordDataMinute = new int[48];
	/**
	 * 96 bytes: two per 30-minute slot across 1440 minutes, which is 48 slots.
	 */
	public byte[] mTmpSportDataArrayOfByte = new byte[2 * 1440 / 30];
	public byte[] mTmpSleepDataArrayOfByte = new byte[48 * 4];
	public int mTmpSportDataArrayOfByteIndex;
	public int mTmpSleepDataArrayOfByteIndex;
	public int mStepDataYear;
	public int mStepDataMonth;
	public int mStepDataDate;
	public List<DeviceSportData> syncSportDataResult = new ArrayList<DeviceSportData>();
	public List<DeviceSleepData> syncSleepDataResult = new ArrayList<DeviceSleepData>();

	/** 80001 开始升级 / 80002 发送数据包 / 80003 请求下一包 */
	public int pareseCmdResponseType;
	public int mUpgradeState;
	public int mSendPackageNum;
	public boolean mReTransferDataFlag;
	public boolean mAllPackageReceivOver;
	public boolean mNextPackageRequest;
	/** 需要重传的小包序号（1起） */
	public List<Integer> mRetransDataPackageNumList = new ArrayList<Integer>();

	/**
	 * Sets every bit, marking all 120 small packets as not yet received.
	 */
	public void initMReceStatusArray() {
		for (int i = 0; i < mReceiveStaus.length; i++) {
			mReceiveStaus[i] = (byte) 0xFF;
		}
	}

	/** 所有位均已清零即全部收到 */
	public boolean checkReceiveDataIsRight() {
		for (byte b : mReceiveStaus) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

	/** 把mReceiveStaus中仍置位的小包转为重传序号 */
	public void convertRetransDataPackageNum() {
		mRetransDataPackageNumList.clear();
		// Bit i % 8 of byte i / 8, lowest bit first, maps to number i + 1; a first byte of 0x05
		// yields 1 and 3.
		for (int i = 0; i < mReceiveStaus.length * 8; i++) {
			if ((mReceiveStaus[i / 8] & (1 << (i % 8))) != 0) {
				mRetransDataPackageNumList.add(i + 1);
			}
		}
		// The in-band update checks this flag to decide whether to resend.
		mReTransferDataFlag = !mRetransDataPackageNumList.isEmpty();
	}

	/**
	 * CRC-16/CCITT（多项式0x1021，初值0xFFFF）
	 */
	public int crc_ccitt(byte[] data, int len) {
		int crc = 0xFFFF;
		// Processes bits most significant first; len 0 returns 0xFFFF, and only the first len
		// bytes are read.
		for (int i = 0; i < len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x8000) != 0) {
					crc = (crc << 1) ^ 0x1021;
				} else {
					crc <<= 1;
				}
				// Masking after each shift keeps the value within 16 bits despite the int
				// arithmetic.
				crc &= 0xFFFF;
			}
		}
		return crc;
	}

	public abstract Object parseSportData(byte[] value);

	public abstract int parseSyncParamsResponse(byte[] value);

	public abstract int parseSetTimeIntervalRespone(byte[] value);

	public abstract int pareseQueryFirmwareVersionResponse(byte[] value);

	/**
	 * The in-band update sets pareseCmdResponseType before calling this and treats a return of 0
	 * as an accepted reply.
	 */
	public abstract int parseUpdateResponseData(byte[] value);

	public abstract byte[] createCmdArrayOfByte(Object... parameters);
}
