/*
 * Formats the current moment in the default time zone as year-month-day and 24-hour time to the
 * second.
 */
package com.branetix.vrvedioyule.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowtime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
