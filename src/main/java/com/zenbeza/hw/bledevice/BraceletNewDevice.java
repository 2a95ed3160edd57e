/*
 * Reassembles history transfers sent by a bracelet over BLE, decodes them into step, sleep,
 * heart-rate, blood-oxygen, temperature, blood-pressure and sport-mode beans, and builds the
 * fixed-layout command frames sent back to it. A transfer runs as a sequence of frames that
 * parseSportData sees one at a time. The packet with sequence 1 is a header that picks the data
 * type, date, record count and a fresh byte buffer. Packets 2 and up are copied into that buffer,
 * and a packet with sequence 0xFE or 0xFF ends a day or the whole sync by calling the matching
 * conver* method, which appends beans to the public sync*Result lists. Receipt is tracked as bits
 * in mReceiveStaus, which the upgrade responses also overwrite. The other parse methods store
 * device id, firmware and protocol versions and device type through Keeper and deviceInfo, and the
 * create* methods build 20-byte frames that begin with 0x5A (90).
 */
package com.zenbeza.hw.bledevice;

import android.content.Context;

import com.zenbeza.bracelet.bean.BaseRemindParam;
import com.zenbeza.bracelet.bean.BloodOxygenBean;
import com.zenbeza.bracelet.bean.BloodPressBean;
import com.zenbeza.bracelet.bean.DeviceSleepData;
import com.zenbeza.bracelet.bean.DeviceSportData;
import com.zenbeza.bracelet.bean.HeartRateBean;
import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.bracelet.bean.SportModeStepBean;
import com.zenbeza.bracelet.bean.ThermometerBean;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.bleservice.util.NumberToByteArray;

import java.util.ArrayList;
import java.util.List;

public class BraceletNewDevice extends BaseBleDevice {
	/**
	 * Values of dataType; parseSportData picks one from the command byte of each frame (0x03 step,
	 * 0x07 sleep, 0x20 heart rate, 0x1B oxygen, 0x1C temperature, 0x1D blood pressure, 0x21 sport
	 * mode).
	 */
	public static final int SPORT_DATA = 1;
	public static final int SLEEP_DATA = 2;
	public static final int HEARATE_DATA = 3;
	public static final int Oxygen_DATA = 4;
	public static final int TEMP_DATA = 5;
	public static final int BLOODPRESS_DATA = 6;
	public static final int SPORT_MODE_DATA = 7;
	public static final int FOOT_BALL_DATA = 8;// 足球操数据
	/**
	 * Same command byte that parseChargeData checks at index 1 of the frame that opens a charge
	 * transfer.
	 */
	public static final byte CMD_CHARGE = 0X19;
	/**
	 * Written at index 3 of the remind frame to choose between setting and querying a reminder.
	 */
	public static final byte CMD_APP_SET_REMIND = 0;// 设置提醒信息
	public static final byte CMD_APP_QUERY_REMIND = 1;// 查询提醒信息
	/**
	 * Command byte at index 1 of the remind query frame; createSetRemindCmdArrayOfByte writes the
	 * same value 20 as a literal.
	 */
	public static final byte CMD_REMIND = 20;
	public static final byte CMD_MSG_REMIND = 21;
	public static final byte CMD_REBOOT_OR_RESET_DEVICE = 15;
	public static final byte RESET_ALL_CONTENT_AND_REBOOT = 0;
	public static final byte ONLY_REBOOT = 1;
	public static final byte QUERY_LAST_CMD_ACITON_RESULT = 2;// 查询最后一条指令的执行结果

	public static final byte SMS_REMIND_TYPE = 2;// 短信提醒
	public static final byte EMAIL_MSG_REMIND_TYPE = 6;// 邮件提醒
	public static final byte QQ_MSG_REMIND_TYPE = 3;
	public static final byte WEIXIN_MSG_REMIND_TYPE = 4;
	public static final byte TWITTER_MSG_REMIND_TYPE = 8;// Twitter提醒
	public static final byte FACEBOOK_MSG_REMIND_TYPE = 7;
	public static final byte WHATSAPP_MSG_REMIND_TYPE = 5;
	public static final byte LONG_MSG_REMIND_TYPE = -1;// 长短息提醒

	public static final byte CALL_REMIND_TYPE = 1;// 来电提醒

	public static final byte DRINGK_REMIND = 1;
	public static final byte LONG_SITTING_REMIND = 2;
	public static final byte ALARM_REMIND = 3;

	public static final byte CLEAN_SPORT_DATA = 3;
	public static final byte CLEAN_SLEEP_DATA = 4;

	/**
	 * Set to true by the parse methods when a frame is shorter than 3 bytes, has a header byte
	 * other than 0x5A or 0x5B, or carries 0x0E in byte 2 of a frame whose command is not 0x05.
	 */
	public boolean isDeviceResponseError;

	/**
	 * Heart-rate payload buffer, 3 bytes per record; the header packet allocates it from the
	 * record count.
	 */
	public byte[] mTmpHeartRateDataArrayOfByte;

	/**
	 * Temperature payload buffer; the header packet replaces it with 4 bytes per record, matching
	 * the 4-byte stride converThermometerData reads.
	 */
	public byte[] mTmpThermometerDataArrayOfByte = new byte[oneDataRecordCount * 3];
	private int mTmpThermometerDataArrayIndex = 0;

	/**
	 * Sport-mode payload buffer; the header packet reallocates it at 4 bytes per record (step
	 * word, heart rate, calorie).
	 */
	public byte[] mSportModeDataArrayOfByte = new byte[oneDataRecordCount * 3];
	private int mSportModeDataArrayIndex = 0;

	public byte[] mTmpBloodOxygenDataArrayOfByte = new byte[oneDataRecordCount * 3];
	private int mTmpBloodOxygenDataArrayIndex = 0;

	/**
	 * Blood-pressure payload buffer, 4 bytes per record (minute word, high, low).
	 */
	public byte[] mTmpBloodPressDataArrayOfByte = new byte[oneDataRecordCount * 4];
	private int mTmpBloodPressDataArrayIndex = 0;

	/**
	 * Total payload bytes announced in bytes 3-4 of the header packet; every converter uses it as
	 * the bound of its decode loop.
	 */
	public int oneLongpackDataLength;
	/**
	 * Number of 17-byte payload packets needed for oneLongpackDataLength, rounded up.
	 */
	public int oneLongpackSmallPackCount;
	/**
	 * Records per day from byte 14 of the header packet; sizes the row arrays of most converters
	 * and bounds the step slots emitted.
	 */
	private int onedayrecodcount;

	private int mTmpHeartRateDataArrayIndex;

	/**
	 * Set when byte 15 of the header packet is 1; convertSaveSportData then keeps every slot and
	 * classifies runs of 65535 as worn or not worn.
	 */
	private boolean isNeedHandlerWear;
	/**
	 * The conver* methods only append to these lists, so records from successive days accumulate
	 * in them.
	 */
	public List<HeartRateBean> syncHeartRateDataResult = new ArrayList<HeartRateBean>();
	public List<BloodOxygenBean> syncBloodOxygenDataResult = new ArrayList<BloodOxygenBean>();
	public List<ThermometerBean> syncThermometerDataResult = new ArrayList<ThermometerBean>();
	public List<BloodPressBean> syncBloodPressDataResult = new ArrayList<BloodPressBean>();
	public List<SportModeBean> syncSportModeDataResult = new ArrayList<SportModeBean>();

	protected int totalSmallPackage = 0;
	/**
	 * Chosen from the command byte of each frame; it selects both the buffer a payload packet is
	 * copied into and the converter run at 0xFE or 0xFF.
	 */
	public int dataType = SPORT_DATA;
	/**
	 * Taken from byte 15 of a temperature header and passed unchanged into each ThermometerBean.
	 */
	public int temType = 0;

