package com.zenbeza.sdk;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;

import com.zenbeza.microcomm.healthy.bean.event.TakePhotoMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Shadows;

public class BandMeasureTest extends BandTestBase {

	private final List<String> seen = new CopyOnWriteArrayList<>();

	@Test
	public void measurementsAndLivePushesReachTheirObservers() {
		bind("W030P");
		band.hr = 81;
		band.spo2 = 96;
		band.bpHigh = 125;
		band.bpLow = 82;
		band.temp = 368;
		sdk.registerHeartRateObserver(new HeartRateObserver() {
			public void receiveHeartRate(int h) { seen.add("hr " + h); }
			public void endHeartRateTest(int h) { seen.add("hr end " + h); }
		});
		sdk.registerBloodOxygenObserver(d -> seen.add("spo2 " + d.bloodOxygenValue));
		sdk.registerBloodPressuessObserver(d -> seen.add("bp " + d.hightBloodPressuess + "/" + d.lowBloodPressuess));
		sdk.registerTemperatureObserver(t -> seen.add("temp " + t.temperatureValue));
		sdk.registerStepObserver(s -> seen.add("steps " + s));
		sdk.registerPowerObserver(p -> seen.add("power " + p));
		assertEquals(0, run(cb -> sdk.openOrCloseOneTimeHeartRateTest(cb, true)));
		run(cb -> sdk.testBloodOxygen(true, cb));
		run(cb -> sdk.testBloodPress(true, cb));
		run(cb -> sdk.testThermometer(true, 1, 0, false, cb));
		band.pushSteps();
		band.pushBattery();
		until(() -> seen.size() == 7);
		assertEquals(List.of("hr 81", "hr end 81", "spo2 96", "bp 125/82", "temp 368", "steps 4321", "power 87"), seen);
	}

	@Test
	public void findPhoneAndShutterPushesReachSmsAndPhoneReceiver() {
		bind("W030P");
		sdk.registerFindPhoneObserver(() -> seen.add("find phone"));
		EventBus.getDefault().register(this);
		band.findPhone();
		band.shutter();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> seen.size() == 2 && Shadows.shadowOf(nm).size() == 1);
		EventBus.getDefault().unregister(this);
		assertEquals(List.of("find phone", "shutter"), seen);
		assertEquals(1, Shadows.shadowOf(nm).size());
	}

	@Subscribe
	public void onTakePhoto(TakePhotoMessage m) {
		seen.add("shutter");
	}
}
