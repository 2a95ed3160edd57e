/*
 * Builds the blood oxygen sync request and rebuilds the device's multi-packet reply into
 * BloodOxygenBean records. parseBloodOxygenData is called once per received packet, and byte 2 of
 * each packet holds its serial. Serial 1 resets the byte buffer and reads the record date, the
 * record count and the total data length. Later packets append their payload to the buffer. Serial
 * 0xFE or 0xFF converts the buffer into syncBloodOxygenDataResult and sets the completion flags
 * shared with BraceletNewDevice.
 */
package com.zenbeza.hw.bledevice;

import android.content.Context;

import com.zenbeza.bracelet.bean.BloodOxygenBean;
import com.zenbeza.hw.bleservice.util.DateTimeUtil;
import com.zenbeza.hw.bleservice.util.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BloodOxygenDevice extends BraceletNewDevice{
	public static final  byte CMD_SYNC_BLOOD_OXYGEN = (byte)0x1b;
	
	private int onedayrecodcount;
	public List<BloodOxygenBean> syncBloodOxygenDataResult=new ArrayList<BloodOxygenBean>();
	/**
	 * Three bytes per record; this initial size uses oneDataRecordCount as it is when the object
	 * is built, and the first packet replaces the buffer.
	 */
	public byte[] mTmpBloodOxygenDataArrayOfByte = new byte[oneDataRecordCount*3];
	private int mTmpBloodOxygenDataArrayIndex = 0;
	public BloodOxygenDevice(Context context) {
		super(context);	
	}
	/**
	 * With both dates, the payload is 10 bytes: start year minus 2000, month, day, hour 0 and
	 * minute 0, then the same five for the end date. If either date is null, six zero bytes are
	 * sent instead. The 20-byte command is 0x5a, the command byte, 0x5a, then the payload, and the
	 * unused bytes stay zero.
	 */
	public byte[] createSyncBloodOxygenDataCmd(Date startDate, Date endDate) {
		byte[] dateData;
		if (startDate != null && endDate != null) {
			dateData = new byte[10];
			int[] tDate1 = DateTimeUtil
					.getYearMonthDayArrayByDate(startDate);
			int[] tDate2 = DateTimeUtil
					.getYearMonthDayArrayByDate(endDate);
			int startYear = tDate1[0];
			int startMonth = tDate1[1];
			int startDay = tDate1[2];
			int endYear = tDate2[0];
			int endMonth = tDate2[1];
			int endDay = tDate2[2];

			dateData[0] = (byte) ((startYear - 2000) & 0xff);
			dateData[1] = (byte) (startMonth);
			dateData[2] = (byte) (startDay);
			byte start_hour = 0; // default 0
			dateData[3] = (byte) start_hour;
			byte start_min = 0;
			dateData[4] = (byte) start_min;
			dateData[5] = (byte) ((endYear - 2000) & 0xff);
			dateData[6] = (byte) (endMonth);
			dateData[7] = (byte) (endDay);
			byte end_hour = 0;
			dateData[8] = (byte) end_hour;
			byte end_min = 0;
			dateData[9] = (byte) end_min;
		} else {
			dateData = new byte[6];
			dateData[0] = (byte) (0);
			dateData[1] = (byte) (0);
			dateData[2] = (byte) (0);
			byte hour = 0;
			dateData[3] = (byte) (hour);
			byte min = 0;
			dateData[4] = (byte) (min);
			dateData[5] = (byte) (0);
		}
		byte[] cmd = new byte[20];
		int index = 0;
		cmd[index++] = (byte) 0x5a;
		cmd[index++] = CMD_SYNC_BLOOD_OXYGEN;
		cmd[index++] = (byte) 0x5a;

		for (int i = 0; i < dateData.length; i++) {
			cmd[index++] = (byte) dateData[i];
		}

		return cmd;
	}

	public Object parseBloodOxygenData(byte[] value) {
		int valueLength = value.length;
		if (valueLength >= 5 && (value[0] == (byte) 0x5B)
				&& value[1] == (byte) CMD_SYNC_BLOOD_OXYGEN) {
			// The record total is big-endian in bytes 3 and 4. A total of 0 marks both flags done
			// and returns null.
			int totalPackDataNum = ((value[3] << 8) & 0xFF00)
					| (0xFF & value[4]);
			this.totalPackDataNum = totalPackDataNum;
			Debug.logBle("DringkWaterData totalPackDataNum:"
					+ totalPackDataNum);
			if (totalPackDataNum == 0) {// 蓝牙返回值表明没有数据
				mOneDayDataOk = true;
				mAllDataOk = true;
				return null;
			}
		}
		if (valueLength < 3) {
			isDeviceResponseError = true;
			return 0;

		}
		byte oneDayEnd1 = value[2];
		// 结果为负值：解析数据时数据不正常
		if (oneDayEnd1 == (byte) 14) {
			isDeviceResponseError = true;
			return -1000;

		}
		if (((value[0] != (byte) 0x5a) && (value[0] != (byte) 0x5b))) {
			Debug.logBle("value[0]###PACKAGE_HEAD_CMD_ERROR:");
			isDeviceResponseError = true;
			return -1000;
		}
		// The serial is read unsigned, so 0xFE and 0xFF compare as 254 and 255.
		mPackageSn = (value[2] & 0xFF);
		if (mPackageSn == 0) {
			return 0;
		}
		boolean packSnIsone = mPackageSn == 1;
		// The first packet must be at least 15 bytes, because byte 14 holds the record count.
		if (packSnIsone == true && valueLength <= 14) {
			isDeviceResponseError = true;
			return -1000;
		}
		if (packSnIsone == true) {
			if (valueLength > 6) {
				mLengthPackageSnArray[0] = value[5];
				mLengthPackageSnArray[1] = value[6];
			}

			if (value.length > 14) {
				oneDataRecordCount = (value[14] & 0xFF);
			}
			// 新建一个数组保存所有域的数据(多包数据保存一起)
			mTmpBloodOxygenDataArrayOfByte = new byte[oneDataRecordCount*3];
			mTmpBloodOxygenDataArrayIndex = 0;
		}

		if ((value[0] == (byte) 0x5a) && (value[1] == (byte) 5)
				&& (mPackageSn > 0))
		{
			// 接收数据成功,清除对应的接收标志位
			try {
				// Clears the bitmap bit for this serial: serial 10 gives bit 1 of byte 1.
				mReceiveStaus[(mPackageSn - 1) / 8] &= (~(1 << ((mPackageSn - 1) % 8)));
			} catch (Exception e) {
				int temp = this.oneLongpackSmallPackCount;
				mReceiveStaus[temp / 8] &= (~(1 << (temp % 8)));
			}
		}
		if(mPackageSn > 1){
			try{
				// Packets 0xFE and 0xFF also pass this test, so their bytes from offset 3 are
				// appended before conversion.
				for(int i=3; i<valueLength;++i,++mTmpBloodOxygenDataArrayIndex){
					mTmpBloodOxygenDataArrayOfByte[mTmpBloodOxygenDataArrayIndex] = value[i];
				}
			}catch( Exception  e){
				// 缓存数组已满时丢弃多余的数据
			}
		}
        if (mPackageSn == 1) {	// 开始包
            mAllDataOk = false;
            mStepDataYear = (value[10] & 0xFF);
            mStepDataMonth = (value[11] & 0xFF);
            mStepDataDate = (value[12] & 0xFF);
            onedayrecodcount = (value[14] & 0xFF);
            int highValue = ((value[3] << 8) & 0xFF00);
            int lowValue = (value[4] & 0xFF);
            oneLongpackDataLength = highValue|lowValue;
            // This is the ceiling of length / 17. A length of 50 gives 2 with remainder 16, so 3
            // small packs.
            this.oneLongpackSmallPackCount = (int) (oneLongpackDataLength / 17);
            if (oneLongpackDataLength % 17 != 0) {
                ++this.oneLongpackSmallPackCount;
            }
            // 将接收标志位对应位设置为0;位轮询
            int mTmpPackageSn = oneLongpackSmallPackCount-1;
            // Clears bits from packCount-1 through 119, which covers 15 bitmap bytes.
            for (int localSn = mTmpPackageSn; localSn < 120; localSn++) {
                mReceiveStaus[localSn / 8] &= (~(1 << (localSn % 8)));
            }
        } else if (mPackageSn == 0xFF) { // 结束包
        	Debug.logBle("allday over!");
        	//不判断是否正确，哪怕丢包了，也认为接收完成
        	if(checkReceiveDataIsRight()){
        		converBloodOxygenData();
        		mTmpBloodOxygenDataArrayOfByte = new byte[72];
        		mTmpBloodOxygenDataArrayIndex = 0;
        		Debug.logBle("同步血氧数据完成！");
    		}
            mOneDayDataOk = true;
            mAllDataOk = true;
        } else if(mPackageSn == 0xFE){// 0xFE  254 一天的包
        	//不判断是否正确，哪怕丢包了，也认为接收完成
        	String dateStr = String.valueOf(mStepDataYear+2000)+intToString(mStepDataMonth)+intToString(mStepDataDate);
        	Debug.logBle(dateStr+" oneday over! recordNum:"+(mTmpSportDataArrayOfByteIndex/2));
        	if(checkReceiveDataIsRight()){
            	converBloodOxygenData();
        		mTmpBloodOxygenDataArrayOfByte = new byte[72];
        		mTmpBloodOxygenDataArrayIndex = 0;
        	}
        	
        	mOneDayDataOk = true;
        }
		return 0;
	}

	@Override
	public void converBloodOxygenData() {
		// Each 3-byte record is a big-endian 16-bit value followed by an oxygen byte. For example,
		// 0x01 0x2C 0x62 gives 300 and 98. The loop stops at the data length, at the buffer end or
		// at the record count.
		int[][] oneDayData = new int[onedayrecodcount][2];
		int tmpIndex = 0;
		for(int i=0;i<oneLongpackDataLength && i+2<mTmpBloodOxygenDataArrayOfByte.length && tmpIndex<oneDayData.length;i+=3,++tmpIndex){
			oneDayData[tmpIndex][0] = ((mTmpBloodOxygenDataArrayOfByte[i] << 8)&0xFF00) | (mTmpBloodOxygenDataArrayOfByte[i+1]&0xFF);
			oneDayData[tmpIndex][1] = (mTmpBloodOxygenDataArrayOfByte[i+2]&0xFF);
		}
		// The record date is the year plus 2000, joined with intToString of the month and the day,
		// and parsed as one int.
		int currentDate = Integer.parseInt(String.valueOf(mStepDataYear+2000)+intToString(mStepDataMonth)+intToString(mStepDataDate));
		BloodOxygenBean tmpdata = null;
		
		for(int i=0;i<oneDayData.length;++i){
			int tempdate = oneDayData[i][0];
			int tmpbloodoxygen = oneDayData[i][1];
			// Only oxygen values from 11 to 99 are kept, so rows left at zero are dropped.
			if(tmpbloodoxygen>10&&tmpbloodoxygen<100)
			{
				tmpdata = new BloodOxygenBean(tmpbloodoxygen,tempdate,currentDate);
				syncBloodOxygenDataResult.add(tmpdata);
			}
		}
        
	}

	
}
