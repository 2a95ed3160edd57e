/*
 * Robolectric tests that feed BraceletNewDevice.parseSportData a whole sync exchange built by
 * feed: an opening reply, a header packet, then the day's data cut into 17-byte packets. Each test
 * requires the exchange to complete and then checks what lands in the result list for its sync
 * type.
 */
package com.zenbeza.bracelet;

import static org.junit.Assert.assertEquals;

import com.zenbeza.bracelet.bean.BloodPressBean;
import com.zenbeza.bracelet.bean.DeviceSleepData;
import com.zenbeza.bracelet.bean.DeviceSportData;
import com.zenbeza.bracelet.bean.SportModeBean;
import com.zenbeza.hw.bledevice.BraceletNewDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** BraceletNewDevice turns one day pack of each sync type (as the band sends it) into records. */
@RunWith(RobolectricTestRunner.class)
public class SyncPackParseTest {

	/** first reply 5B cmd 00 00 01, header 5A 05 01 (day 2024-03-05), data packets of 17 bytes, last FF */
	private static BraceletNewDevice feed(int cmd, int[] headerTail, byte[] data) {
		BraceletNewDevice d = new BraceletNewDevice(RuntimeEnvironment.getApplication());
		d.parseSportData(new byte[] { 0x5B, (byte) cmd, 0, 0, 1 });
		byte[] header = new byte[20];
		header[0] = 0x5A;
		header[1] = 0x05;
		header[2] = 0x01;
		// Bytes 3 and 4 carry the data length big-endian, so 240 gives 0x00 and 0xF0.
		header[3] = (byte) (data.length >> 8);
		header[4] = (byte) data.length;
		header[9] = (byte) cmd;
		// Year, month and day are 24, 3 and 5. headerTail fills the header from byte 13 onward.
		header[10] = 24;
		header[11] = 3;
		header[12] = 5;
		for (int i = 0; i < headerTail.length; i++) {
			header[13 + i] = (byte) headerTail[i];
		}
		d.parseSportData(header);
		// Ceiling of length / 17: 96 bytes give 6 packets, the last one holding 11.
		int k = (data.length + 16) / 17;
		for (int i = 0; i < k; i++) {
			int len = Math.min(17, data.length - i * 17);
			byte[] p = new byte[len + 3];
			p[0] = 0x5A;
			p[1] = 0x05;
			// Sequence bytes run 2, 3, and so on, but the final packet is always marked 0xFF
			// instead.
			p[2] = (byte) (i == k - 1 ? 0xFF : i + 2);
			System.arraycopy(data, i * 17, p, 3, len);
			d.parseSportData(p);
		}
		// Every test depends on this: the parser must report the whole exchange as received.
		assertEquals(true, d.mAllDataOk);
		return d;
	}

	private static byte[] records(int... bytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b : bytes) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void steps() {
		byte[] data = new byte[96];// 48 slots of 30 min
		data[1] = 100;
		data[4] = 0x01;
		data[5] = 0x2C;// slot 2 (01:00): 300
		BraceletNewDevice d = feed(0x03, new int[] { 30, 48, 0 }, data);
		// Although 48 slots are sent, only the two non-zero slots become records.
		assertEquals(2, d.syncSportDataResult.size());
		DeviceSportData second = d.syncSportDataResult.get(1);
		assertEquals("20240305010000", second.sportTime);
		assertEquals(300, second.sportStep);
		assertEquals(100, d.syncSportDataResult.get(0).sportStep);
	}

	@Test
	public void sleep() {
		// start 23:00 60 min state 1; start 00:30 45 min state 2
		BraceletNewDevice d = feed(0x07, new int[] { 2 }, records(0x05, 0x64, 60, 1, 0x00, 0x1E, 45, 2));
		assertEquals(2, d.syncSleepDataResult.size());
		DeviceSleepData first = d.syncSleepDataResult.get(0);
		assertEquals("20240305", first.dateTime);
		// 1380 is 23:00 counted in minutes.
		assertEquals(1380, first.startTime);
		assertEquals(60, first.sleepDuration);
		assertEquals(2, d.syncSleepDataResult.get(1).sleepState);
	}

