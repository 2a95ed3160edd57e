/*
 * Walks each reminder screen reached from the hub and checks what the bound band receives.
 * band.messages holds text reminders, and band.reminders holds raw setting frames whose first byte
 * gives the kind (2 sedentary, 3 alarm, 4 event, as the checks read them). Each test starts from
 * hub(), opens a screen with tapTo(), changes a setting, and polls with until() until the band's
 * lists or the stored DeviceBean show the change. The helpers play the platform's side of calls
 * and SMS, pull alarm and event frames out of band.reminders, and read what the alarm list and the
 * database show.
 */
package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.EventBean;
import com.zenbeza.microcomm.healthy.main.activity.AddAlarmClockActivity;
import com.zenbeza.microcomm.healthy.main.activity.AlarmClockListActivity;
import com.zenbeza.microcomm.healthy.main.activity.AllHeartRateActivity;
import com.zenbeza.microcomm.healthy.main.activity.CallRemindActivity;
import com.zenbeza.microcomm.healthy.main.activity.ChooseNotifyRemind;
import com.zenbeza.microcomm.healthy.main.activity.DeviceSettingActivity;
import com.zenbeza.microcomm.healthy.main.activity.EventRemindListActivity;
import com.zenbeza.microcomm.healthy.main.activity.NotifyRemindActivity;
import com.zenbeza.microcomm.healthy.main.activity.NotifySmsActivity;
import com.zenbeza.microcomm.healthy.main.activity.SearchDeviceActivity;
import com.zenbeza.microcomm.healthy.main.activity.SedentaryRemindActivity;
import com.zenbeza.microcomm.healthy.main.activity.SingleDeviceSettingActivity;
import com.zenbeza.microcomm.healthy.service.MessageService;
import com.zenbeza.microcomm.healthy.service.NotificationListener;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.StorageUtil;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11, jobs 15-21: find the band, reminders, alarms, events, sedentary, all-day heart rate. */
public class BandRemindJobsTest extends BandJobsBase {

	@Test
	public void job15_searchDeviceMakesTheBandRing() {
		hub();
		SingleDeviceSettingActivity s = open(SingleDeviceSettingActivity.class,
				new Intent(app, SingleDeviceSettingActivity.class).putExtra("device", defaultDevice()));
		SearchDeviceActivity f = tapTo(s, R.id.sing_device_set_rela_search, SearchDeviceActivity.class);
		// Opening the search screen rings the band once by itself, and the button's tap rings it a
		// second time.
		until(() -> band.findCount == 1 && f.findViewById(R.id.tv_search_button).isShown());
		tap(f, R.id.tv_search_button);
		until(() -> band.findCount == 2);
		assertEquals(2, band.findCount);
	}

	@Test
	public void job16_callAndSmsRemindersReachTheBandOnlyWhileSwitchedOn() throws Exception {
		DeviceSettingActivity d = hub();
		// The SMS permissions are granted up front, but the call log permission is withheld, so
		// the call switch's first request can be denied.
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
		CallRemindActivity call = tapTo(d, R.id.device_set_rela_call, CallRemindActivity.class);
		tap(call, R.id.call_remind_switchbox);
		answer(call, -1); // Deny: the switch goes back off with no second request, no dialog and nothing sent
		until(() -> !defaultDevice().isRemindCall());
		assertFalse(((android.widget.CompoundButton) call.findViewById(R.id.call_remind_switchbox)).isChecked());
		assertFalse(defaultDevice().isRemindCall());
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// With READ_CALL_LOG granted the call switch turns on; the SMS switch is turned on in its
		// own screen, and both flags reach the default DeviceBean.
		tap(call, R.id.call_remind_switchbox);
		NotifySmsActivity sms = tapTo(d, R.id.device_set_rela_sms, NotifySmsActivity.class);
		tap(sms, R.id.sms_remind_switchbox);
		until(() -> defaultDevice().isRemindCall() && defaultDevice().isRemindSMS());

		ring("13800138000");
		// The wait also checks the second and third fields, so the assertion does not read a
		// message whose fields are still null.
		until(() -> band.messages.size() == 1 && band.messages.get(0)[2] != null && band.messages.get(0)[1] != null);
		assertArrayEquals(new String[] { "1", "13800138000", "13800138000" }, band.messages.get(0)); // no contact: the number stands for the name
		app.sendBroadcast(smsReceived("10086", "Your code is 1234"));
		until(() -> band.messages.size() == 2);
		// An SMS arrives as type "2" with no name field, and with the sender and text joined by a
		// colon.
		assertArrayEquals(new String[] { "2", null, "10086:Your code is 1234" }, band.messages.get(1));
		ring("13700137000"); // the next call gives one reminder too
		until(() -> band.messages.size() == 3 && band.messages.get(2)[2] != null && band.messages.get(2)[1] != null);
		assertArrayEquals(new String[] { "1", "13700137000", "13700137000" }, band.messages.get(2));

		// With both switches off, later calls and SMS must not reach the band; the pause gives
		// them time to arrive before the count is checked to still be 3.
		tap(sms, R.id.sms_remind_switchbox);
		tap(call, R.id.call_remind_switchbox);
		until(() -> !defaultDevice().isRemindCall() && !defaultDevice().isRemindSMS());
		app.sendBroadcast(smsReceived("10086", "again"));
		ring("13900139000");
		pause(1500);
		assertEquals(3, band.messages.size());
	}

