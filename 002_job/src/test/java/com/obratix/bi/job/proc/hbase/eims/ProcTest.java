/*
 * Runs the eims job for each job.type and counts the rows it loads into table EIMS, family cf,
 * through an HBase settings file that points at a new data folder each time. setUp builds 32 dated
 * rows for item AB12, from 30 days ago to tomorrow, with EIMS running from 10 to 41, plus one row
 * with no item number. The second test installs a SecurityManager that turns System.exit into an
 * exception, so the job's exit on a bad hbase.config can be caught while the JVM keeps running.
 */
package com.obratix.bi.job.proc.hbase.eims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.starter.hbase.dao.HBaseClient;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.File;
import java.security.Permission;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static File out;

	@BeforeClass
	public static void setUp() throws Exception {
		Jobs.settings("eims");
		out = Jobs.outboxes();
		// one row a day from 30 days ago to tomorrow, and a row with no item
		StringBuilder csv = new StringBuilder("@1,ItemNumber,CountryCode,IncludeVF,EIMS,Draft_EIMS\n");
		for (int i = -30; i <= 1; i++)
			csv.append(day(i) + ",AB12,USA,Y," + (40 + i) + ",1.5\n");
		// This row is dated today but has no item; the row counts below show it is never stored.
		csv.append(day(0) + ",,USA,N,1,1\n");
		Jobs.sqlServer("ETL_RTM_F_EIMS_Contract_bydate.csv", csv.toString());
	}

	private static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return DateUtils.getDateTime(cal.getTime(), "yyyy-MM-dd");
	}

	/** Points hbase.config at a settings file naming a new, empty data folder. */
	private static void newHBase() throws Exception {
		// A new data folder for each run keeps row counts from adding up across job types.
		File data = Jobs.folder();
		File conf = Jobs.folder("hbase.properties", "hbase.data.dir=" + data.getPath());
		PropertiesUtils.properties.setProperty("hbase.config", conf + "/hbase.properties");
	}

	private static long rows() throws Exception {
		return HBaseClient.getInstance().rowCountFamily("EIMS", "cf");
	}

	@Test
	public void loadsTheDaysOfEachJobType() throws Exception {
		// Each type loads that many days ending today: current 1, oneweek 7, twoweek 14, onemonth
		// 30. Tomorrow's row is never loaded.
		String[] types = { "current", "oneweek", "twoweek", "onemonth" };
		int[] days = { 1, 7, 14, 30 };
		for (int t = 0; t < types.length; t++) {
			newHBase();
			PropertiesUtils.properties.setProperty("job.type", types[t]);
			assertEquals(0, Jobs.run(Proc.class.getName()));
			assertEquals(types[t], days[t], rows());
			for (int i = 1 - days[t]; i <= 0; i++) {
				// The key is built from the lower-cased item number and a dash, the date, then the
				// country and IncludeVF lower-cased, passed through keyBuilderByMD5.
				String key = HBaseClient.keyBuilderByMD5("ab12-" + day(i) + "usay");
				// EIMS is stored as a double: for example, offset -6 gives 34.0.
				assertEquals("{\"itemNumber\":\"AB12\",\"countryCode\":\"USA\",\"includeVF\":\"Y\",\"EIMS\":" + (40 + i)
						+ ".0,\"draft_EIMS\":1.5}", HBaseClient.getInstance().get("EIMS", "cf", key).get("SourceFromDB").getAsString());
			}
		}
		newHBase();
		// job.type yearly loads no rows.
		PropertiesUtils.properties.setProperty("job.type", "yearly");
		assertEquals(0, Jobs.run(Proc.class.getName()));
		assertEquals(0, rows());
	}

	@Test
	public void alertsAndExitsWithoutAUsableHBaseConfig() throws Exception {
		File noDataDir = Jobs.folder("hbase.properties", "# no data folder\n");
		String[] configs = { "no-such.properties", noDataDir + "/hbase.properties" };
		// checkPermission allows everything, so exiting is the only thing blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			for (String config : configs) {
				PropertiesUtils.properties.setProperty("hbase.config", config);
				try {
					Jobs.run(Proc.class.getName());
					fail("no exit with " + config);
				} catch (SecurityException e) {
					// Each bad config must end the run with exit status 1.
					assertEquals("exit 1", e.getMessage());
				}
			}
		} finally {
			// Removed in finally so later code in the JVM can exit normally.
			System.setSecurityManager(null);
		}
		List<String> alerts = Jobs.lines(out, "alerts.jsonl");
		// One alert per bad config, in order: first the one naming the missing file, then the one
		// for the file with no hbase.data.dir.
		assertEquals(2, alerts.size());
		assertTrue(alerts.get(0), alerts.get(0).contains("no-such.properties"));
		assertTrue(alerts.get(1), alerts.get(1).contains("has no hbase.data.dir"));
	}
}