	/**
	 * Stores the context that the Keeper calls use, then calls initMReceStatusArray before any
	 * frame is parsed.
	 */
	public BraceletNewDevice(Context context) {
		mContext = context;
		initMReceStatusArray();
	}

	@Override
	public synchronized Object parseSportData(byte[] value) {

		int len = value.length;

		Debug.logBleAllDataByTag("NewbraceleSyncData",
				Helper.bytesToHexString(value));

		// The first 0x5B reply to a sync command carries a big-endian count in bytes 3-4, e.g.
		// 0x01 and 0x2C give 256 + 44 = 300; a count of 0 means there is nothing to sync, so both
		// done flags are set and parsing stops.
		if ((len >= 5)
				&& value[0] == 0x5B
				&& (value[1] == 0x03 || value[1] == 0x07 || value[1] == 0x20
						|| value[1] == 0x1B || value[1] == 0x1C
						|| value[1] == 0x1D || value[1] == 0x21)) {
			totalPackDataNum = (int) (((value[3] << 8) & 0xFF00) | (value[4] & 0xFF));
			Debug.logBleAllDataByTag("totalPackDataNum", "" + totalPackDataNum);
			if (value[1] == 0x03) {
				Debug.logBle("sportdata totalPackDataNum:" + totalPackDataNum);

			}
			if (value[1] == 0x07) {
				Debug.logBle("sleepdata totalPackDataNum:" + totalPackDataNum);
			}
			if (value[1] == 0x21) {
				Debug.logBle("sport_mode_data totalPackDataNum:"
						+ totalPackDataNum);
			}
			if (totalPackDataNum == 0) {
				mOneDayDataOk = true;
				mAllDataOk = true;
				return 0;
			}
		}
		// This check comes before the length check but is itself guarded by len >= 3, so byte 2 is
		// only read when it exists.
		if (len >= 3 && value[1] != 0x05 && value[2] == 0x0E) {
			isDeviceResponseError = true;
			return -1000;
		}
		if (len < 3) {
			isDeviceResponseError = true;
			return 0;
		}
		if ((value[0] != 0x5A) && (value[0] != 0x5B)) {
			Debug.logBle("value[0]###PACKAGE_HEAD_CMD_ERROR:");
			isDeviceResponseError = true;
			return -1000;
		}
		// 0x05 frames pass this filter without changing dataType, so their payload goes to
		// whichever type the last data frame selected.
		if (value[1] != 0x03 && value[1] != 0x05 && value[1] != 0x07
				&& value[1] != 0x20 && value[1] != 0x1B && value[1] != 0x1C
				&& value[1] != 0x1D && value[1] != 0x21) {

			return -1000;
		}

		if (value[1] == 0x03) {
			dataType = SPORT_DATA;
		}
		if (value[1] == 0x07) {
			dataType = SLEEP_DATA;
		}
		if (value[1] == 0x20) {
			dataType = HEARATE_DATA;
		}
		if (value[1] == 0x1B) {
			dataType = Oxygen_DATA;
		}
		if (value[1] == 0x1C) {
			dataType = TEMP_DATA;
		}
		if (value[1] == 0x1D) {
			dataType = BLOODPRESS_DATA;
		}
		if (value[1] == 0x21) {
			dataType = SPORT_MODE_DATA;
		}

		// Byte 2 is the packet sequence read unsigned, so the end markers compare as 254 and 255;
		// sequence 0 carries nothing more and ends processing.
		mPackageSn = value[2] & 0xFF;
		if (mPackageSn == 0) {
			return 0;
		}
		// Sequence 1 is the header: byte 9 repeats the data command and chooses the record layout
		// and buffer, and byte 14 (byte 13 for sleep) holds the record count.
		if (mPackageSn == 1) {
			if (len > 6) {
				mLengthPackageSnArray[0] = value[5];
				mLengthPackageSnArray[1] = value[6];

				Debug.logBle("mLengthPackageSnArray[0]"
						+ mLengthPackageSnArray[0] + "mLengthPackageSnArray[1]"
						+ mLengthPackageSnArray[1]);
			}
			if (value[9] == 0x03) {
				dataType = SPORT_DATA;
				// Step slot length in minutes from byte 13, with 0 falling back to 30; at 30 there
				// are 1440 / 30 = 48 slots and a 96-byte buffer at 2 bytes per slot.
				mStepTimeInterval = value[13] & 0xFF;
				if (mStepTimeInterval <= 0) {
					mStepTimeInterval = 30;
				}
				mRecordDataHour = new int[1440 / mStepTimeInterval];
				mRecordDataMinute = new int[1440 / mStepTimeInterval];
				if (value.length > 14) {
					oneDataRecordCount = value[14] & 0xFF;
				}

				mTmpSportDataArrayOfByte = new byte[(2 * 1440)
						/ mStepTimeInterval];
			} else if (value[9] == 0x07) {
				dataType = SLEEP_DATA;
				if (value.length > 13) {
					oneDataRecordCount = value[13] & 0xFF;
				}
				// Sleep records are 4 bytes each and the index is reset so the day's payload
				// starts at offset 0.
				mTmpSleepDataArrayOfByte = new byte[oneDataRecordCount * 4];
				mTmpSleepDataArrayOfByteIndex = 0;
			}

			else if (value[9] == 0x20) {
				dataType = HEARATE_DATA;
				if (value.length > 14) {
					oneDataRecordCount = value[14] & 0xFF;
				}
				mTmpHeartRateDataArrayOfByte = new byte[oneDataRecordCount * 3];
				mTmpHeartRateDataArrayIndex = 0;
			} else if (value[9] == 0x1B) {
				dataType = Oxygen_DATA;
				if (value.length > 14) {
					oneDataRecordCount = value[14] & 0xFF;
				}
				mTmpBloodOxygenDataArrayOfByte = new byte[oneDataRecordCount * 3];
				mTmpBloodOxygenDataArrayIndex = 0;
			} else if (value[9] == 0x1C) {
				dataType = TEMP_DATA;
				// The record count and temType are only read from frames longer than 15 bytes; a
				// shorter header keeps the previous oneDataRecordCount.
				if (value.length > 15) {
					oneDataRecordCount = value[14] & 0xFF;
					temType = value[15] & 0XFF;
				}
				mTmpThermometerDataArrayOfByte = new byte[oneDataRecordCount * 4];
				mTmpThermometerDataArrayIndex = 0;
			} else if (value[9] == 0x1D) {
				dataType = BLOODPRESS_DATA;
				if (value.length > 14) {
					oneDataRecordCount = value[14] & 0xFF;
				}
				mTmpBloodPressDataArrayOfByte = new byte[oneDataRecordCount * 4];
				mTmpBloodPressDataArrayIndex = 0;
			} else if (value[9] == 0x21) {
				dataType = SPORT_MODE_DATA;
				if (value.length > 14) {
					oneDataRecordCount = value[14] & 0xFF;
				}
				mSportModeDataArrayOfByte = new byte[oneDataRecordCount * 4];
				mSportModeDataArrayIndex = 0;
			}

		}

		// A 0x5A/0x05 frame clears its sequence bit in mReceiveStaus: sequence 10 clears bit (10 -
		// 1) % 8 = 1 of byte (10 - 1) / 8 = 1. If that index throws, the bit for
		// oneLongpackSmallPackCount is cleared instead.
		if (value[0] == 0x5A && value[1] == 0x05 && mPackageSn > 0) {
			try {
				mReceiveStaus[(mPackageSn - 1) / 8] &= ~(1 << ((mPackageSn - 1) % 8));
			} catch (Exception e) {
				mReceiveStaus[(oneLongpackSmallPackCount) / 8] &= ~(1 << ((oneLongpackSmallPackCount) % 8));
			}

		}
		// Payload packets start at sequence 2 and carry bytes 3 onward; step data is placed by
		// sequence assuming 17 payload bytes per packet, so sequence 4 starts at (4 - 2) * 17 =
		// 34.
		if (mPackageSn > 1) {
			mTmpSportDataArrayOfByteIndex = (mPackageSn - 2) * 17;
			// With 5 payload packets, any sequence above 120 is written at (5 + 1 - 2) * 17 = 68.
			if (mPackageSn > 120) {
				// 序号超过120的包写入最后一个小包的位置
				mTmpSportDataArrayOfByteIndex = (oneLongpackSmallPackCount + 1 - 2) * 17;
			}

			// 缓冲区写满时停止拷贝
			if (dataType == SPORT_DATA) {
				// Copying stops at the first index outside the buffer and the exception is
				// swallowed, so the rest of that frame is dropped without an error result.
				try {
					for (int i = 3; i < len; i++) {
						mTmpSportDataArrayOfByte[mTmpSportDataArrayOfByteIndex] = value[i];
						mTmpSportDataArrayOfByteIndex++;
					}
				} catch (Exception e) {
				}
			}

			else if (dataType == SLEEP_DATA) {
				try {
					for (int i = 3; i < len; i++) {
						mTmpSleepDataArrayOfByte[mTmpSleepDataArrayOfByteIndex] = value[i];
						mTmpSleepDataArrayOfByteIndex++;
					}
				} catch (Exception e) {
				}
			} else if (dataType == HEARATE_DATA) {
				try {
					for (int i = 3; i < len; i++) {
						mTmpHeartRateDataArrayOfByte[mTmpHeartRateDataArrayIndex] = value[i];
						mTmpHeartRateDataArrayIndex++;
					}

				} catch (Exception e) {
				}

			} else if (dataType == Oxygen_DATA) {
				try {
					for (int i = 3; i < len; i++) {
						mTmpBloodOxygenDataArrayOfByte[mTmpBloodOxygenDataArrayIndex] = value[i];
						mTmpBloodOxygenDataArrayIndex++;
					}

				} catch (Exception e) {
				}
			} else if (dataType == TEMP_DATA) {
				try {
					for (int i = 3; i < len; i++) {
						mTmpThermometerDataArrayOfByte[mTmpThermometerDataArrayIndex] = value[i];
						mTmpThermometerDataArrayIndex++;
					}

				} catch (Exception e) {
				}

			} else if (dataType == BLOODPRESS_DATA) {
				try {
					for (int i = 3; i < len; i++) {
						mTmpBloodPressDataArrayOfByte[mTmpBloodPressDataArrayIndex] = value[i];
						mTmpBloodPressDataArrayIndex++;
					}

				} catch (Exception e) {
				}
			} else if (dataType == SPORT_MODE_DATA) {
				try {
					for (int i = 3; i < len; i++) {
						mSportModeDataArrayOfByte[mSportModeDataArrayIndex] = value[i];
						mSportModeDataArrayIndex++;
					}

				} catch (Exception e) {
				}
			}
		}
		Debug.logBle("mPackageSn = " + mPackageSn);
		// Header fields: bytes 10-12 are the year offset from 2000, the month and the day; the
		// converters build their date strings from these.
		if (mPackageSn == 1) {
			mAllDataOk = false;
			mStepDataYear = value[10] & 0xFF;
			mStepDataMonth = value[11] & 0xFF;
			mStepDataDate = value[12] & 0xFF;
			onedayrecodcount = value[14] & 0xFF;
			isNeedHandlerWear = false;
			if (value.length >= 16) {
				if (value[15] == 0x01) {
					isNeedHandlerWear = true;
				}
			}

			oneLongpackDataLength = (int) (((value[3] << 8) & 0xFF00) | (value[4] & 0xFF));
			// Packet count rounds up: a 72-byte payload gives 72 / 17 = 4 with remainder 4, so 5
			// packets.
			oneLongpackSmallPackCount = oneLongpackDataLength / 17;
			if (oneLongpackDataLength % 17 != 0) {
				oneLongpackSmallPackCount++;
			}
			Debug.logBleByTag("SmallDataPackCount", ":::::::::::"
					+ oneLongpackSmallPackCount);
			// Clears the receive bits for sequence positions beyond the announced packets, the
			// same bits that received packets clear; with 5 packets, bits 6 to 119 are cleared.
			for (int j = oneLongpackSmallPackCount + 1; j < 120; j++) {
				mReceiveStaus[j / 8] &= ~(1 << (j % 8));
			}
			// A sport-mode header also holds start hour and minute in bytes 15-16, end in bytes
			// 17-18 and the type in byte 19; a start of 8:30 gives 8 * 60 + 30 = 510 minutes.
			// converSportModeData later fills the bean created here.
			if (dataType == SPORT_MODE_DATA) {
				int startTime = (value[15] & 0XFF) * 60 + (value[16] & 0XFF);
				int endTime = (value[17] & 0XFF) * 60 + (value[18] & 0XFF);
				int type = value[19] & 0XFF;
				// The date int is the four-digit year followed by two-digit month and day, parsed
				// as one decimal number.
				String dateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
						+ intToString(mStepDataDate);
				int tempDateTimeInt = Integer.parseInt(dateTime);
				sportModeBean = new SportModeBean(tempDateTimeInt, startTime,
						endTime, 0, type, 0);
				Debug.logBle("startTime = " + startTime + "endTime = "
						+ endTime + "flag = " + type);
			}
		} else if (mPackageSn == 0xFF) {
			Debug.logBle("allday over!");
			// The converter runs only when checkReceiveDataIsRight returns true; both done flags
			// are set either way, so an incomplete final day is skipped rather than retried here.
			boolean isdataRight = checkReceiveDataIsRight();
			Debug.logBle("isdataRight" + isdataRight);
			if (isdataRight) {
				if (dataType == SPORT_DATA) {
					// After each conversion the buffer is replaced and its index reset so the next
					// day's payload starts at offset 0.
					convertSaveSportData();
					mTmpSportDataArrayOfByteIndex = 0;
					mTmpSportDataArrayOfByte = new byte[(2 * 1440)
							/ mStepTimeInterval];
					Debug.logBle("同步计步数据完成！");
				} else if (dataType == SLEEP_DATA) {
					converSleepData();
					mTmpSleepDataArrayOfByte = new byte[192];
					mTmpSleepDataArrayOfByteIndex = 0;
					Debug.logBle("同步睡眠数据完成！");
				} else if (dataType == HEARATE_DATA) {
					converHearateData();
					mTmpHeartRateDataArrayOfByte = new byte[72];
					mTmpHeartRateDataArrayIndex = 0;
					Debug.logBle("同步心率数据完成！");
				} else if (dataType == Oxygen_DATA) {
					converBloodOxygenData();
					mTmpBloodOxygenDataArrayOfByte = new byte[72];
					mTmpBloodOxygenDataArrayIndex = 0;
					Debug.logBle("同步血氧数据完成！");
				} else if (dataType == TEMP_DATA) {
					converThermometerData();
					mTmpThermometerDataArrayOfByte = new byte[192];
					mTmpThermometerDataArrayIndex = 0;
					Debug.logBle("同步温度数据完成！");
				} else if (dataType == BLOODPRESS_DATA) {
					converBloodPressData();
					mTmpBloodPressDataArrayOfByte = new byte[48];
					mTmpBloodPressDataArrayIndex = 0;
					Debug.logBle("同步血压数据完成！");
				} else if (dataType == SPORT_MODE_DATA) {
					converSportModeData();
					mSportModeDataArrayOfByte = new byte[144 * 4];
					mSportModeDataArrayIndex = 0;
					Debug.logBle("同步运动模式数据完成！");
				}
			}

			mOneDayDataOk = true;
			mAllDataOk = true;
		} else if (mPackageSn == 0xFE) {
			String allDateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
					+ intToString(mStepDataDate);
			// The logged record count assumes 2 bytes per step slot.
			Debug.logBle(allDateTime + " oneday over! recordNum:"
					+ mTmpSportDataArrayOfByteIndex / 2);

			boolean isdataRight = checkReceiveDataIsRight();

			if (isdataRight) {
				if (dataType == SPORT_DATA) {
					convertSaveSportData();
					mTmpSportDataArrayOfByteIndex = 0;
					mTmpSportDataArrayOfByte = new byte[(2 * 1440)
							/ mStepTimeInterval];
				} else if (dataType == SLEEP_DATA) {
					converSleepData();
					mTmpSleepDataArrayOfByte = new byte[192];
					mTmpSleepDataArrayOfByteIndex = 0;
				} else if (dataType == HEARATE_DATA) {
					converHearateData();
					mTmpHeartRateDataArrayOfByte = new byte[72];
					mTmpHeartRateDataArrayIndex = 0;
				} else if (dataType == Oxygen_DATA) {
					converBloodOxygenData();
					mTmpBloodOxygenDataArrayOfByte = new byte[72];
					mTmpBloodOxygenDataArrayIndex = 0;
				} else if (dataType == TEMP_DATA) {
					converThermometerData();
					mTmpThermometerDataArrayOfByte = new byte[192];
					mTmpThermometerDataArrayIndex = 0;
				} else if (dataType == BLOODPRESS_DATA) {
					converBloodPressData();
					mTmpBloodPressDataArrayOfByte = new byte[192];
					mTmpBloodPressDataArrayIndex = 0;
				} else if (dataType == SPORT_MODE_DATA) {
					converSportModeData();
					mSportModeDataArrayOfByte = new byte[144 * 3];
					mSportModeDataArrayIndex = 0;
				}
			}
			mOneDayDataOk = true;
		}
		return 0;
	}