	@Test
	public void job17_aChosenAppsNotificationArrivesOnTheBand() throws Exception {
		NotifyRemindActivity n = tapTo(hub(), R.id.device_set_rela_noti, NotifyRemindActivity.class);
		// The switch sends the user to the notification-access settings, and the secure setting
		// below is the platform's record of the access being granted.
		tap(n, R.id.notify_remind_switchbox);
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(n).getNextStartedActivity().getAction());
		// the user grants notification access in the system settings
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationListener.class).flattenToString());
		ChooseNotifyRemind c = tapTo(n, R.id.notify_remind_rela_apps, ChooseNotifyRemind.class);
		tap(c, R.id.rl_choose_weixin); // WeChat is chosen, QQ is not
		until(() -> defaultDevice().isRemindMessage());

		// The same accessibility event is sent twice, first from a package that was not chosen and
		// then from the chosen one, so only the second may reach the band.
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		e.setPackageName("com.tencent.mobileqq");
		e.getText().add("Han Meimei: see you");
		MessageService accessibility = Robolectric.setupService(MessageService.class);
		accessibility.onAccessibilityEvent(e);
		e.setPackageName("com.tencent.mm");
		accessibility.onAccessibilityEvent(e);
		until(() -> band.messages.size() == 1);
		assertArrayEquals(new String[] { "4", null, "Han Meimei: see you" }, band.messages.get(0)); // the QQ message sent before did not go
		// A notification posted by the chosen package reaches the band as its title and text,
		// joined by a colon with no space.
		Notification wx = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle("Li Lei").setContentText("lunch at noon?").build();
		Robolectric.setupService(NotificationListener.class).onNotificationPosted(new StatusBarNotification("com.tencent.mm",
				"com.tencent.mm", 1, null, 10123, 0, wx, Process.myUserHandle(), null, System.currentTimeMillis()));
		until(() -> band.messages.size() == 2);
		assertArrayEquals(new String[] { "4", null, "Li Lei:lunch at noon?" }, band.messages.get(1));
	}

	@Test
	public void job18_alarmsAddEditSwitchOffAndDeleteAndTheBandHoldsWhatTheListShows() {
		AlarmClockListActivity list = tapTo(hub(), R.id.device_set_rela_clock, AlarmClockListActivity.class);
		AddAlarmClockActivity add = tapTo(list, R.id.right_img, AddAlarmClockActivity.class);
		((WheelView) add.findViewById(R.id.add_clock_hour)).setCurrentItem(7);
		((WheelView) add.findViewById(R.id.add_clock_min)).setCurrentItem(30);
		ListView repeat = (ListView) add.findViewById(R.id.add_clock_listview);
		// This chooses the repeat list's fourth row.
		repeat.performItemClick(repeat.getAdapter().getView(3, null, repeat), 3, 3); // every day
		tap(add, R.id.right_tv);
		assertTrue(add.isFinishing());
		// resumed() redraws the list as it looks after returning from the add screen.
		ListView lv = resumed(list);
		assertEquals(Arrays.asList("07:30"), shown(lv));
		until(() -> alarmsOnBand().equals(Arrays.asList("07:30")));
		// The band's last alarm frame starts with kind 3, switch 1, hour 7 and minute 30, followed
		// by the repeat byte for the row chosen.
		assertArrayEquals(new byte[] { 3, 1, 7, 30, 0x7F }, Arrays.copyOf(lastAlarm(), 5));

		// Tapping the row opens the edit screen, and the new minute replaces the alarm rather than
		// adding a second one.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_clock_rela).performClick(); // edit
		AddAlarmClockActivity edit = follow(list, AddAlarmClockActivity.class);
		((WheelView) edit.findViewById(R.id.add_clock_min)).setCurrentItem(45);
		tap(edit, R.id.right_tv);
		lv = resumed(list);
		assertEquals(Arrays.asList("07:45"), shown(lv));
		until(() -> alarmsOnBand().equals(Arrays.asList("07:45")));

		// Switching off drops the alarm from the band's on set, while the list stored under MAC +
		// "AlarmClock" keeps it with isOpen false.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_clock_check).performClick(); // switch off
		until(() -> alarmsOnBand().isEmpty());
		assertFalse(((List<com.zenbeza.microcomm.healthy.bean.AlarmClockBean>) StorageUtil.readSerialObject(app, MAC + "AlarmClock")).get(0).isOpen());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_clock_check).performClick(); // and on again
		until(() -> alarmsOnBand().equals(Arrays.asList("07:45")));

		// A long press asks before deleting, and confirming removes the alarm from both the band
		// and the list.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_clock_rela).performLongClick(); // delete
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tem_btn_yes));
		until(() -> alarmsOnBand().isEmpty());
		assertTrue(shown(resumed(list)).isEmpty());
	}

	@Test
	public void job19_eventRemindersAreStoredAndHeldByTheBand() {
		EventRemindListActivity ev = tapTo(hub(), R.id.device_set_rela_event, EventRemindListActivity.class);
		tap(ev, R.id.right_img);
		android.app.Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.dialog_event_edittext)).setText("Meds");
		((WheelView) add.findViewById(R.id.hour)).setCurrentItem(8);
		((WheelView) add.findViewById(R.id.min)).setCurrentItem(30);
		tap(add.findViewById(R.id.dialog_event_btn_yes));
		// The event is stored in the database under the band's MAC and sent to the band as a kind
		// 4 frame.
		until(() -> events().size() == 1 && eventFrames().size() == 1);
		assertEquals("Meds", events().get(0).getEventName());
		// The stored time is minutes after midnight: 8 * 60 + 30 = 510.
		assertEquals(8 * 60 + 30, events().get(0).getEventTime());
		byte[] set = eventFrames().get(0);
		// Bytes 0, 1, 4 and 5 hold kind, switch, hour and minute; byte 7 is the name's length, and
		// the name starts at byte 8.
		assertArrayEquals(new byte[] { 4, 1, 8, 30 }, new byte[] { set[0], set[1], set[4], set[5] });
		assertEquals("Me", new String(set, 8, set[7])); // the SDK sends the first two characters

		ListView lv = (ListView) ev.findViewById(R.id.clock_listview);
		// Deleting sends the same event again with switch 0 and removes the database row.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0); // delete it before leaving
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tem_btn_yes));
		until(() -> eventFrames().size() == 2);
		byte[] off = eventFrames().get(1);
		assertArrayEquals(new byte[] { 4, 0, 8, 30 }, new byte[] { off[0], off[1], off[4], off[5] });
		assertTrue(events().isEmpty());
		resume(ev); // coming back to the list
		assertEquals(0, ((ListView) ev.findViewById(R.id.clock_listview)).getAdapter().getCount());
	}

	@Test
	public void job20_sedentaryReminderSendsTheIntervalAndSwitch() {
		SedentaryRemindActivity s = tapTo(hub(), R.id.device_set_rela_sedentariness, SedentaryRemindActivity.class);
		tap(s, R.id.sedentary_remind_switchbox);
		((WheelView) s.findViewById(R.id.sedentary_remind_select_include).findViewById(R.id.min)).setCurrentItem(3); // 45 min
		tap(s, R.id.back_tv);
		// Leaving through back sends the setting, and the wait needs the last frame received to be
		// a sedentary one.
		until(() -> !band.reminders.isEmpty() && band.reminders.get(band.reminders.size() - 1)[0] == 2);
		byte[] f = band.reminders.get(band.reminders.size() - 1);
		// After the frame carries switch 1 and the 45 minutes, the DeviceBean keeps both the
		// interval and the switch.
		assertArrayEquals(new byte[] { 2, 1, 0, 45, 9, 0, 21, 0 }, Arrays.copyOf(f, 8));
		until(() -> defaultDevice().getSedentaryInterval() == 45);
		assertTrue(defaultDevice().isRemindSedentary());
	}

	@Test
	public void job21_allDayHeartRateSwitchesOnTheBandAndIsRefusedWhenDisconnected() {
		AllHeartRateActivity h = tapTo(hub(), R.id.device_all_heart_rate, AllHeartRateActivity.class);
		// Checking the box turns all-day heart rate on at the band and stores 1 on the device.
		tap(h, R.id.heart_rate_checkbox);
		until(() -> band.allDayHr);
		assertTrue(band.allDayHr);
		assertEquals(1, defaultDevice().getAllDataHearate());

		BlueToothUtil.getInstance(null).disConnect(); // the band goes out of reach
		until(() -> !BlueToothUtil.getInstance(null).isConnected());
		// While disconnected the tap is refused: the box stays checked, a toast explains why, and
		// neither the band nor the stored value changes.
		tap(h, R.id.heart_rate_checkbox);
		assertTrue(((android.widget.CompoundButton) h.findViewById(R.id.heart_rate_checkbox)).isChecked());
		assertEquals(app.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
		assertTrue(band.allDayHr);
		assertEquals(1, defaultDevice().getAllDataHearate());
	}

	// ---- helpers of these jobs

	/** the phone rings with this number; the platform sends PHONE_STATE */
	private void ring(String number) {
		// The call state is set before each broadcast, so the telephony service reports the
		// ringing number while the broadcast is handled; idle() runs the receivers before the call
		// returns to idle, so RINGING and IDLE arrive as two separate changes.
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null); // the call ends
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle();
	}

	/** the platform's SMS_RECEIVED with one GSM SMS-DELIVER PDU (7-bit text) */
	private static Intent smsReceived(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // no SMSC
		o.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes, and 0x81 is the GSM address type for an
		// unknown type of number in the ISDN plan.
		o.write(from.length());
		o.write(0x81);
		// Digits are packed two per byte with the second digit in the high nibble, and an odd
		// count is padded with F: "10086" becomes "10086F" and the bytes 0x01, 0x80, 0xF6.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) o.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		o.write(0); // PID
		o.write(0); // 7-bit
		// The six bytes and the zero after them make the service centre time stamp: six date and
		// time fields and a time zone.
		for (int i = 0; i < 6; i++) o.write(0x11);
		o.write(0);
		// The user data length counts characters (septets), not bytes.
		o.write(text.length());
		// Each character's low 7 bits are appended at the current bit offset, and every full byte
		// is written out; "again" holds 35 bits, so the loop writes four bytes and 3 bits remain.
		int acc = 0, bits = 0;
		for (char ch : text.toCharArray()) {
			acc |= (ch & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				o.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		// The remaining bits go out in one final byte whose upper bits are zero.
		if (bits > 0) o.write(acc & 0xFF);
		// The platform's SMS_RECEIVED carries the PDUs in "pdus", and "3gpp" marks them as GSM.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { o.toByteArray() })
				.putExtra("format", "3gpp");
	}

	/** the list screen as it shows after the screen on top closed */
	private static ListView resumed(AlarmClockListActivity list) {
		// resume pauses and resumes the screen so the list redraws, and the list view is then
		// looked up again.
		resume(list);
		return (ListView) list.findViewById(R.id.clock_listview);
	}

	private static List<String> shown(ListView lv) {
		List<String> l = new ArrayList<>();
		// getView with a null convert view builds each row fresh from the adapter's current data.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			l.add(((android.widget.TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_clock_tv_time)).getText().toString());
		}
		return l;
	}

	/** the alarms the band holds switched on ("HH:mm"), from the alarm frames it was sent, in order */
	private List<String> alarmsOnBand() {
		// The map is keyed by "HH:mm" in the order each time was first sent, and a later frame for
		// the same time replaces its on flag; frames 07:30 on, 07:30 off, 07:45 on give ["07:45"].
		java.util.Map<String, Boolean> on = new java.util.LinkedHashMap<>();
		for (byte[] f : band.reminders) {
			if (f[0] == 3) on.put(String.format("%02d:%02d", f[2], f[3]), f[1] == 1);
		}
		List<String> l = new ArrayList<>();
		on.forEach((t, o) -> { if (o) l.add(t); });
		return l;
	}

	private byte[] lastAlarm() {
		byte[] last = null;
		// Keeps the last alarm frame in send order, or null if none was sent.
		for (byte[] f : band.reminders) if (f[0] == 3) last = f;
		return last;
	}

	private List<byte[]> eventFrames() {
		List<byte[]> l = new ArrayList<>();
		for (byte[] f : band.reminders) if (f[0] == 4) l.add(f);
		return l;
	}

	private List<EventBean> events() {
		// Events are looked up by the band's MAC in the deviceId column.
		return DbUtil.getInstance(app).getEvents("deviceId =?", new String[] { MAC });
	}
}
