/*
 * Reverses a byte array in place, swapping from both ends inward; empty or one-byte arrays stay
 * unchanged.
 */
package com.zenbeza.hw.bleservice.util;

public class ByteUtil {

	/**
	 * 原地倒序
	 */
	public static void reverse(byte[] array) {
		for (int i = 0, j = array.length - 1; i < j; i++, j--) {
			byte tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}
}
