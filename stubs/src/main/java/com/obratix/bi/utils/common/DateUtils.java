package com.obratix.bi.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Replacement of the maker's DateUtils: formats and parses dates in the local time zone.
 */
public class DateUtils {

	/** Now, formatted with the pattern. */
	public static String getDateTime(String pattern) {
		return getDateTime(new Date(), pattern);
	}

	public static String getDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Now plus dayOffset days, formatted with the pattern. */
	public static String getDateTime_day(int dayOffset, String pattern) {
		return getDateTime(new Date(System.currentTimeMillis() + dayOffset * 86400000L), pattern);
	}

	/** Local midnight of today plus dayOffset days. */
	public static Date getDateStart(int dayOffset) {
		ZoneId zone = ZoneId.systemDefault();
		return Date.from(LocalDate.now(zone).plusDays(dayOffset).atStartOfDay(zone).toInstant());
	}

	public static Date getDate(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}
}
