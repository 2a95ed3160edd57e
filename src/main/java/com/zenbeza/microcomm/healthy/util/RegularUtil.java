package com.zenbeza.microcomm.healthy.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtil {

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	/**
	 * The first number of a height or weight text: "169 cm" gives "169", "61.0 kg" gives "61.0";
	 * null when there is none.
	 */
	public static String getHeightOrWeight(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = NUMBER.matcher(str);
		return m.find() ? m.group() : null;
	}
}
