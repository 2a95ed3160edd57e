package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenbeza.microcomm.healthy.jobs.HealthJobsBase.open;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenbeza.microcomm.healthy.Stands;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;
import com.zenbeza.microcomm.healthy.bean.UserResponse;
import com.zenbeza.microcomm.healthy.main.activity.EditPersonNameActivity;
import com.zenbeza.microcomm.healthy.main.activity.MineInfoActivity;
import com.zenbeza.microcomm.healthy.main.activity.MultiImageSelectorActivity;
import com.zenbeza.microcomm.healthy.main.activity.PersonalInfoActivity;
import com.zenbeza.microcomm.healthy.main.activity.PreviewPhotoActivity;
import com.zenbeza.microcomm.healthy.main.activity.SettingActivity;
import com.zenbeza.microcomm.healthy.util.BlueToothUtil;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.view.MineRelativeLayout;
import com.zenbeza.microcomm.healthy.view.dialog.UpdateDialog;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.robolectric.shadows.ShadowDialog;

import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.main.activity.GuidePageActivity;
import com.zenbeza.microcomm.healthy.main.activity.LoginActivity;
import com.zenbeza.microcomm.healthy.main.activity.MainActivity;
import com.zenbeza.microcomm.healthy.main.activity.RegisterAndForgetActivity;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.util.ToastUtil;

import java.util.List;

import org.junit.Test;

/** Issue 10, jobs 1-9: start-up, login, register, password reset, profile, personal info, avatar, mine page, settings. */
public class AccountJobsTest extends AccountJobsBase {

	@Test
	public void job1_startUpRouting() {
		// On a fresh install, the splash screen opens only the guide.
		launch();
		assertEquals(List.of("GuidePageActivity"), started());
		assertEquals("https://web.healthapp.example/", ((MovnowApplication) app).getWebApiBaseUrl());
		GuidePageActivity guide = open(GuidePageActivity.class, new Intent(app, GuidePageActivity.class));
		// The guide is opened on its own and its whole window is drawn into a bitmap. On the first
		// dot's middle row, the pixel two to its left is compared with the pixel at its center,
		// and a difference means the dot is painted over its background.
		View root = guide.getWindow().getDecorView(), dot = guide.findViewById(R.id.guide_point_img1);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		dot.getLocationInWindow(at);
		int y = at[1] + dot.getHeight() / 2;
		assertNotEquals("the first page's dot shows on its page", screen.getPixel(at[0] - 2, y), screen.getPixel(at[0] + dot.getWidth() / 2, y));
		tap(guide, R.id.tv_skip);
		// Skipping the guide opens only the login screen.
		assertEquals(List.of("LoginActivity"), started());

		launch();
		// A second launch goes straight to login: the guide is not shown again.
		assertEquals(List.of("LoginActivity"), started());
		// A stored user with just an id is enough for the splash screen to route to the main
		// screen.
		User u = new User();
		u.setUser_id("10001");
		SerializeUtils.serialization(User.FILENAME, u);
		launch();
		assertEquals(List.of("MainActivity"), started());

		Stands.server().close(); // the server out of reach: the splash screen still goes on
		System.getProperties().remove("healthy.webstub");
		launch();
		assertEquals(List.of("MainActivity"), started());
		ToastUtil.toast = null; // its network-error toast belongs to this test's application
	}

	@Test
	public void job2_logIn() throws Exception {
		// The account is registered through the screens, then its stored user is deleted to log
		// out, and started() drops the screens registration opened.
		String account = newAccount();
		register(account, "secret1");
		String uid = user().getUser_id();
		new File(User.FILENAME).delete();
		started();
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.login_account, account);
		type(login, R.id.login_psw, "wrong1");
		tap(login, R.id.login_btn);
		// A wrong password brings the error toast, and the screen neither closes nor opens
		// anything.
		until(() -> login.getString(R.string.error_string3).equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals(List.of(), started());

		type(login, R.id.login_psw, "secret1");
		// The log's current size is kept as an offset, so loggedSince returns only what this login
		// sent.
		long from = Files.size(Stands.server().logFile);
		tap(login, R.id.login_btn);
		until(login::isFinishing);
		assertEquals(List.of("MainActivity"), started());
		// After the login, the stored user has the id from registration and the typed account as
		// its email.
		assertEquals(uid, user().getUser_id());
		assertEquals(account, user().getEmail());
		assertTrue(Stands.loggedSince(from).contains(" GET https://web.sns.fitness-vendor.example/movnow/login")); // the password's hash over TLS
	}

