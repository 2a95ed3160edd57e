package com.zenbeza.hw.bledevice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseBleDeviceTest {

	@Test
	public void crcCcittOverGivenLength() {
		BaseBleDevice device = new BraceletNewDevice(null);
		byte[] data = "123456789xyz".getBytes();
		// CRC-16/CCITT-FALSE check value of "123456789"
		assertEquals(0x29B1, device.crc_ccitt(data, 9));
		assertEquals(0xFFFF, device.crc_ccitt(data, 0));
	}
}
