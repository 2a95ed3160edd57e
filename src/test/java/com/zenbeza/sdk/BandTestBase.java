package com.zenbeza.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import band.Band;

import com.zenbeza.bracelet.bletask.BleProgressCallback;
import com.zenbeza.hw.bleservice.VLBleServiceManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app's ZenbezaSDK (set up by MovnowApplication) against the band stand-in (stubs/band). */
@RunWith(RobolectricTestRunner.class)
public abstract class BandTestBase {

	protected Application app;
	protected Band band;
	protected final ZenbezaSDK sdk = ZenbezaSDK.getInstance();

	@Before
	public void startBand() {
		app = RuntimeEnvironment.getApplication();
		VLBleServiceManager.getInstance().unBindService(); // no bind under way from an earlier test (see HealthJobsBase)
		band = new Band("Band-W030P", "C4:7C:8D:6A:12:34").attach(app);
	}

	@After
	public void stopBand() {
		sdk.onDestory();
		band.stop();
	}

	/** binds the band as the given device type; the test plays the user's tap when the band asks for it */
	protected void bind(String type) {
		band.type = type;
		AtomicReference<Object> r = new AtomicReference<>();
		sdk.bindDevice(band.name, band.mac, new BindDeviceListener() {
			public void onFail(String s) { r.set("fail " + s); }
			public void onComplete() { r.set("complete"); }
			public void onClickToBind() { band.tap(); }
		});
		assertEquals("complete", await(r));
	}

	/** runs a band job and returns what its callback finished with */
	protected Object run(Consumer<BleProgressCallback> job) {
		AtomicReference<Object> r = new AtomicReference<>();
		job.accept(new BleProgressCallback() {
			public void onStart(Object o) {}
			public void onFinish(Object o) { r.set(o == null ? "null" : o); }
			public void onFailed(Object o) { r.set(new AssertionError("failed: " + o)); }
			public void onProgress(int p) {}
		});
		Object o = await(r);
		if (o instanceof AssertionError) throw (AssertionError) o;
		return o;
	}

	/** lets the main looper run (and its clock go on) until the condition holds, at most 20 s */
	protected static void until(BooleanSupplier c) {
		for (int i = 0; i < 2000 && !c.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	protected static <T> T await(AtomicReference<T> r) {
		until(() -> r.get() != null);
		return r.get();
	}
}
