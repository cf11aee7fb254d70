package com.ib.system.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Помощни методи за работа с дати.
 */
public class DateUtils {

	private DateUtils() {
	}

	/** @return минималната дата в системата - 01.01.1900 */
	public static Date systemMinDate() {
		// A new Date is built on every call, so callers may change the result. It is midnight in
		// the JVM's default time zone.
		return new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime();
	}

	/** @return датата в 00:00:00.000 или null */
	public static Date startDate(Date date) {
		if (date == null) {
			return null;
		}
		// The day boundary follows the JVM's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** @return датата в 23:59:59.999 или null */
	public static Date endDate(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		// Next day's start minus 1 ms, e.g. 15.03 10:20 -> 16.03 00:00:00.000 -> 15.03
		// 23:59:59.999.
		c.setTime(startDate(date));
		c.add(Calendar.DATE, 1);
		c.add(Calendar.MILLISECOND, -1);
		return c.getTime();
	}

	/** @return дали двете дати са от един и същи ден */
	public static boolean sameStartDate(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			// Two nulls count as the same day; one null does not.
			return d1 == d2;
		}
		return startDate(d1).getTime() == startDate(d2).getTime();
	}

	/** @return датата във формат dd.MM.yyyy или null */
	public static String printDate(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return date == null ? null : new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	/** @return датата във формат dd.MM.yyyy HH:mm:ss или null */
	public static String printDateFull(Date date) {
		return date == null ? null : new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
	}
}
