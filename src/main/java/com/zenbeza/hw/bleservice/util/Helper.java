/*
 * Converts between bytes and text for logs and device data: two hex formatters share one uppercase
 * digit table, a parser reads hex text back, and two helpers build device IDs and dial-number
 * bytes.
 */
package com.zenbeza.hw.bleservice.util;

/**
 * 字节与十六进制字符串转换
 */
public class Helper {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 日志格式："5A 0D 00 80"
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// The high nibble is masked after the shift so negative bytes work: 0x5A gives 5 and
			// A, and 0xFF (−1) gives F and F.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 连续格式："5A0D0080"
	 */
	public static String bytesToNoSpaceHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * "00A40000023F00" -> {0x00,0xA4,...}，空白字符被忽略
	 */
	public static byte[] hexToBytesArray(String hex) {
		String s = hex.replaceAll("\\s", "");
		// Integer division halves the digit count, so an odd trailing digit is ignored; a non-hex
		// pair makes parseInt throw NumberFormatException.
		byte[] result = new byte[s.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	/**
	 * 8字节设备ID转为十六进制字符串；全0或全FF（无ID）返回""
	 */
	public static String bytesToDeviceId(byte[] addr) {
		boolean allZero = true;
		boolean allFF = true;
		// An empty array leaves both flags true, so it also returns an empty string.
		for (byte b : addr) {
			allZero &= (b == 0);
			allFF &= (b == (byte) 0xFF);
		}
		if (allZero || allFF) {
			return "";
		}
		return bytesToNoSpaceHexString(addr);
	}

	/**
	 * 电话号码按字符逐个转为ASCII字节（长度等于号码字符数）
	 */
	public static byte[] getNeedSendNumberByteArray(String number) {
		if (number == null) {
			return new byte[0];
		}
		byte[] result = new byte[number.length()];
		for (int i = 0; i < number.length(); i++) {
			result[i] = (byte) number.charAt(i);
		}
		return result;
	}
}
