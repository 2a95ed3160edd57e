/*
 * Drives the band screens end to end: adding a plain band and a tap-to-confirm band, the device
 * hub, switching the default band, unbinding, and firmware updates. Each test starts from
 * BandJobsBase's signed-in user with no stored bands. It builds bands with band(), binds them
 * through addBand(), opens screens with open() or follow(), and polls with until() while the app
 * works asynchronously. Results are read from the BlueToothUtil singleton, the SDK's connected
 * MAC, Keeper's stored values, the server log and the band objects' own fields. The private
 * helpers find a bound DeviceBean by MAC, wrap it in the intent SingleDeviceSettingActivity reads,
 * read the database's device list through its callback, and record the highest progress an update
 * dialog showed.
 */
package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import band.Band;

import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.Stands;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.main.activity.AddDeviceActivity;
import com.zenbeza.microcomm.healthy.main.activity.DeviceListActivity;
import com.zenbeza.microcomm.healthy.main.activity.DeviceSettingActivity;
import com.zenbeza.microcomm.healthy.main.activity.MainActivity;
import com.zenbeza.microcomm.healthy.main.activity.SingleDeviceSettingActivity;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.DbUtil;
import com.zenbeza.microcomm.healthy.util.HwApiUtil;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.sdk.ZenbezaSDK;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11, jobs 10-14: add, manage and update a band. */
public class BandJobsTest extends BandJobsBase {

	@Test
	public void job10_addAPlainBandAndATapToConfirmBandThenMainShowsItConnected() throws Exception {
		// The height goes into the serialized User the app reads, so the bind below sends it to
		// the band: 5 ft 7 in is 152.4 + 17.78 = 170.18 cm, and the band receives 170.
		user.getUserResponse().setHeight("57 ft in"); // 5 ft 7 in
		SerializeUtils.serialization(User.FILENAME, user);
		// The log's size before the bind is the offset loggedSince reads from, so only requests
		// made by this bind are searched.
		long from = Files.size(Stands.server().logFile);
		band = band("W030P", MAC);
		AddDeviceActivity a = addBand(band);
		assertFalse(band.bound); // the plain kind: no tap asked
		// With no tap needed, the serial the band holds becomes the default device's serial
		// number.
		assertEquals(band.serial, defaultDevice().getSerialNumber());
		assertEquals(170, band.params[12] & 0xFF); // the height in cm (5A 01 00, then 9 bytes before it)
		assertTrue(Stands.loggedSince(from).contains(" GET https://api.healthband.example/hw_comm/hw_bound")); // the token over TLS
		// The server's record of the pairing is queried with the MAC stripped of colons, the form
		// the device id takes there.
		assertTrue(http("http://api.healthband.example/hw_comm/comm?action=getBound&uid=" + user.getUser_id()
				+ "&deviceId=" + MAC.replace(":", ""), null).contains("\"bound\":2"));

		// The add screen's started MainActivity is opened before the second bind, so the next
		// addBand begins from the main screen; the newest band becomes the default.
		Band tapKind = band("W179K", MAC2);
		follow(a, MainActivity.class);
		a = addBand(tapKind);
		assertTrue(tapKind.bound); // the band asked for the tap and took the confirmation
		assertEquals(MAC2, defaultDevice().getAddress());
		assertEquals("W179K", defaultDevice().getDeviceType());
		// Both bands stay in the list; the second add only moves the default.
		assertEquals(2, BlueToothUtil.getInstance(null).getDevices().size());
		MainActivity main = follow(a, MainActivity.class);
		// Waiting for the unbound-device row to hide gives MainActivity time to connect before the
		// link is checked.
		until(() -> main.findViewById(R.id.rl_unbind_device).getVisibility() == View.GONE);
		assertTrue(BlueToothUtil.getInstance(null).isConnectedDefault());
		// stopBand only stops the band held in the field, so the second one is stopped here.
		tapKind.stop();
	}

