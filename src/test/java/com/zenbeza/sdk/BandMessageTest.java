package com.zenbeza.sdk;

import static org.junit.Assert.assertArrayEquals;

import com.zenbeza.bracelet.bean.BleAlarmRemindParam;
import com.zenbeza.bracelet.bean.BleLongSittingRemindParam;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class BandMessageTest extends BandTestBase {

	@Test
	public void alarmSittingAndEventRemindersArriveAsSent() {
		bind("W030P");
		run(cb -> sdk.setAlarmRemind(cb, new BleAlarmRemindParam(7, 30, new int[] { 1, 1, 1, 1, 1, 0, 0 })));
		run(cb -> sdk.setLongSittingRemind(cb, new BleLongSittingRemindParam(1, 0, 9, 0, 21, 0, 1)));
		run(cb -> sdk.setEventRemind(cb, 15, 45, "Meeting"));
		Calendar c = Calendar.getInstance();
		assertArrayEquals(new byte[] { 3, 1, 7, 30, 0x1F }, Arrays.copyOf(band.reminders.get(0), 5));
		assertArrayEquals(new byte[] { 2, 1, 1, 0, 9, 0, 21, 0 }, Arrays.copyOf(band.reminders.get(1), 8));
		assertArrayEquals(new byte[] { 4, 1, (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
				15, 45, 1, 2, 'M', 'e' }, Arrays.copyOf(band.reminders.get(2), 10));
	}

	@Test
	public void callSmsAndAppMessagesArriveInShortForm() {
		bind("W107M");
		run(cb -> sdk.sendCallMsgRemind(cb, "李雷", "13800138000"));
		run(cb -> sdk.sendSmsRemind(cb, "明天见", "10086"));
		run(cb -> sdk.sendAppNotificationRemind(cb, (byte) 4, "WeChat"));
		assertArrayEquals(new String[] { "1", "13800138000", "lilei" }, band.messages.get(0));
		assertArrayEquals(new String[] { "2", "10086", "mingtianjian" }, band.messages.get(1));
		assertArrayEquals(new String[] { "4", null, "WeChat" }, band.messages.get(2));
	}

	@Test
	public void callSmsAndAppMessagesArriveInLongForm() {
		bind("W030P");
		String sms = "明天上午九点在三号会议室开会，请准时参加。", note = "WeChat: Han Meimei sent you a photo";
		run(cb -> sdk.sendCallMsgRemind(cb, "李雷", "13800138000"));
		run(cb -> sdk.sendSmsRemind(cb, sms, "10086"));
		run(cb -> sdk.sendAppNotificationRemind(cb, (byte) 4, note));
		until(() -> band.messages.size() == 3);
		assertArrayEquals(new String[] { "1", "13800138000", "李雷" }, band.messages.get(0));
		assertArrayEquals(new String[] { "2", null, sms }, band.messages.get(1));
		assertArrayEquals(new String[] { "4", null, note }, band.messages.get(2));
	}
}
