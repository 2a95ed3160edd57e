/*
 * Splits a Date into year, month and day in the default time zone, adding 1 because Calendar
 * months count from 0.
 */
package com.zenbeza.hw.bleservice.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	/**
	 * @return {年, 月(1-12), 日}
	 */
	public static int[] getYearMonthDayArrayByDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH) };
	}
}