	@Test
	public void job3_register() throws Exception {
		LoginActivity login = loginScreen();
		tap(login, R.id.login_register);
		RegisterAndForgetActivity r = follow(login, RegisterAndForgetActivity.class);
		// An empty account is refused with the phone_no toast, and a malformed one with the
		// invalid email toast, both before any captcha dialog.
		tap(r, R.id.rf_tv_get);
		assertEquals(r.getString(R.string.phone_no), toast());
		type(r, R.id.rf_account, "not-a-mail");
		tap(r, R.id.rf_tv_get);
		assertEquals(r.getString(R.string.pls_input_vaild_email), toast());
		String account = newAccount();
		verificationCode(r, account);
		// With a valid code but no password, the password reminder shows and the screen stays.
		tap(r, R.id.rf_btn);
		assertEquals(r.getString(R.string.password_empty_remind), toast());
		type(r, R.id.rf_psw, "secret1");
		tap(r, R.id.rf_btn);
		until(r::isFinishing);
		// A successful registration leads only to the profile screen.
		assertEquals(List.of("EditPersonalActivity"), started());
		String uid = user().getUser_id();
		assertNotNull(uid);
		assertTrue(server("movnow/info_get?user_id=" + uid).contains("\"email\":\"" + account + "\""));
	}

	@Test
	public void job4_resetForgottenPassword() throws Exception {
		// Same logout as in job 2: register, delete the stored user, drain the started screens.
		String account = newAccount();
		register(account, "secret1");
		String uid = user().getUser_id();
		new File(User.FILENAME).delete();
		started();
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		tap(login, R.id.login_forget);
		RegisterAndForgetActivity r = follow(login, RegisterAndForgetActivity.class);
		verificationCode(r, account);
		type(r, R.id.rf_psw, "secret2");
		long from = Files.size(Stands.server().logFile);
		tap(r, R.id.rf_btn);
		until(r::isFinishing);
		assertEquals(List.of("MainActivity"), started());
		assertEquals(uid, user().getUser_id());
		// After the reset, the stored user keeps the new password and the same id.
		assertEquals("secret2", user().getPsw());
		String sent = Stands.loggedSince(from); // the new password's hash over TLS, then the login with it
		assertTrue(sent, sent.contains(" GET https://web.healthapp.example/movnow/forget_pwd") && sent.contains(" GET https://web.sns.fitness-vendor.example/movnow/login"));
	}