	@Test
	public void job11_deviceHubShowsTheStateReconnectsOnATapAndShowsTheProductsRows() throws Exception {
		band = band("W030P", MAC);
		addBand(band);
		// The hub opens directly after the bind, without going through MainActivity.
		DeviceSettingActivity d = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class));
		assertEquals(band.name, text(d, R.id.device_set_tv_nick));
		// The W030P kind shows these rows and hides the two checked below.
		int[] shown = { R.id.device_set_rela_call, R.id.device_set_rela_sms, R.id.device_set_rela_noti, R.id.device_set_rela_clock,
				R.id.device_set_rela_sedentariness, R.id.device_all_heart_rate, R.id.device_set_rela_photo, R.id.device_set_rela_event,
				R.id.device_set_rela_weichat };
		for (int id : shown) assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.device_wechat_sport_update).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.device_anti_lost).getVisibility());

		// After the drop, the nick text must change to the disconnected label, and a tap on the
		// icon must bring back both the band's name and the connection.
		BlueToothUtil.getInstance(null).disConnect(); // the link drops
		until(() -> text(d, R.id.device_set_tv_nick).equals(app.getString(R.string.Device_Disconnected)));
		assertEquals(app.getString(R.string.Device_Disconnected), text(d, R.id.device_set_tv_nick));
		tap(d, R.id.device_icon);
		until(() -> text(d, R.id.device_set_tv_nick).equals(band.name));
		assertEquals(band.name, text(d, R.id.device_set_tv_nick));
		assertTrue(BlueToothUtil.getInstance(null).isConnectedDefault());
	}

	@Test
	public void job12_deviceListAndSingleDeviceSettingSwitchTheDefaultBand() throws Exception {
		band = band("W030P", MAC);
		// The first band's add screen is left for MainActivity before the second bind.
		follow(addBand(band), MainActivity.class);
		Band other = band("W179K", MAC2);
		addBand(other); // the newest band is the default
		DeviceSettingActivity d = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class));
		DeviceListActivity list = tapTo(d, R.id.tran_title_img_right, DeviceListActivity.class);
		assertEquals(other.name, text(list, R.id.item_device_list_tv));
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// The list holds one row; tapping it and confirming the dialog makes the first band the
		// default again, and the SDK reconnects to its MAC.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tem_btn_yes));
		// Both conditions are polled together because the default entry and the SDK's connection
		// change at different moments.
		until(() -> MAC.equals(ZenbezaSDK.getInstance().getConnectedMac()) && BlueToothUtil.getInstance(null).isConnectedDefault());
		assertEquals(MAC, defaultDevice().getAddress());
		assertEquals(MAC, ZenbezaSDK.getInstance().getConnectedMac());
		// Confirming also starts MainActivity from the list screen.
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// The second route to switching: the non-default band's own settings screen, whose switch
		// row and confirmation also store the MAC in Keeper and close the screen.
		SingleDeviceSettingActivity s = open(SingleDeviceSettingActivity.class, deviceIntent(device(MAC2)));
		tap(s, R.id.sing_device_set_rela_switch);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tem_btn_yes));
		until(() -> MAC2.equals(ZenbezaSDK.getInstance().getConnectedMac()) && BlueToothUtil.getInstance(null).isConnectedDefault());
		assertEquals(MAC2, defaultDevice().getAddress());
		assertEquals(MAC2, Keeper.getBindDeviceMacAddress(app));
		assertTrue(s.isFinishing());
		other.stop();
	}

	@Test
	public void job13_deleteAnotherBandLocallyAndUnbindTheDefaultOne() throws Exception {
		band = band("W030P", MAC);
		follow(addBand(band), MainActivity.class);
		Band tapKind = band("W179K", MAC2);
		addBand(tapKind);
		assertTrue(tapKind.bound);

		// Unbinding a band that is not the default only removes it from the app's list.
		SingleDeviceSettingActivity s = open(SingleDeviceSettingActivity.class, deviceIntent(device(MAC)));
		tap(s, R.id.sing_device_set_rela_unbind);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_tem_btn_yes));
		assertTrue(s.isFinishing());
		assertEquals(1, BlueToothUtil.getInstance(null).getDevices().size());
		assertEquals(MAC2, ZenbezaSDK.getInstance().getConnectedMac()); // the default band stays

		// Unbinding the default band finishes asynchronously, after the band is told, so the test
		// waits for the screen to finish.
		s = open(SingleDeviceSettingActivity.class, deviceIntent(defaultDevice()));
		tap(s, R.id.sing_device_set_rela_unbind);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_tem_btn_yes));
		SingleDeviceSettingActivity unbinding = s;
		until(unbinding::isFinishing);
		assertFalse(tapKind.bound); // the band was told
		// The unbind leaves an empty string as Keeper's MAC, no devices in the list, no rows in
		// the database, and MainActivity started.
		assertEquals("", Keeper.getBindDeviceMacAddress(app));
		assertFalse(BlueToothUtil.getInstance(null).hasDevice());
		assertTrue(storedDevices().isEmpty());
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		tapKind.stop();
	}

	@Test
	public void job14_firmwareUpdateFromTheServerAndTheBundledW002HImage() throws Exception {
		// The bytes follow i*31+7 so a shifted, cut or reordered transfer fails the comparison;
		// byte 2 is 69 and byte 3 is 100.
		byte[] image = new byte[2500];
		for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31 + 7);
		image[0] = 0; // an image begins with its version
		image[1] = 106;
		// The image goes where the server serves firmware from, named by band type and version.
		Path dir = Stands.server().dir.resolve("files/firmware");
		Files.createDirectories(dir);
		Files.write(dir.resolve("W030P_106.img"), image);
		band = band("W030P", MAC);
		follow(addBand(band), MainActivity.class);
		// Keeper holds 105 after the bind, below the image's 106, so the check on tap finds a
		// newer image.
		assertEquals("105", Keeper.getDeviceRomVersion(app));

		SingleDeviceSettingActivity s = open(SingleDeviceSettingActivity.class, deviceIntent(defaultDevice()));
		tap(s, R.id.sing_device_set_rela_update); // the check finds 106
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_tem_btn_yes)); // download, battery, MD5, OTA
		int top = progressUntil(s::isFinishing);
		assertEquals(100, top);
		assertArrayEquals(image, band.image);
		assertEquals("106", Keeper.getDeviceRomVersion(app));
		assertEquals(106, defaultDevice().getRomVersion());
		// Clearing params and waiting for it to be set again confirms that MainActivity re-synced
		// the band; the pause lets late writes land before the version is checked once more.
		band.params = null;
		follow(s, MainActivity.class); // which syncs the band again: it runs 106 now
		until(() -> band.params != null);
		pause(500);
		assertEquals("106", Keeper.getDeviceRomVersion(app));

		// The W002H kind updates from the hub's own row with the image bundled in the app's
		// assets, not from the server, and its version ends as 24.
		Band w002h = band("W002H", MAC2);
		addBand(w002h);
		DeviceSettingActivity d = open(DeviceSettingActivity.class, new Intent(app, DeviceSettingActivity.class));
		assertEquals(View.VISIBLE, d.findViewById(R.id.device_wechat_sport_update).getVisibility());
		tap(d, R.id.device_wechat_sport_update);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tem_btn_yes));
		top = progressUntil(d::isFinishing);
		assertEquals(100, top);
		try (InputStream in = app.getAssets().open("W002H_V0.24_V20161025.img")) {
			assertArrayEquals(in.readAllBytes(), w002h.image);
		}
		assertEquals("24", Keeper.getDeviceRomVersion(app));
		assertEquals(24, defaultDevice().getRomVersion());
		w002h.stop();
	}

	/** the highest value the update dialog's progress bar showed until the condition held */
	private static int progressUntil(java.util.function.BooleanSupplier done) {
		// AtomicInteger gives the lambda a mutable holder, and accumulateAndGet with Math::max
		// keeps the highest reading across polls.
		AtomicInteger top = new AtomicInteger();
		until(() -> {
			// The dialog may be replaced or closed between polls, so each poll looks it up again;
			// a missing dialog, one without a progress bar, or a hidden one is skipped.
			Dialog dl = ShadowDialog.getLatestDialog();
			ProgressBar p = dl == null ? null : (ProgressBar) dl.findViewById(R.id.dialog_single_progress);
			if (p != null && dl.isShowing()) top.accumulateAndGet(p.getProgress(), Math::max);
			return done.getAsBoolean();
		});
		// The result is 0 if no showing progress bar was ever seen.
		return top.get();
	}

	private static DeviceBean device(String mac) {
		// A linear search of the app's device list by MAC; a missing band fails the test with the
		// MAC in the message.
		for (DeviceBean b : BlueToothUtil.getInstance(null).getDevices()) if (b.getAddress().equals(mac)) return b;
		throw new AssertionError("no band " + mac);
	}

	private Intent deviceIntent(DeviceBean b) {
		// SingleDeviceSettingActivity reads its device from the "device" extra.
		return new Intent(app, SingleDeviceSettingActivity.class).putExtra("device", b);
	}

	/** the bands the database holds for the user (as MineInfoActivity reads them) */
	private List<DeviceBean> storedDevices() {
		// The database answers through a callback, so the list is copied into a reference that the
		// test polls.
		AtomicReference<List<DeviceBean>> r = new AtomicReference<>();
		DbUtil.Callback cb = l -> r.set(new ArrayList<>(l));
		DbUtil.getInstance(app).addCallback(cb);
		DbUtil.getInstance(app).ayncGetAllDevice(HwApiUtil.getsuid());
		until(() -> r.get() != null);
		// The callback is removed so it does not outlive this call on the shared DbUtil instance.
		DbUtil.getInstance(app).removeCallback(cb);
		return r.get();
	}
}
