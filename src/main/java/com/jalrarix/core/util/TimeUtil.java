package com.jalrarix.core.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times in seconds since 1970.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	public static String toDateAndTime(long seconds) {
		return toDateWithFormat(seconds, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toDateWithFormat(long seconds, String pattern) {
		// A new format is built on every call because SimpleDateFormat cannot be shared between
		// threads; it uses the default time zone.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}

	/** The date text reads in pattern; null when it does not fit. */
	public static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/** Whole days from start to end. */
	public static long getBetweenDays(long start, long end) {
		// Division drops the remainder: 47 hours give 1 day, and an end before start gives a
		// negative count.
		return (end - start) / (24 * 3600);
	}
}
