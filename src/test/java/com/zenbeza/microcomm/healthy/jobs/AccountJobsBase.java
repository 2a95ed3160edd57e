package com.zenbeza.microcomm.healthy.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zenbeza.microcomm.healthy.jobs.HealthJobsBase.http;
import static com.zenbeza.microcomm.healthy.jobs.HealthJobsBase.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.Stands;
import com.zenbeza.microcomm.healthy.bean.ServerInfo;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.main.activity.EditPersonalActivity;
import com.zenbeza.microcomm.healthy.main.activity.GuidePageActivity;
import com.zenbeza.microcomm.healthy.main.activity.LoginActivity;
import com.zenbeza.microcomm.healthy.main.activity.RegisterAndForgetActivity;
import com.zenbeza.microcomm.healthy.main.activity.SplashActivity;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 10: the app as a fresh install with the web service stand-in up, and the user's steps through the account screens.
 * Graphics are drawn natively so that images decode as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AccountJobsBase {

	protected Application app;

	@Before
	public void freshInstall() {
		Stands.server();
		app = RuntimeEnvironment.getApplication();
		// the app keeps these files at paths fixed when their classes load: a fresh install has neither
		new File(User.FILENAME).delete();
		new File(ServerInfo.FILENAME).delete();
	}

	/** HealthJobsBase's wait, failing when the condition is still not met */
	protected static void until(BooleanSupplier c) {
		HealthJobsBase.until(c);
		assertTrue("condition not met in 20 s", c.getAsBoolean());
	}

	protected static <T> T until(Callable<T> value) {
		Object[] v = new Object[1];
		until(() -> {
			try {
				return (v[0] = value.call()) != null;
			} catch (Exception e) {
				return false;
			}
		});
		@SuppressWarnings("unchecked") T t = (T) v[0];
		return t;
	}

	/** every screen the app started since the last look (short class names) */
	protected List<String> started() {
		List<String> l = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			l.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		return l;
	}

	/** the one screen this screen started, opened as the platform opens it */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return open(c, next);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void tap(View v) {
		assertTrue(v.performClick());
	}

	protected static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** a finger on the view where it shows on the screen: the window's top view there gets the touch */
	protected static void touch(Activity a, int id) {
		HealthJobsBase.touch(a, a.findViewById(id));
	}

	/** drags a picker wheel by whole rows (positive: on to later items), as a finger does */
	protected static void spin(WheelView w, int rows, float textSizeSp) {
		float row = (int) (w.getResources().getDisplayMetrics().density * textSizeSp * 1.8f);
		long t = SystemClock.uptimeMillis();
		w.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		w.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** the dialog on screen; as on a phone when its window comes up, its views learn that they are visible (Robolectric leaves that out for dialogs) */
	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ReflectionHelpers.callInstanceMethod(View.class, d.getWindow().getDecorView(), "dispatchVisibilityAggregated",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		return d;
	}

	protected static User user() {
		return (User) SerializeUtils.deserialization(User.FILENAME);
	}

	/** a GET to the web service stand-in, as any client of the service makes it */
	protected static String server(String pathAndQuery) throws Exception {
		return http("http://web.healthapp.example/" + pathAndQuery, null);
	}

	protected static String newAccount() {
		return "u" + System.nanoTime() + "@mail.example";
	}

	/** the app from the launcher: the splash screen until it closes */
	protected SplashActivity launch() {
		SplashActivity s = open(SplashActivity.class, new Intent(app, SplashActivity.class).setAction(Intent.ACTION_MAIN));
		until(s::isFinishing);
		return s;
	}

	/** from the launcher: the splash screen, the guide on first run (skipped), then the login screen */
	protected LoginActivity loginScreen() {
		launch();
		Activity next = open(GuidePageActivity.class, shadowOf(app).getNextStartedActivity());
		started();
		tap(next, R.id.tv_skip);
		return follow(next, LoginActivity.class);
	}

	/** asks for the captcha for the account typed, reads it as a person does, and sends the verification code */
	protected static void verificationCode(RegisterAndForgetActivity r, String account) throws Exception {
		type(r, R.id.rf_account, account);
		tap(r, R.id.rf_tv_get);
		Dialog captcha = dialog();
		SimpleDraweeView image = (SimpleDraweeView) captcha.findViewById(R.id.iv_code);
		until(() -> image.getHierarchy().hasImage());
		String code = Stands.logged("captcha for " + account + ":");
		((EditText) captcha.findViewById(R.id.et_code)).setText(code);
		tap(captcha.findViewById(R.id.dialog_tem_btn_yes));
		until(() -> !r.findViewById(R.id.rf_tv_get).isEnabled());
		type(r, R.id.rf_auth_code, Stands.logged("mail to " + account + ": verification code"));
	}

	/** registers the account through the app's screens; returns the profile screen the app opens next */
	protected EditPersonalActivity register(String account, String psw) throws Exception {
		LoginActivity login = loginScreen();
		tap(login, R.id.login_register);
		RegisterAndForgetActivity r = follow(login, RegisterAndForgetActivity.class);
		verificationCode(r, account);
		type(r, R.id.rf_psw, psw);
		tap(r, R.id.rf_btn);
		until(r::isFinishing);
		return follow(r, EditPersonalActivity.class);
	}

	/** a registered user who completed the profile (nick, boy, born 30 years ago, 175 cm, the weight picker's first value) */
	protected EditPersonalActivity registeredWithProfile(String account, String psw, String nick) throws Exception {
		EditPersonalActivity e = register(account, psw);
		((EditText) e.findViewById(R.id.personal_nick).findViewById(R.id.personal_rela_et_right)).setText(nick);
		tap(e, R.id.personal_sex);
		tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sex_img_boy));
		tap(e, R.id.personal_old);
		spin((WheelView) e.findViewById(R.id.year), -30, 18);
		tap(e, R.id.btnSubmit);
		tap(e, R.id.personal_height);
		spin((WheelView) e.findViewById(R.id.weight_two), 6, 24);
		tap(e, R.id.btnSubmit);
		tap(e, R.id.personal_weight);
		tap(e, R.id.btnSubmit);
		tap(e, R.id.editp_tv_complete);
		until(e::isFinishing);
		// the profile screen also asked for camera and storage permissions: those requests go too
		assertTrue(started().contains("MainActivity"));
		return e;
	}
}
