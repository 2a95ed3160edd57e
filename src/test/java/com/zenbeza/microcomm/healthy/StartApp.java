package com.zenbeza.microcomm.healthy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import band.Band;

import com.zenbeza.microcomm.healthy.jobs.HealthJobsBase;
import com.zenbeza.microcomm.healthy.main.activity.SplashActivity;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README): Android's part, played by Robolectric. It starts the app as the platform does
 * (the manifest's MovnowApplication, then the launcher SplashActivity) with the web service stand-in up, follows each
 * screen the app opens, prints its activity and visible texts and saves a PNG of it in target/screens. The taps
 * named in -Dstart.taps (view id names, in order) are the user's, each on the first screen that shows that view.
 * -Dstart.state=user starts with a user registered and stored and the band stand-in bound, as after a first use.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Stands.server();
		if ("user".equals(System.getProperty("start.state"))) {
			MovnowApplication app = (MovnowApplication) RuntimeEnvironment.getApplication();
			PreferenceUtils.setPrefBoolean(app, "isfirst", false);
			HealthJobsBase.newUser();
			HealthJobsBase.bind(app, new Band("Band-W030P", HealthJobsBase.MAC));
		}
		List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
		taps.remove("");
		Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		for (int n = 1; next != null && n <= 10; n++) {
			Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			settle();
			show(a, n);
			while (!taps.isEmpty() && tap(a, taps.get(0))) {
				taps.remove(0);
				settle();
			}
			next = null; // the next screen of this app's; the system's own (permissions, Bluetooth) are not followed
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				next = next == null && i.getComponent() != null ? i : next;
			}
		}
	}

	/** lets the app's main thread, its animations (Fresco's fade-in) and its network answers run for a few seconds */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static boolean tap(Activity a, String idName) {
		View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		return v != null && v.performClick();
	}

	private static void show(Activity a, int n) throws Exception {
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("screen " + n + ": " + a.getClass().getSimpleName() + " " + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b)); // a first draw starts Fresco's fade-in; the second shows the image faded in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
