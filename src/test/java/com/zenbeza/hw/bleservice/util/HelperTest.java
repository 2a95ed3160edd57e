package com.zenbeza.hw.bleservice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTest {

	@Test
	public void hexAndByteConversions() {
		byte[] frame = { 0x5A, 0x0D, 0x00, (byte) 0x80, (byte) 0xFF };
		assertEquals("5A 0D 00 80 FF", Helper.bytesToHexString(frame));
		assertEquals("5A0D0080FF", Helper.bytesToNoSpaceHexString(frame));
		assertArrayEquals(frame, Helper.hexToBytesArray("5a0d0080ff"));
		assertArrayEquals(frame, Helper.hexToBytesArray("5A 0D 00 80 FF"));

		assertEquals("0102A0B0C0D0E0F0", Helper.bytesToDeviceId(Helper.hexToBytesArray("0102A0B0C0D0E0F0")));
		assertEquals("", Helper.bytesToDeviceId(new byte[8]));
		assertArrayEquals("13800".getBytes(), Helper.getNeedSendNumberByteArray("13800"));

		assertArrayEquals(new byte[] { 0x00, 0x00, 0x13, (byte) 0x88 }, NumberToByteArray.intToBytes(5000));
		assertEquals(0x12345678, NumberToByteArray.bytesToInt(NumberToByteArray.intToBytes(0x12345678)));
	}
}