	@Test
	public void heartRateAndSpO2KeepPlausibleValues() {
		// Two records in each test. The assertions expect the 72 at minute 480 to be kept and the
		// 30 dropped, and for SpO2 the 98 kept and the 5 dropped.
		BraceletNewDevice hr = feed(0x20, new int[] { 0, 2 }, records(0x01, 0xE0, 72, 0x01, 0xEA, 30));
		assertEquals(1, hr.syncHeartRateDataResult.size());
		assertEquals(72, hr.syncHeartRateDataResult.get(0).getHeartRate());
		assertEquals(480, hr.syncHeartRateDataResult.get(0).getMinute());
		assertEquals(20240305, hr.syncHeartRateDataResult.get(0).getDate());

		BraceletNewDevice spo2 = feed(0x1B, new int[] { 0, 2 }, records(0x02, 0x58, 98, 0x02, 0x62, 5));
		assertEquals(1, spo2.syncBloodOxygenDataResult.size());
		assertEquals(98, spo2.syncBloodOxygenDataResult.get(0).getBloodOxygen());
	}

	@Test
	public void temperature() {
		// Four bytes per record, both values as big-endian pairs: 0x016D is 365 and 0x02C6 is 710.
		BraceletNewDevice d = feed(0x1C, new int[] { 0, 2, 0 }, records(0x02, 0xBC, 0x01, 0x6D, 0x02, 0xC6, 0x01, 0x74));
		assertEquals(2, d.syncThermometerDataResult.size());
		assertEquals(365, d.syncThermometerDataResult.get(0).getTemp());
		assertEquals(710, d.syncThermometerDataResult.get(1).getMinute());
	}

	@Test
	public void bloodPressureDayWithSixtyRecords() {
		byte[] data = new byte[60 * 4]; // packets 2 to 15: packet 14 (0x0E) is data too
		for (int i = 0; i < 60; i++) {
			// Minute i * 4 goes in the low byte, so record 59 sits at 236 while the high byte
			// stays 0.
			data[i * 4 + 1] = (byte) (i * 4);
			data[i * 4 + 2] = (byte) 120;
			data[i * 4 + 3] = (byte) 80;
		}
		// 240 bytes make 15 packets, with sequence bytes 2 to 15 and then 0xFF.
		BraceletNewDevice d = feed(0x1D, new int[] { 0, 60 }, data);
		assertEquals(60, d.syncBloodPressDataResult.size());
		BloodPressBean last = d.syncBloodPressDataResult.get(59);
		assertEquals(236, last.getMinute());
		assertEquals(120, last.getHightpress());
		assertEquals(80, last.getLowpress());
	}

	@Test
	public void sportModeSessionIsOneBean() {
		// 08:00-08:30, type 2, three 10-minute records: steps, heart rate, kcal
		BraceletNewDevice d = feed(0x21, new int[] { 0, 3, 8, 0, 8, 30, 2 },
				records(0x01, 0xF4, 60, 20, 0x02, 0x58, 90, 25, 0x01, 0x90, 120, 15));
		assertEquals(1, d.syncSportModeDataResult.size());
		SportModeBean bean = d.syncSportModeDataResult.get(0);
		// 500 + 600 + 400 steps.
		assertEquals(1500, bean.getTotalStep());
		// 20 + 25 + 15.
		assertEquals(60, bean.getHrCalorie());
		assertEquals(90, bean.getAverageHeartRate()); // the mean of 60, 90 and 120
		// 08:00 is minute 480.
		assertEquals(480, bean.getStartTime());
		assertEquals(3, bean.getStepBeanList().size());
		// The second record starts 10 minutes after 480.
		assertEquals(490, bean.getStepBeanList().get(1).getMinute());
	}
}
