/*
 * Builds ordered maps of the day's clock times in "HH:mm" form, each set to 0.0. timeMapBuilder
 * gives one key per minute and timeMapBuilder10Min one per ten minutes; both step a single
 * Calendar forward from midnight through getDate.
 */
package com.obratix.bi.job.proc.ignite.predict.history;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Utils {

	final static Logger logger = Logger.getLogger(Utils.class);
	private static SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");

	/**
	 * Seconds and milliseconds are left as they are; the "HH:mm" format hides them.
	 */
	private static Calendar getDateStart() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		return cal;
	}

	/**
	 * Moves cal itself forward, so each call continues from where the previous one stopped.
	 */
	private static String getDate(int offset, Calendar cal) {
		cal.add(Calendar.MINUTE, offset);
		return fmt.format(cal.getTime()).trim();
	}

	public static Map<String, Double> timeMapBuilder() {

		Calendar cal = getDateStart();

		Map<String, Double> map = new LinkedHashMap<>();

		// The first pass adds 0 minutes to record 00:00, and the other 1439 each add one, ending
		// at 23:59.
		for (int i = 0; i < 24 * 60; i++) {

			if (i == 0) {
				map.put(getDate(0, cal), 0d);
			} else {
				map.put(getDate(1, cal), 0d);
			}
		}

		return map;
	}

	public static Map<String, Double> timeMapBuilder10Min() {

		Calendar cal = getDateStart();

		Map<String, Double> map = new LinkedHashMap<>();

		// Gives 144 keys, 00:00 through 23:50.
		for (int i = 0; i < 24 * 6; i++) {

			if (i == 0) {
				map.put(getDate(0, cal), 0d);
			} else {
				map.put(getDate(10, cal), 0d);
			}
		}

		return map;
	}
}
