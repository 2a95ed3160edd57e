package com.zenbeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenbeza.bracelet.bean.BluetoothDeviceBean;
import com.zenbeza.hw.bleservice.util.Keeper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class BandBindTest extends BandTestBase {

	@Test
	public void aScanFindsTheBandByNameAndAddress() {
		AtomicReference<BluetoothDeviceBean> found = new AtomicReference<>();
		AtomicReference<Boolean> finished = new AtomicReference<>();
		sdk.startScanDevice(new ScanDeviceListener() {
			public void startScan() {}
			public void scanFinish() { finished.set(true); }
			public void scanFindOneDevice(BluetoothDeviceBean d) { found.set(d); }
		}, 500);
		assertEquals(Boolean.TRUE, await(finished));
		assertEquals(band.mac, found.get().getAddress());
		assertEquals(band.name, found.get().getName());
		assertFalse(sdk.isScanning());
	}

	@Test
	public void aPlainBindCompletesAndTakesTheBandsTypeAndTime() {
		bind("W030P");
		assertTrue(sdk.isConnected());
		assertTrue(sdk.isHasBindDevice());
		assertEquals("W030P", Keeper.getDeviceType(app));
		assertNotNull(band.params);
		assertFalse(band.bound);
	}

	@Test
	public void aTapToConfirmBindCompletesOnTheBandsTap() {
		bind("W179K");
		assertTrue(sdk.isHasBindDevice());
		assertTrue(band.bound);
	}

	@Test
	public void unbindClearsTheBindOnBothSides() {
		bind("W179K");
		AtomicReference<String> r = new AtomicReference<>();
		sdk.unBindDevice(new UnBindDeviceListener() {
			public void onFail(String s) { r.set("fail"); }
			public void onComplete() { if (r.get() == null) r.set("complete"); }
		});
		assertEquals("complete", await(r));
		assertFalse(band.bound);
		assertEquals("", Keeper.getBindDeviceMacAddress(app));
	}
}
