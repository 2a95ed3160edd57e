package com.zenbeza.microcomm.healthy.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	}

	/**
	 * A mainland China mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 6 to 16 letters or digits.
	 */
	public static boolean isVaildPassword(String password) {
		return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
	}

	/**
	 * Whole years from the birthday to today.
	 */
	public static int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * Length in UTF-8 bytes, as the band receives the text.
	 */
	public static int getStringByteLenths(String str) throws UnsupportedEncodingException {
		return str.getBytes("UTF-8").length;
	}

	/**
	 * The longest head of str whose UTF-8 form has at most len bytes; no character is split.
	 */
	public static String substringByte(String str, int len) throws UnsupportedEncodingException {
		int bytes = 0;
		int i = 0;
		while (i < str.length()) {
			int cp = str.codePointAt(i);
			int n = new String(Character.toChars(cp)).getBytes("UTF-8").length;
			if (bytes + n > len) {
				break;
			}
			bytes += n;
			i += Character.charCount(cp);
		}
		return str.substring(0, i);
	}

	/**
	 * Tenths of a degree to text: 367 gives "36.7".
	 */
	public static String convertTempToString(int temp) {
		return temp / 10 + "." + Math.abs(temp % 10);
	}
}
