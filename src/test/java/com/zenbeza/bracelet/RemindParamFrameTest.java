package com.zenbeza.bracelet;

import static org.junit.Assert.assertArrayEquals;

import com.zenbeza.bracelet.bean.BleAlarmRemindParam;
import com.zenbeza.bracelet.bean.BleLongSittingRemindParam;
import com.zenbeza.hw.bledevice.BraceletNewDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm and sitting reminders as set-remind frames (5A 14 00 00 + parameters). */
@RunWith(RobolectricTestRunner.class)
public class RemindParamFrameTest {

	private static byte[] frame(int... head) {
		byte[] b = new byte[20];
		for (int i = 0; i < head.length; i++) {
			b[i] = (byte) head[i];
		}
		return b;
	}

	@Test
	public void alarmAndSittingFrames() {
		BraceletNewDevice d = new BraceletNewDevice(RuntimeEnvironment.getApplication());
		// 07:30 on Monday to Friday
		assertArrayEquals(frame(0x5A, 0x14, 0, 0, 3, 1, 7, 30, 0x1F),
				d.createSetRemindCmdArrayOfByte(new BleAlarmRemindParam(7, 30, new int[] { 1, 1, 1, 1, 1, 0, 0 })));
		// every 1 h 0 min from 09:00 to 21:00, on
		assertArrayEquals(frame(0x5A, 0x14, 0, 0, 2, 1, 1, 0, 9, 0, 21, 0),
				d.createSetRemindCmdArrayOfByte(new BleLongSittingRemindParam(1, 0, 9, 0, 21, 0, 1)));
	}
}