	@Test
	public void job5_completeProfile() throws Exception {
		String account = newAccount();
		registeredWithProfile(account, "secret1", "Ann");
		// The expected birthday is today's date with its year set back by 30, matching the year
		// wheel spun 30 rows back. A run in year Y expects Y-30 with today's month and day.
		String born = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 0)).replaceFirst("^\\d{4}",
				String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30));
		UserResponse p = user().getUserResponse();
		assertNotNull(p);
		// Sex "1" is the boy choice, and 175 cm comes from the height wheel spun 6 rows. 61.0 kg
		// is the weight picker's first value.
		assertEquals(List.of("Ann", "1", born, "175 cm", "61.0 kg"), List.of(p.getNick(), p.getSex(), p.getBirthday(), p.getHeight(), p.getWeight()));
		String info = server("movnow/info_get?user_id=" + user().getUser_id());
		// The server holds the same five values as JSON strings.
		for (String f : List.of("\"nick\":\"Ann\"", "\"sex\":\"1\"", "\"birthday\":\"" + born + "\"", "\"height\":\"175 cm\"", "\"weight\":\"61.0 kg\"")) {
			assertTrue(info, info.contains(f));
		}
	}

	/**
	 * Reads the right-hand text of one row of the screen.
	 */
	private String right(Activity a, int row) {
		return ((MineRelativeLayout) a.findViewById(row)).getRightString();
	}

	/**
	 * Reaches the personal info screen the user's way: the mine page, then a tap on the avatar.
	 */
	private PersonalInfoActivity personalInfo() {
		MineInfoActivity mine = open(MineInfoActivity.class, new Intent(app, MineInfoActivity.class));
		tap(mine, R.id.mine_img_head);
		return follow(mine, PersonalInfoActivity.class);
	}

	@Test
	public void job6_personalInfo() throws Exception {
		String account = newAccount();
		registeredWithProfile(account, "secret1", "Ann");
		PersonalInfoActivity p = personalInfo();
		String age = p.getString(R.string.str_age);
		// BMI 61 / 1.75² = 61 / 3.0625 ≈ 19.92, shown as 19.9. The account row shows the email.
		assertEquals(List.of("Ann", account, "30" + age, "175 cm", "61.0 kg", p.getString(R.string.boy), "19.9"),
				List.of(right(p, R.id.personal_rela_name), right(p, R.id.personal_rela_acount), right(p, R.id.personal_rela_old),
						right(p, R.id.personal_rela_height), right(p, R.id.personal_rela_weight), right(p, R.id.personal_rela_sex),
						right(p, R.id.personal_rela_bmi)));

		tap(p, R.id.personal_rela_name);
		Intent edit = shadowOf(p).getNextStartedActivity();
		EditPersonNameActivity n = open(EditPersonNameActivity.class, edit);
		type(n, R.id.et_name, "Bea");
		tap(n, R.id.right_tv);
		assertTrue(n.isFinishing());
		// Robolectric doesn't deliver the name screen's result by itself, so it is handed back
		// under the intent that opened that screen.
		shadowOf(p).receiveResult(edit, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		// Saving goes through the server, so the new nick reaches the stored user later and is
		// polled for.
		until(() -> "Bea".equals(user().getUserResponse().getNick()));
		tap(p, R.id.personal_rela_sex);
		tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sex_img_girl));
		// The girl choice is stored as "0".
		until(() -> "0".equals(user().getUserResponse().getSex()));
		tap(p, R.id.personal_rela_old);
		// The year wheel, left at 30 years back, moves 5 rows on to later years, so the expected
		// birth year is the current year minus 25.
		spin((WheelView) p.findViewById(R.id.year), 5, 18);
		tap(p, R.id.btnSubmit);
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 25);
		until(() -> user().getUserResponse().getBirthday().startsWith(year));
		tap(p, R.id.personal_rela_height);
		// The height moves one cm per row: 175 + 5 rows = 180 cm.
		spin((WheelView) p.findViewById(R.id.weight_two), 5, 24);
		tap(p, R.id.btnSubmit);
		until(() -> "180 cm".equals(user().getUserResponse().getHeight()));
		tap(p, R.id.personal_rela_weight);
		// The weight moves one kg per row: 61 + 9 rows = 70.0 kg.
		spin((WheelView) p.findViewById(R.id.weight_one), 9, 24);
		tap(p, R.id.btnSubmit);
		until(() -> "70.0 kg".equals(user().getUserResponse().getWeight()));
		String info = server("movnow/info_get?user_id=" + user().getUser_id());
		for (String f : List.of("\"nick\":\"Bea\"", "\"sex\":\"0\"", "\"birthday\":\"" + year, "\"height\":\"180 cm\"", "\"weight\":\"70.0 kg\"")) {
			assertTrue(info, info.contains(f));
		}
		// A newly opened screen recomputes BMI: 70 / 1.8² = 70 / 3.24 ≈ 21.60, shown as 21.6.
		assertEquals("21.6", right(personalInfo(), R.id.personal_rela_bmi));

		new File(User.FILENAME).delete();
		started();
		register(newAccount(), "secret1"); // a user who left the profile screen: the first change makes the profile
		p = personalInfo();
		tap(p, R.id.personal_rela_name);
		edit = shadowOf(p).getNextStartedActivity();
		n = open(EditPersonNameActivity.class, edit);
		type(n, R.id.et_name, "Cy");
		tap(n, R.id.right_tv);
		shadowOf(p).receiveResult(edit, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		// That user starts with no profile, so the null check keeps the poll from failing before
		// the first change is stored.
		until(() -> user().getUserResponse() != null && "Cy".equals(user().getUserResponse().getNick()));
	}

	@Test
	public void job7_avatar() throws Exception {
		registeredWithProfile(newAccount(), "secret1", "Ann");
		// a photo in the gallery, saved as a camera app saves it (Robolectric's MediaStore keeps it as a file)
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		// The insert returns the photo's uri. Its DATA column gives the file path Robolectric
		// assigned, where the JPEG is then written after creating the missing directories.
		Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		File f;
		try (Cursor c = app.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			f = new File(c.getString(0));
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
		}

		PersonalInfoActivity p = personalInfo();
		tap(p, R.id.personal_rela_head);
		MultiImageSelectorActivity select = follow(p, MultiImageSelectorActivity.class);
		GridView grid = (GridView) select.findViewById(R.id.multi_image_grid);
		// populateItems builds the grid's child views from its adapter so that getChildAt can find
		// the tile at position 1.
		shadowOf(grid).populateItems();
		assertTrue(grid.performItemClick(grid.getChildAt(1), 1, 1));
		PreviewPhotoActivity preview = follow(select, PreviewPhotoActivity.class);
		// Confirming is done with a finger at the button's place on the screen rather than a
		// direct click.
		touch(preview, R.id.right_tv);
		// Confirming the preview closes both the preview and the selector.
		assertTrue(select.isFinishing() && preview.isFinishing());
		// The avatar id is polled until the upload has stored it, then checked against the
		// server's record.
		String icon = until(() -> user().getUserResponse().getIcon());
		assertTrue(server("movnow/info_get?user_id=" + user().getUser_id()).contains("\"icon\":\"" + icon + "\""));
		MineInfoActivity mine = open(MineInfoActivity.class, new Intent(app, MineInfoActivity.class));
		SimpleDraweeView head = (SimpleDraweeView) mine.findViewById(R.id.mine_img_head);
		until(() -> head.getHierarchy().hasImage());
		assertTrue(Files.readString(Stands.server().logFile).contains("GET " + icon));
	}

	@Test
	public void job8_minePage() throws Exception {
		registeredWithProfile(newAccount(), "secret1", "Ann");
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		started(); // its permission requests
		// A band bound to this user is put into BlueToothUtil's shared device list. The finally
		// block removes it, so it does not stay for later tests.
		DeviceBean band = new DeviceBean("C4:7C:8D:6A:12:34", "Band-W030P", 1, true);
		band.setUid(user().getUser_id());
		band.setDeviceType("W030P");
		BlueToothUtil.getInstance(null).addDevices(band);
		try {
			touch(main, R.id.tran_title_img_left);
			MineInfoActivity mine = follow(main, MineInfoActivity.class);
			until(((SimpleDraweeView) mine.findViewById(R.id.mine_img_head)).getHierarchy()::hasImage); // the default avatar
			assertEquals("Ann", ((TextView) mine.findViewById(R.id.personal_tv_nick)).getText().toString());
			tap(mine, R.id.mine_rela_sport);
			Dialog d = dialog();
			((EditText) d.findViewById(R.id.dialog_editext)).setText("8000");
			tap(d.findViewById(R.id.dialog_tem_btn_yes));
			tap(mine, R.id.mine_rela_sleep);
			d = dialog();
			((EditText) d.findViewById(R.id.dialog_editext)).setText("9");
			tap(d.findViewById(R.id.dialog_tem_btn_yes));
			// The step and sleep targets show with their units and are stored as plain ints in
			// preferences.
			assertEquals(List.of("8000 steps", "9 hours"), List.of(right(mine, R.id.mine_rela_sport), right(mine, R.id.mine_rela_sleep)));
			assertEquals(8000, PreferenceUtils.getPrefInt(app, "device_target_steps", 0));
			assertEquals(9, PreferenceUtils.getPrefInt(app, "device_target_sleep", 0));
			ListView list = (ListView) mine.findViewById(R.id.mine_list);
			shadowOf(list).populateItems();
			// With one device added the list has two rows, and the first row names the band.
			assertEquals(2, list.getCount());
			assertEquals("Band-W030P", ((TextView) list.getChildAt(0).findViewById(R.id.item_mine_tv_left)).getText().toString());
		} finally {
			BlueToothUtil.getInstance(null).deleteDevice(band);
		}
	}

	@Test
	public void job9_settings() throws Exception {
		registeredWithProfile(newAccount(), "secret1", "Ann");
		Properties config = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		Path apk = Files.createDirectories(Stands.server().dir.resolve("files/app")).resolve("movnow-1.1.apk");
		Files.copy(Path.of(config.getProperty("android_resource_apk")), apk, StandardCopyOption.REPLACE_EXISTING);

		MineInfoActivity mine = open(MineInfoActivity.class, new Intent(app, MineInfoActivity.class));
		touch(mine, R.id.tran_title_img_right);
		SettingActivity s = follow(mine, SettingActivity.class);
		tap(s, R.id.setting_unit);
		// One row on the unit wheel selects the British system.
		spin((WheelView) s.findViewById(R.id.options1), 1, 18);
		tap(s, R.id.btnSubmit);
		assertEquals(s.getString(R.string.british_system), right(s, R.id.setting_unit));

		tap(s, R.id.setting_version);
		// Waits until the latest dialog is the update dialog. dialog() then makes its views
		// visible before the confirm button is tapped.
		Dialog update = until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog ? dialog() : null);
		tap(update.findViewById(R.id.dialog_single_tem_btn_yes));
		// UpdateManager closes its dialog when the download is over (or failed): nothing of it is left to come
		until(() -> !update.isShowing());
		// The download finished, so the bar reads 100.
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.dialog_single_progress)).getProgress());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			assertTrue(Arrays.equals(Files.readAllBytes(apk), in.readAllBytes()));
		}

		tap(s, R.id.setting_language);
		// Nine rows on the language wheel switch the locale to Korean. The settings and mine
		// screens close, and the main screen opens again.
		spin((WheelView) s.findViewById(R.id.options1), 9, 18);
		tap(s, R.id.btnSubmit);
		assertTrue(s.isFinishing() && mine.isFinishing());
		assertEquals("ko", app.getResources().getConfiguration().locale.getLanguage());
		MainActivity main = follow(s, MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		shadowOf(grid).populateItems();
		// The main grid's first tile now speaks of miles, so the unit change carried through.
		assertTrue(HealthJobsBase.texts(grid.getChildAt(0)).contains("mile"));

		mine = open(MineInfoActivity.class, new Intent(app, MineInfoActivity.class));
		touch(mine, R.id.tran_title_img_right);
		s = follow(mine, SettingActivity.class);
		assertEquals(s.getString(R.string.hanyu), right(s, R.id.setting_language));
		tap(s, R.id.setting_language);
		// This wheel move ends on Dutch, checked both by the locale and by the setting's label on
		// a reopened screen.
		spin((WheelView) s.findViewById(R.id.options1), 8, 18);
		tap(s, R.id.btnSubmit);
		assertEquals("nl", app.getResources().getConfiguration().locale.getLanguage());
		mine = open(MineInfoActivity.class, new Intent(app, MineInfoActivity.class));
		touch(mine, R.id.tran_title_img_right);
		s = follow(mine, SettingActivity.class);
		assertEquals(s.getString(R.string.helanyu), right(s, R.id.setting_language));
		started(); // MainActivity's permission requests
		// Confirming exit deletes the stored user and opens only the login screen.
		tap(s, R.id.setting_exit);
		tap(dialog().findViewById(R.id.dialog_single_tem_btn_yes));
		assertNull(user());
		assertEquals(List.of("LoginActivity"), started());
	}
}
