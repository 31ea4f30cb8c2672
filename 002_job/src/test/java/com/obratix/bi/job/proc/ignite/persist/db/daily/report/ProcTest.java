/*
 * Checks that the daily report job deletes rows older than seven days from the MariaDB
 * daily_report table and rewrites today's row with the sum of today's SoMerge amounts up to 17:00.
 * It uses soMerge and mariaDb from the dynamic persist test, so it needs the same database and
 * schema script.
 */
package com.obratix.bi.job.proc.ignite.persist.db.daily.report;

import static com.obratix.bi.job.proc.ignite.dynamic.persist.ProcTest.mariaDb;
import static com.obratix.bi.job.proc.ignite.dynamic.persist.ProcTest.soMerge;
import static org.junit.Assert.assertEquals;

import com.obratix.bi.job.Jobs;

import java.time.LocalDate;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.Ignition;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("dailyReport");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		// The job leaves its client node running
		Ignition.stopAll(true);
	}

	/**
	 * Midnight of the day offset days from today, as the literal for the dt column.
	 */
	private static String day(int offset) {
		return LocalDate.now().plusDays(offset) + " 00:00:00";
	}

	@Test
	public void replacesTodaysRowsAndDropsRowsOlderThan7Days() throws Exception {
		// Today from 00:00 to 17:00 counts: 18:00 and yesterday stay out
		soMerge(server, "a.example", 0, "01:00:00", 10.0, "a.example", 0, "02:00:00", 5.5,
				"a.example", 0, "18:00:00", 100.0, "a.example", -1, "10:00:00", 100.0);
		// Seeds one row from 10 days ago, one from 3 days ago and one for today as an earlier run
		// would leave it.
		mariaDb("DELETE FROM daily_report",
				"INSERT INTO daily_report VALUES ('" + day(-10) + "', 1, 'old', 'c', 'g', 'i'), ('" + day(-3)
						+ "', 2, 'kept', 'c', 'g', 'i'), ('" + day(0) + "', 3, 'earlier run', 'c', 'g', 'i')");

		assertEquals(0, Jobs.run(Proc.class.getName()));

		// 10.0 + 5.5 = 15.5 for today; the 10-day-old row is gone, the 3-day-old row stays, and
		// the last column is the latest time counted, 02:00.
		assertEquals(List.of(day(-3) + "|2|kept|c|g|i", day(0) + "|15.5|a.example|Laptops|G1|" + LocalDate.now() + " 02:00:00"),
				mariaDb("SELECT * FROM daily_report ORDER BY dt"));
	}
}
