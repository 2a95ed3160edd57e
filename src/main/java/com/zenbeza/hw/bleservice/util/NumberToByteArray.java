/*
 * Converts an int to four big-endian bytes and back; for example, 258 becomes {0, 0, 1, 2}.
 * Masking with 0xFF keeps negative bytes from sign-extending.
 */
package com.zenbeza.hw.bleservice.util;

/**
 * int与4字节数组（大端）互转
 */
public class NumberToByteArray {

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static int bytesToInt(byte[] bytes) {
		return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
	}
}
