package com.zenbeza.sdk;

import static org.junit.Assert.assertEquals;

import com.zenbeza.bracelet.bean.BleDeviceData;

import java.util.Calendar;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;

public class BandSyncTest extends BandTestBase {

	@Test
	public void aSyncOfEachTypeReturnsTheRecordsHeldForTheDaysAsked() {
		bind("W030P");
		for (int d : new int[] { 20240301, 20240302, 20240305 }) {
			int v = 60 + d % 100;
			band.add(0x03, d, 16, v);
			band.add(0x07, d, 1380, v, 2);
			band.add(0x20, d, 600, v);
			band.add(0x1B, d, 600, v + 30);
			band.add(0x1C, d, 600, 300 + v);
			band.add(0x1D, d, 600, v + 60, v);
			band.add(0x21, d, v, 90, 12);
			band.sportSessions.put(d, new int[] { 480, 490, 1 });
		}
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 1, 0, 0, 0);
		long from = c.getTimeInMillis(), to = from + 86400000L;
		BleDeviceData r = (BleDeviceData) run(cb -> sdk.syncStepData(from, to, cb));
		assertEquals(List.of(61, 62), map(r.syncSportDataResult, x -> x.sportStep));
		assertEquals("20240301080000", r.syncSportDataResult.get(0).sportTime);
		r = (BleDeviceData) run(cb -> sdk.syncSleepData(from, to, cb));
		assertEquals(List.of(61, 62), map(r.syncSleepDataResult, x -> x.sleepDuration));
		r = (BleDeviceData) run(cb -> sdk.syncHeartRateData(from, to, cb));
		assertEquals(List.of(61, 62), map(r.syncHeartRateDataResult, x -> x.getHeartRate()));
		assertEquals(20240302, r.syncHeartRateDataResult.get(1).getDate());
		r = (BleDeviceData) run(cb -> sdk.syncBloodOxygenData(from, to, cb));
		assertEquals(List.of(91, 92), map(r.syncBloodOxygenDataResult, x -> x.getBloodOxygen()));
		r = (BleDeviceData) run(cb -> sdk.syncThermometerData(from, to, true, cb));
		assertEquals(List.of(361, 362), map(r.syncThermometerDataResult, x -> x.getTemp()));
		r = (BleDeviceData) run(cb -> sdk.syncBloodPressData(from, to, cb));
		assertEquals(List.of(121, 122), map(r.syncBloodPressDataResult, x -> x.getHightpress()));
		r = (BleDeviceData) run(cb -> sdk.syncSportModeData(from, to, cb));
		assertEquals(List.of(61, 62), map(r.syncSportModeDataResult, x -> x.getTotalStep()));
		assertEquals(480, r.syncSportModeDataResult.get(0).getStartTime());
	}

	private static <T> List<Integer> map(List<T> l, Function<T, Integer> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}
}