	/**
	 * Decodes 4-byte records of a big-endian minute and a big-endian temperature value, e.g. 0x01
	 * 0xE0 0x01 0x70 gives minute 480 and value 368. Every row becomes a bean with no range
	 * filter, including rows the payload left at zero.
	 */
	public void converThermometerData() {
		int[][] data = new int[onedayrecodcount][3];
		int i, j = 0;
		// The loop runs over the announced payload length, so length / 4 rows must fit in the
		// onedayrecodcount rows allocated above.
		for (i = 0; i < this.oneLongpackDataLength; i += 4) {
			data[j][0] = (int) (((mTmpThermometerDataArrayOfByte[i] << 8) & 0xFF00) | (mTmpThermometerDataArrayOfByte[i + 1] & 0xFF));
			data[j][1] = (int) (((mTmpThermometerDataArrayOfByte[i + 2] << 8) & 0xFF00) | (mTmpThermometerDataArrayOfByte[i + 3] & 0xFF));

			j++;
		}
		String dateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
				+ intToString(mStepDataDate);

		int tempDateTimeInt = Integer.parseInt(dateTime);
		for (i = 0; i < data.length; i++) {
			int tempMinute = data[i][0];
			int tempTem = data[i][1];
			Debug.logBleByTag("converThermometerData", "minute=" + tempMinute
					+ "temp=" + tempTem);
			ThermometerBean tempThermometerBean = new ThermometerBean(tempTem,
					tempMinute, tempDateTimeInt, temType);
			syncThermometerDataResult.add(tempThermometerBean);
		}

	}

