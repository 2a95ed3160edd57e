/*
 * Binds a W030P band before each test, then checks battery and firmware queries and a language
 * change against the band's state.
 */
package com.zenbeza.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class BandQueryTest extends BandTestBase {

	@Before
	public void bindBand() {
		bind("W030P");
	}

	@Test
	public void batteryIsTheBandsCharge() {
		band.battery = 64;
		assertEquals(64, run(cb -> sdk.queryDevicePower(cb)));
	}

	@Test
	public void firmwareVersionIsTheBandsVersion() {
		band.firmware = 0x0132;
		// 0x0132 is 306 in decimal, which comes back as a string.
		assertEquals("306", run(cb -> sdk.queryFirmwareVersion(cb)));
	}

	@Test
	public void languageIsSetOnTheBand() {
		assertEquals(3, run(cb -> sdk.syncDeviceLanguage(cb, 3)));
		assertEquals(3, band.language);
	}
}
