/*
 * Checks that the predict history job writes, for each BU and each ten-minute slot of the day, the
 * share of the BU's total amount reached by that time, and that main prints all 1440 minute
 * labels. Cache keys are the lowercase BU followed by "HH:MM".
 */
package com.obratix.bi.job.proc.ignite.predict.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obratix.bi.job.Jobs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("predictHistory");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void writesRunningShareEveryTenthMinute() throws Exception {
		Jobs.sqlServer("ETL_RTM_F_HistoricalSO_Predict.csv", "bu,sodate,soamount\nALL,2024-01-01,10\n",
				"ETL_RTM_F_HistoricalSO_Predict.2.csv",
				"bu,time,soamount\nALL,00:05,5\nALL,10:00,3\nALL,23:59,2\nUSA,00:00,4\nCAN,12:00,\n");

		assertEquals(0, Jobs.run(Proc.class.getName()));

		IgniteCache<String, Double> cache = server.cache("HistoricalSOPredict");
		// Three BUs (ALL, USA and CAN) times 144 ten-minute slots gives 432 keys.
		assertEquals(3 * 144, cache.size());
		assertEquals(0.0, cache.get("all00:00"), 0);
		// By 00:10 only the 00:05 amount counts: 5 / 10 = 0.5.
		assertEquals(0.5, cache.get("all00:10"), 1e-9);
		// ALL totals 5 + 3 + 2 = 10; the 10:00 amount counts in its own slot, so 10:00 gives (5 +
		// 3) / 10 = 0.8.
		assertEquals(0.8, cache.get("all10:00"), 1e-9);
		// 23:59 is no tenth minute: the last key stays below the whole day
		assertEquals(0.8, cache.get("all23:50"), 1e-9);
		// USA's single amount of 4 is at 00:00, so its share is already 1.0 in the first slot.
		assertEquals(1.0, cache.get("usa00:00"), 1e-9);
		// A BU whose total is 0 (a NULL amount) gets 0 everywhere
		assertEquals(0.0, cache.get("can23:50"), 0);
	}

	@Test
	public void mainPrintsTheMinuteKeys() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output goes to a buffer; finally restores the real stdout even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			Proc.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String keys = out.toString().trim();
		assertTrue(keys.startsWith("[\"00:00\",\"00:01\",") && keys.endsWith(",\"23:59\"]"));
		// 24 × 60 = 1440 labels, separated by commas.
		assertEquals(1440, keys.split(",").length);
	}
}