	/**
	 * Decodes 4-byte records of a big-endian minute, a high pressure byte and a low pressure byte.
	 */
	public void converBloodPressData() {

		int[][] data = new int[onedayrecodcount][3];
		int i, j = 0;
		Debug.logBleByTag("converBloodPressData :",
				Helper.bytesToHexString(mTmpBloodPressDataArrayOfByte));
		for (i = 0; i < this.oneLongpackDataLength; i += 4) {
			data[j][0] = (int) (((mTmpBloodPressDataArrayOfByte[i] << 8) & 0xFF00) | (mTmpBloodPressDataArrayOfByte[i + 1] & 0xFF));
			data[j][1] = (mTmpBloodPressDataArrayOfByte[i + 2] & 0xFF);
			data[j][2] = (mTmpBloodPressDataArrayOfByte[i + 3] & 0xFF);

			j++;
		}
		String dateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
				+ intToString(mStepDataDate);
		int tempDateTimeInt = Integer.parseInt(dateTime);
		for (i = 0; i < data.length; i++) {
			int tempMinute = data[i][0];
			int tempHighPress = data[i][1];
			int tempLowPress = data[i][2];
			Debug.logBleByTag("minute :", "" + tempMinute + "lowPress:"
					+ tempLowPress + "hightPress=" + tempHighPress);
			// Only rows with high above 50 and low above 20 become beans, which also skips rows
			// left at zero.
			if (tempHighPress > 50 && tempLowPress > 20) {
				BloodPressBean tempfootBallBean = new BloodPressBean(
						tempDateTimeInt, tempMinute, tempLowPress, tempHighPress);
				syncBloodPressDataResult.add(tempfootBallBean);
			}
		}

	}

	/**
	 * Decodes 3-byte records of a big-endian minute and an oxygen byte; only values strictly
	 * between 10 and 100 are kept.
	 */
	public void converBloodOxygenData() {

		int[][] data = new int[onedayrecodcount][2];
		int i, j = 0;
		for (i = 0; i < this.oneLongpackDataLength; i += 3) {
			data[j][0] = (int) (((mTmpBloodOxygenDataArrayOfByte[i] << 8) & 0xFF00) | (mTmpBloodOxygenDataArrayOfByte[i + 1] & 0xFF));
			data[j][1] = (mTmpBloodOxygenDataArrayOfByte[i + 2] & 0xFF);
			j++;
		}
		String dateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
				+ intToString(mStepDataDate);
		int tempDateTimeInt = Integer.parseInt(dateTime);
		for (i = 0; i < data.length; i++) {
			int tempMinute = data[i][0];
			int tempOxygen = data[i][1];
			if (tempOxygen > 10 && tempOxygen < 100) {
				BloodOxygenBean tempfootBallBean = new BloodOxygenBean(
						tempOxygen, tempMinute, tempDateTimeInt);
				syncBloodOxygenDataResult.add(tempfootBallBean);
			}

		}

	}

	/**
	 * Raw charge payload, sized from the length field of the frame that opens the transfer; it is
	 * never decoded here.
	 */
	public byte[] mTmpChargeDataArrayOfByte;
	private int mTmpChargeDataArrarIndex;

	/**
	 * Same framing as parseSportData but for command 0x19 and a single raw buffer: returns null
	 * when the announced length is 0, -1000 on a rejected frame, otherwise 0. Synchronized for the
	 * same shared state.
	 */
	public synchronized Object parseChargeData(byte[] value) {
		int len = value.length;
		if ((len >= 10) && value[0] == 0x5A && value[1] == 0x19) {
			totalPackDataNum = 1;
			byte[] packLenByte = new byte[4];
			packLenByte[0] = value[4];
			packLenByte[1] = value[5];
			packLenByte[2] = value[6];
			packLenByte[3] = value[7];
			// Bytes 4-7 are combined by NumberToByteArray.bytesToInt; a value outside 0 to 0xFFFF
			// is rejected before the buffer is allocated from it.
			int packLen = NumberToByteArray.bytesToInt(packLenByte);
			// 长包数据长度为16位，超出范围的长度视为错误
			if (packLen < 0 || packLen > 0xFFFF) {
				Debug.logBle("parseChargeData invalid packLen:" + packLen);
				isDeviceResponseError = true;
				return -1000;
			}
			mTmpChargeDataArrayOfByte = new byte[packLen];
			mTmpChargeDataArrarIndex = 0;
			if (packLen == 0) {
				mOneDayDataOk = true;
				mAllDataOk = true;
				return null;
			}
		}
		if (len >= 3 && value[1] != 0x05 && value[2] == 0x0E) {
			isDeviceResponseError = true;
			return -1000;
		}
		if (len < 3) {
			isDeviceResponseError = true;
			return 0;
		}
		if ((value[0] != 0x5A) && (value[0] != 0x5B)) {
			Debug.logBle("value[0]###PACKAGE_HEAD_CMD_ERROR:");
			isDeviceResponseError = true;
			return -1000;
		}
		mPackageSn = value[2] & 0xFF;
		if (mPackageSn == 0) {
			return 0;
		}
		if (mPackageSn == 1) {
			if (len > 6) {
				mLengthPackageSnArray[0] = value[5];
				mLengthPackageSnArray[1] = value[6];
			}
		}

		if (value[0] == 0x5A && value[1] == 0x05 && mPackageSn > 0) {
			try {
				mReceiveStaus[(mPackageSn - 1) / 8] &= ~(1 << ((mPackageSn - 1) % 8));
			} catch (Exception e) {
				mReceiveStaus[(oneLongpackSmallPackCount) / 8] &= ~(1 << ((oneLongpackSmallPackCount) % 8));
			}
		}
		if (mPackageSn > 1) {
			// Placement by sequence as for step data: sequence 3 starts at 17, and any sequence
			// above 120 goes to the last packet's slot.
			mTmpChargeDataArrarIndex = (mPackageSn - 2) * 17;
			if (mPackageSn > 120) {
				// 序号超过120的包写入最后一个小包的位置
				mTmpChargeDataArrarIndex = (oneLongpackSmallPackCount + 1 - 2) * 17;
			}
			try {

				for (int i = 3; i < len; i++) {
					mTmpChargeDataArrayOfByte[mTmpChargeDataArrarIndex] = value[i];
					mTmpChargeDataArrarIndex++;
					// Logs the whole buffer after every byte copied, so a long frame produces one
					// log line per byte.
					Debug.logBleByTag("mTmpChargeDataArrayOfByte=",
							Helper.bytesToHexString(mTmpChargeDataArrayOfByte));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// The header recomputes the packet count and clears unused receive bits as in
		// parseSportData; the 0xFF and 0xFE markers only set the done flags.
		if (mPackageSn == 1) {
			mAllDataOk = false;
			oneLongpackDataLength = (int) (((value[3] << 8) & 0xFF00) | (value[4] & 0xFF));
			oneLongpackSmallPackCount = oneLongpackDataLength / 17;
			if (oneLongpackDataLength % 17 != 0) {
				oneLongpackSmallPackCount++;
			}
			for (int j = oneLongpackSmallPackCount + 1; j < 120; j++) {
				mReceiveStaus[j / 8] &= ~(1 << (j % 8));
			}

		} else if (mPackageSn == 0xFF) {
			mOneDayDataOk = true;
			mAllDataOk = true;
		} else if (mPackageSn == 0xFE) {
			mOneDayDataOk = true;
		}

		return 0;
	}

	/**
	 * Decodes 3-byte records of a big-endian minute and a rate byte; only rates strictly between
	 * 40 and 200 are kept.
	 */
	public void converHearateData() {
		int[][] data = new int[onedayrecodcount][2];
		int i, j = 0;
		for (i = 0; i < this.oneLongpackDataLength; i += 3) {
			data[j][0] = (int) (((mTmpHeartRateDataArrayOfByte[i] << 8) & 0xFF00) | (mTmpHeartRateDataArrayOfByte[i + 1] & 0xFF));
			data[j][1] = (mTmpHeartRateDataArrayOfByte[i + 2] & 0xFF);
			j++;
		}
		String dateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
				+ intToString(mStepDataDate);
		int tempDateTimeInt = Integer.parseInt(dateTime);
		for (i = 0; i < data.length; i++) {
			int tempMinute = data[i][0];
			int tempHeartRate = data[i][1];
			if (tempHeartRate > 40 && tempHeartRate < 200) {
				HeartRateBean tempfootBallBean = new HeartRateBean(
						tempHeartRate, tempMinute, tempDateTimeInt);
				syncHeartRateDataResult.add(tempfootBallBean);
			}
		}

	}

	/**
	 * Decodes 4-byte records of a big-endian step count, a heart-rate byte and a calorie byte, and
	 * needs sportModeBean from the sport-mode header. Row i is dated start + 10 * i minutes, so
	 * row 2 after a 510 start is minute 530.
	 */
	public void converSportModeData() {
		int[][] data = new int[onedayrecodcount][3];
		int i, j = 0;
		Debug.logBleByTag("converSportModeData :",
				Helper.bytesToHexString(mSportModeDataArrayOfByte));
		for (i = 0; i < this.oneLongpackDataLength - 1; i += 4) {
			data[j][0] = (int) (((mSportModeDataArrayOfByte[i] << 8) & 0xFF00) | (mSportModeDataArrayOfByte[i + 1] & 0xFF));
			data[j][1] = (mSportModeDataArrayOfByte[i + 2] & 0xFF);
			data[j][2] = (mSportModeDataArrayOfByte[i + 3] & 0xFF);
			j++;
		}
		String dateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
				+ intToString(mStepDataDate);
		int tempDateTimeInt = Integer.parseInt(dateTime);
		int heartRateSum = 0, heartRateCount = 0;
		for (i = 0; i < data.length; i++) {
			int tempStep = data[i][0];
			int tempHeartRate = data[i][1];
			int tempCalorie = data[i][2];
			int temMunite = sportModeBean.getStartTime() + i * 10;// 十分钟一次数据
			// Running integer average over nonzero readings only: 80, 0, 90 give 80 / 1 = 80 and
			// then 170 / 2 = 85.
			if (tempHeartRate > 0) { // 0 is no reading
				heartRateSum += tempHeartRate;
				sportModeBean.setAverageHeartRate(heartRateSum / ++heartRateCount);
			}
			Debug.logBleByTag("step :", "" + tempStep + "heartRate:"
					+ tempHeartRate + "munite = " + temMunite);
			// Totals accumulate on the bean, and every row adds a heart-rate and a step bean even
			// when its reading is 0; the finished bean is appended to the results once.
			sportModeBean.setTotalStep(sportModeBean.getTotalStep() + tempStep);
			sportModeBean.setHrCalorie(sportModeBean.getHrCalorie()
					+ tempCalorie);
			HeartRateBean tempHeartRateBean = new HeartRateBean(tempHeartRate,
					temMunite, tempDateTimeInt);
			sportModeBean.addHeartRateBean(tempHeartRateBean);

			SportModeStepBean sportModeStepBean = new SportModeStepBean(
					tempStep, temMunite, tempDateTimeInt, tempCalorie);
			sportModeBean.addStepBean(sportModeStepBean);
		}
		syncSportModeDataResult.add(sportModeBean);

	}

	/**
	 * Created by each sport-mode header packet and completed by converSportModeData; it is null
	 * until such a header has been parsed.
	 */
	private SportModeBean sportModeBean;

	/**
	 * Decodes a fixed 48 rows of 4 bytes: a big-endian start time, a duration byte and a state
	 * byte.
	 */
	public void converSleepData() {
		int[][] data = new int[48][3];
		int i, j = 0;
		for (i = 0; i < this.oneLongpackDataLength; i += 4) {
			data[j][0] = (int) (((mTmpSleepDataArrayOfByte[i] << 8) & 0xFF00) | (mTmpSleepDataArrayOfByte[i + 1] & 0xFF));
			data[j][1] = (mTmpSleepDataArrayOfByte[i + 2] & 0xFF);
			data[j][2] = (mTmpSleepDataArrayOfByte[i + 3] & 0xFF);

			j++;
		}

		String deviceId = Keeper.getDeviceId(mContext);
		String dateTime = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
				+ intToString(mStepDataDate);

		int tempLightSleepDuration = 0;
		int tempLightSleepState = -10;
		for (i = 0; i < data.length; i++) {
			int tempStartTime = data[i][0];
			int tempSleepDuration = data[i][1];
			int tempSleepState = data[i][2];

			// Rows with a zero start time or zero duration are summed into one record with start
			// time 0 and the state of the first such row; unfilled rows add nothing to the sum.
			if (tempSleepDuration == 0 || tempStartTime == 0) {
				tempLightSleepDuration += tempSleepDuration;
				if (tempLightSleepState == -10) {
					tempLightSleepState = tempSleepState;
				}

			} else {
				DeviceSleepData deviceSleepData = new DeviceSleepData();
				deviceSleepData.dateTime = dateTime;
				deviceSleepData.deviceId = deviceId;
				deviceSleepData.sleepDuration = tempSleepDuration;
				deviceSleepData.sleepState = tempSleepState;
				deviceSleepData.startTime = tempStartTime;
				syncSleepDataResult.add(deviceSleepData);
			}
		}

		// The merged record is only emitted when the summed duration is nonzero.
		if (tempLightSleepDuration != 0) {
			DeviceSleepData deviceSleepData = new DeviceSleepData();
			deviceSleepData.dateTime = dateTime;
			deviceSleepData.deviceId = deviceId;
			deviceSleepData.sleepDuration = tempLightSleepDuration;
			deviceSleepData.sleepState = tempLightSleepState;
			deviceSleepData.startTime = 0;
			syncSleepDataResult.add(deviceSleepData);
		}

	}

	public void convertSaveSportData() {
		// One row per step slot; at 30-minute slots there are 48 rows.
		int[][] data = new int[1440 / mStepTimeInterval][1];
		int i, j = 0;
		StringBuilder sb = new StringBuilder();
		for (i = 0; i < this.oneLongpackDataLength; i++) {
			// Each iteration reads a big-endian word and advances i twice, via ++i here and i++ in
			// the loop, so i steps by 2 through the payload.
			int tempdata = (int) (((mTmpSportDataArrayOfByte[i] << 8) & 0xFF00) | (mTmpSportDataArrayOfByte[++i] & 0xFF));
			sb.append(Integer.toHexString(tempdata));
			if (j < data.length) {
				data[j][0] = tempdata;
			}

			if (j % 17 == 0) {
				System.out.println("");
			}
			j++;
		}

		// Fills the slot-to-clock tables so that slot i can be given its time of day below.
		getHourMinute(1440 / mStepTimeInterval);
		String deviceId = Keeper.getDeviceId(mContext);
		// A year byte of 0 means no header date, and then no step records are added.
		if (mStepDataYear == 0)
			return;

		// Each slot's time is the date digits followed by two-digit hour and minute and "00". With
		// the wear flag every slot is kept; otherwise only positive steps are kept, and 0xFFFF in
		// that case becomes 0.
		for (i = 0; i < onedayrecodcount; i++) {
			String time = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
					+ intToString(mStepDataDate)
					+ intToString(mRecordDataHour[i])
					+ intToString(mRecordDataMinute[i]) + "00";
			int sportStep = data[i][0];
			if (isNeedHandlerWear) {
				DeviceSportData deviceSportData = new DeviceSportData();
				deviceSportData.deviceId = deviceId;
				deviceSportData.sportStep = sportStep;
				deviceSportData.sportTime = time;
				deviceSportData.sportType = "1";
				syncSportDataResult.add(deviceSportData);
			} else {
				if (sportStep > 0) {
					if (sportStep == 0xFFFF) {
						sportStep = 0;
					}
					DeviceSportData deviceSportData = new DeviceSportData();
					deviceSportData.deviceId = deviceId;
					deviceSportData.sportStep = sportStep;
					deviceSportData.sportTime = time;
					deviceSportData.sportType = "1";
					syncSportDataResult.add(deviceSportData);
				}
			}
		}
		// 连续3条及以上的65535记录视为未佩戴，步数清零；更短的记录视为佩戴
		if (isNeedHandlerWear) {
			// Runs are scanned in list order: steps 65535, 65535, 65535, 12 give start 0 and end
			// 3, a length of 3, so all three are zeroed with isWear false. Steps 65535, 65535, 7
			// give a length of 2, so both are zeroed with isWear true. A run reaching the last
			// entry ends at the list size.
			int start = -1;
			int end = -1;
			for (int j2 = 0; j2 < syncSportDataResult.size(); j2++) {

				int sportStep = syncSportDataResult.get(j2).sportStep;
				if (sportStep == 65535) {
					if (start == -1) {
						start = j2;
					}
				}
				if (sportStep != 65535) {
					if (start > -1) {
						end = j2;
					}
				}
				if (start != -1) {
					if (j2 == syncSportDataResult.size() - 1 && end == -1) {
						end = syncSportDataResult.size();
					}
				}
				if (start != -1 && end != -1) {
					if (end - start >= 3) {
						for (int k = start; k < end; k++) {
							syncSportDataResult.get(k).sportStep = 0;
							syncSportDataResult.get(k).isWear = false;
						}
					} else {
						for (int k = start; k < end; k++) {
							if (syncSportDataResult.get(k).sportStep == 65535) {
								syncSportDataResult.get(k).sportStep = 0;
							}
							syncSportDataResult.get(k).isWear = true;
						}
					}
					start = -1;
					end = -1;
				}
			}
			// Any 65535 still present after the run pass is set to 0 and marked worn.
			for (int k = 0; k < syncSportDataResult.size(); k++) {
				if (syncSportDataResult.get(k).sportStep == 65535) {
					syncSportDataResult.get(k).sportStep = 0;
					syncSportDataResult.get(k).isWear = true;
				}
			}
		}

		String mDataDate = String.valueOf(2000 + mStepDataYear) + intToString(mStepDataMonth)
				+ intToString(mStepDataDate);

	}

	/**
	 * Maps slot i to i * interval minutes: with a 30-minute interval slot 3 is minute 90, stored
	 * as hour 1, minute 30. Both tables must hold at least length entries, which the sport header
	 * allocates.
	 */
	public void getHourMinute(int length) {
		int minute = 0;

		for (int i = 0; i < length; i++) {
			int hour = minute / 60;
			int minuteOfHour = minute % 60;

			mRecordDataHour[i] = hour;
			mRecordDataMinute[i] = minuteOfHour;
			minute += mStepTimeInterval;
		}
	}

	@Override
	public int parseSyncParamsResponse(byte[] value) {
		Debug.logBle("ParseSyncParameterRespond:" + value[0] + " " + value[1]
				+ " " + value[2]);
		if (value[0] != 0x5B || value[1] != 0x01) {
			return -1000;
		}
		mPackageSn = value[2] & 0xFF;
		// Shorter frames are padded with zeros to 20 bytes so the fixed offsets below read 0
		// instead of failing.
		if (value.length < 20) {
			byte[] temp = new byte[20];
			for (int i = 0; i < temp.length; i++) {
				if (i < value.length) {
					temp[i] = value[i];
				} else {
					temp[i] = 0;
				}
			}
			value = temp;
		}
		// Only sequence 0 carries device info: bytes 3-10 id, 11-12 protocol version, 13-14
		// firmware version and 15-19 the device type as text in the platform default charset.
		if (value[2] == 0) {
			int mFirmWareVersion = (int) (((value[13] << 8) & 0xFF00) | (value[14] & 0xFF));

			byte[] addr = new byte[8];
			String deviceId = "";
			for (int i = 3; i < 11; i++) {
				addr[i - 3] = value[i];
				if (i == 10) {
					deviceId += Integer.toHexString(value[i] & 0xFF);
				} else {
					deviceId += Integer.toHexString(value[i] & 0xFF) + "-";
				}
			}
			// The id from Helper.bytesToDeviceId replaces the hex string built in the loop; when
			// it is empty Keeper gets the stored bound device MAC address instead, while
			// deviceInfo.deviceId keeps the empty string.
			deviceId = Helper.bytesToDeviceId(addr);
			Debug.logBle("SyncParams get deviceid success :deviceId：" + deviceId);
			Debug.logBle("SyncParams get deviceid mFirmWareVersion：" + mFirmWareVersion);
			if (!deviceId.equals("")) {
				Keeper.setDeviceId(mContext, deviceId);
			} else {
				// 取保存的绑定设备MAC地址作为deviceId
				Keeper.setDeviceId(mContext, Keeper.getBindDeviceMacAddress(mContext));
			}
			Keeper.setDeviceRomVersion(mContext,
					String.valueOf(mFirmWareVersion));
			int mProtocolVersion = (int) (((value[11] << 8) & 0xFF00) | (value[12] & 0xFF));
			Keeper.setProtocolVersion(mContext,
					String.valueOf(mProtocolVersion));
			// The update way is derived from the high byte of the protocol version.
			paraseUpdateWay(value[11]);// 将升级方式保存
			byte[] deviceTypeByte = new byte[] { value[15], value[16],
					value[17], value[18], value[19] };
			String  deviceType = new String(deviceTypeByte);
			Keeper.setDeviceType(mContext, deviceType);

			deviceInfo.device_type = deviceType;
			deviceInfo.deviceId = deviceId;
			deviceInfo.firmware_version = mFirmWareVersion;
			deviceInfo.protocol_version = mProtocolVersion;
		}

		return 0;
	}

	@Override
	public int parseSetTimeIntervalRespone(byte[] value) {
		Debug.logBle("ParseSetIntervalRespond:" + value[0] + " " + value[1]
				+ " " + value[2]);
		if (value[0] != 0x5B || value[1] != 0x02) {
			return -1000;
		}
		mPackageSn = value[2] & 0xFF;

		return 0;
	}

	@Override
	public int pareseQueryFirmwareVersionResponse(byte[] value) {
		if (value[0] != 0x5B || value[1] != 0x10) {
			return -1000;
		}
		mPackageSn = value[2];
		if (value[2] == 0) {
			// 长度大于19的包含deviceId信息
			String deviceId = "";
			// Long layout: bytes 3-4 firmware, 5-12 id, 13-14 protocol version and 15-19 device
			// type.
			if (value.length > 19) {
				int mFirmWareVersion = (int) (((value[3] << 8) & 0xFF00) | (value[4] & 0xFF));
				byte[] addr = new byte[8];
				for (int i = 5; i < 13; i++) {
					addr[i - 5] = value[i];
				}
				deviceId = Helper.bytesToDeviceId(addr);
				Debug.logBle("get deviceid success :deviceId：" + deviceId);
				Debug.logBle("get deviceid mFirmWareVersion："
						+ mFirmWareVersion);
				if (!deviceId.equals("")) {
					Keeper.setDeviceId(mContext, deviceId);
				} else {
					// 取保存的绑定设备MAC地址作为deviceId
					Keeper.setDeviceId(mContext, Keeper.getBindDeviceMacAddress(mContext));
				}
				Keeper.setDeviceRomVersion(mContext,
						String.valueOf(mFirmWareVersion));
				byte[] deviceTypeByte = new byte[] { value[15], value[16],
						value[17], value[18], value[19] };
				String deviceType = new String(deviceTypeByte);
				Keeper.setDeviceType(mContext, deviceType);
				deviceInfo.device_type = deviceType;

				int mProtocolVersion = (int) (((value[13] << 8) & 0xFF00) | (value[14] & 0xFF));
				deviceInfo.deviceId = deviceId;
				deviceInfo.firmware_version = mFirmWareVersion;
				deviceInfo.protocol_version = mProtocolVersion;
				Keeper.setProtocolVersion(mContext,
						String.valueOf(mProtocolVersion));
				paraseUpdateWay(value[13]);// 将升级方式保存
			} else {
				// Short layout: firmware in bytes 3-4 and, when at least 11 bytes are present, an
				// id of bytes 5-10 as unpadded hex joined by '-', so byte 0x0A becomes "a".
				// Protocol version is stored as 0 and the device type stored is whatever
				// deviceInfo already holds.
				int mFirmWareVersion = (int) (((value[3] << 8) & 0xFF00) | (value[4] & 0xFF));
				if (value.length >= 11) {
					for (int i = 5; i < 11; i++) {
						if (i == 10) {
							deviceId += Integer.toHexString(value[i] & 0xFF);
						} else {
							deviceId += Integer.toHexString(value[i] & 0xFF)
									+ "-";
						}
					}
				}
				Debug.logBle("get deviceid success :deviceId：" + deviceId);
				Debug.logBle("get deviceid mFirmWareVersion："
						+ mFirmWareVersion);
				if (!deviceId.equals("")) {
					Keeper.setDeviceId(mContext, deviceId);
				} else {
					// 取保存的绑定设备MAC地址作为deviceId
					Keeper.setDeviceId(mContext, Keeper.getBindDeviceMacAddress(mContext));
				}
				deviceInfo.deviceId = deviceId;
				deviceInfo.firmware_version = mFirmWareVersion;
				deviceInfo.protocol_version = 0;
				Keeper.setDeviceRomVersion(mContext,
						String.valueOf(mFirmWareVersion));
				Keeper.setProtocolVersion(mContext,
						String.valueOf(deviceInfo.protocol_version));

				Keeper.setDeviceType(mContext, deviceInfo.device_type);
			}
		}
		return 0;
	}

	/**
	 * Pads to at least two digits: 5 becomes "05" and 123 stays "123".
	 */
	public String intToString(int data) {
		return String.format("%02d", data);
	}

	@Override
	public int parseUpdateResponseData(byte[] value) {
		switch (pareseCmdResponseType) {
		case 80001:
			return parseStartUpgradeResponse(value);
		case 80002:
			return parseUpgradeSendPackageResponse(value);
		case 80003:
			return parseUpgradeNextPackageResponse(value);
		default:
			break;
		}
		return 0;
	}

	/**
	 * Accepts 0x5B with command 0x11, stores the upgrade state from byte 3 and resets the sent
	 * package count to 0.
	 */
	public int parseStartUpgradeResponse(byte[] value) {
		Debug.logBle("startRsp:" + Helper.bytesToHexString(value));
		if (value[0] == 0x5B && value[1] == (byte) 0x11) {
			mPackageSn = value[2];
			mUpgradeState = value[3] & 0xFF;
			mSendPackageNum = 0;

		} else {
			return -1000;
		}
		return 0;
	}

	public int parseUpgradeSendPackageResponse(byte[] value) {
		Debug.logBle("sendPackageRsp:" + Helper.bytesToHexString(value));
		// The retransfer flag is cleared before validation, so even a rejected frame clears it.
		mReTransferDataFlag = false;
		if (value[0] == 0x5B && value[1] == 0x05) {
			mPackageSn = value[2];
			// Bytes 3-4 are the big-endian package number; a frame shorter than 20 bytes stores it
			// and then returns -100 without touching the bitmap.
			mSendPackageNum = (int) (((value[3] << 8) & 0xFF00) | (value[4] & 0xFF));
			Debug.logBle("--package num: " + mSendPackageNum);
			if (value.length < 20) {
				return -100;
			}
			// Bytes 5-19 overwrite the first 15 bytes of mReceiveStaus, the same bitmap the sync
			// parsers clear bit by bit.
			for (int i = 0; i < 15; i++) {
				mReceiveStaus[i] = value[5 + i];
			}

			convertRetransDataPackageNum();

		} else {
			return -1000;
		}
		return 0;
	}

	public int parseUpgradeNextPackageResponse(byte[] value) {
		Debug.logBle("nextPackageResponse:" + Helper.bytesToHexString(value));
		if (value[0] == 0x5A && value[1] == 0x06) {
			mPackageSn = value[2];
			mSendPackageNum = (int) (((value[3] << 8) & 0xFF00) | (value[4] & 0xFF));
			// Package number 0 or 0xFFFF marks the upgrade as fully received; any other value asks
			// for the next package.
			if (mSendPackageNum == 0) {
				mAllPackageReceivOver = true;
				return 0;
			} else {
				if (value[3] == (byte) 0xFF && value[4] == (byte) 0xFF) {
					Debug.logBle("---:mAllPackageReceivOver = true");
					mAllPackageReceivOver = true;
				} else {
					Debug.logBle("---:mNextPackageRequest = true");
					mNextPackageRequest = true;
				}
			}

		} else {
			return -1000;
		}
		return 0;
	}

	@Override
	public byte[] createCmdArrayOfByte(Object... parameters) {

		int cmdType = (Byte) (parameters[0]);
		byte[] contentByte = null;

		// Commands 91 and 2 never take a byte[] payload, so their second parameter is not cast to
		// one.
		if (cmdType != 91 && cmdType != 2
				&& parameters.length > 1) {

			contentByte = (byte[]) parameters[1];
		}
		// Default frame: 20 bytes, header 90 (0x5A), byte 2 zero and byte 1 the command.
		byte[] sendDataArray = new byte[20];
		sendDataArray[0] = 90;
		sendDataArray[2] = 0;
		switch (cmdType) {
		case 0x01:
			sendDataArray[1] = 0x01;
			break;
		case 0x02:
			// The interval frame is only 4 bytes and the interval is cut to one byte, so 300 is
			// sent as 300 - 256 = 44.
			sendDataArray = new byte[] { 0x5A, 0x02, 0x00,
					(byte) ((Integer) parameters[1]).intValue() };
			break;
		case 0x03:
			sendDataArray[1] = 0x03;
			break;
		case 0x07:
			sendDataArray[1] = 0x07;
			break;
		case 0x10:
			// This frame is only 3 bytes long, so the payload loop below copies nothing into it.
			sendDataArray = new byte[] { 0x5A, 0x10, 0X00 };
			break;
		case 0x11:
			sendDataArray[1] = 0x11;
			break;
		case 0x1B:
			sendDataArray[1] = 0x1B;
			break;
		case 0x1C:
		case 0x1D:
			sendDataArray[1] = (byte) cmdType;
			break;
		case 0x20:
			sendDataArray[1] = 0x20;
			break;
		case 0x21:
			sendDataArray[1] = 0x21;
			break;
		// Unlisted commands keep byte 1 at 0.
		default:
			break;
		}
		if (contentByte != null && contentByte.length > 0) {// 将每条指令对应的value组装进data中

			// Payload goes into bytes 3-19, so at most 17 bytes are copied and the rest are
			// ignored.
			for (int i = 3; i < sendDataArray.length; i++) {

				if (i - 3 < contentByte.length) {
					sendDataArray[i] = contentByte[i - 3];
				} else {
					break;
				}
			}
		}

		return sendDataArray;
	}

	/**
	 * 创建提醒设置指令
	 * 
	 * @param remindParam
	 */
	public byte[] createSetRemindCmdArrayOfByte(BaseRemindParam remindParam) {
		byte[] sendDataArray = new byte[20];
		sendDataArray[0] = 90;
		sendDataArray[1] = 20;
		sendDataArray[2] = 0;
		// querysetflag 0 writes the set code and any other value the query code.
		if (remindParam.querysetflag == 0) {
			sendDataArray[3] = CMD_APP_SET_REMIND;
		} else {
			sendDataArray[3] = CMD_APP_QUERY_REMIND;
		}
		byte[] temp = remindParam.toByteArrayParam();
		// The parameter bytes start at index 4, so toByteArrayParam must return at most 16 bytes
		// or the copy throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < temp.length; i++) {
			sendDataArray[i + 4] = temp[i];
		}
		return sendDataArray;
	}

	/**
	 * 创建查询提醒设置的指令
	 * 
	 * @param remin_type
	 * @param value
	 */
	public byte[] createQueryRemindCmdArrayOfByte(byte remin_type, int value) {
		byte[] sendDataArray = new byte[20];
		sendDataArray[0] = 90;
		sendDataArray[1] = CMD_REMIND;
		sendDataArray[2] = 0;

		sendDataArray[3] = CMD_APP_QUERY_REMIND;

		sendDataArray[4] = remin_type;

		// The value is cut to its low byte, so 260 is sent as 4.
		sendDataArray[5] = (byte) value;
		return sendDataArray;
	}

	/**
	 * 创建提醒信息指令
	 * 
	 * @param cmd_type
	 * @param value
	 * @param length
	 */
	public byte[] createSendShortRemindCmdArrayOfByte(byte cmd_type,
			byte[] value, int length) {
		byte[] sendDataArray = new byte[20];
		sendDataArray[0] = 90;
		sendDataArray[1] = CMD_MSG_REMIND;
		sendDataArray[2] = 0;

		sendDataArray[3] = cmd_type;

		// Byte 4 holds the message length and the text starts at byte 5, leaving room for 15
		// bytes.
		sendDataArray[4] = (byte) value.length;
		// A longer message fills bytes 5-19, the copy then throws, and the length byte is
		// rewritten to 15, so a 20-byte message goes out as its first 15 bytes.
		try {
			for (int i = 0; i < value.length; i++) {
				sendDataArray[5 + i] = value[i];
			}
		} catch (Exception e) {
			Debug.logBle("消息过长只发前面15字节内容");
			sendDataArray[4] = 15;
		}

		return sendDataArray;
	}

	/**
	 * Command 13 with 0x83 in byte 3; up to 16 name bytes fill indexes 4-19, a longer name is cut
	 * to 16 bytes and a shorter one leaves zeros after it.
	 */
	public byte[] createSendNameCmdArray(byte[] name) {
		byte[] sendDataArray = new byte[20];
		sendDataArray[0] = 90;
		sendDataArray[1] = 13;
		sendDataArray[2] = 0;

		sendDataArray[3] = (byte) 0x83;
		for (int i = 0; i < sendDataArray.length - 4; i++) {
			if (i < name.length) {
				sendDataArray[i + 4] = name[i];
			}
		}
		return sendDataArray;
	}

	/**
	 * Maps byte 1 to way 2 and byte 2 to way 1; every other value stores 0 through Keeper.
	 */
	private void paraseUpdateWay(byte updateWay) {
		int way = 0;
		switch (updateWay) {
		case 0x01:
			way = 2;
			break;
		case 0x02:
			way = 1;
			break;

		default:
			break;
		}
		Keeper.setKeyUpdateWay(mContext, way);
	}

}
