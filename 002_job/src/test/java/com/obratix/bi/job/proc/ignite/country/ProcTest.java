/*
 * Starts an Ignite server node in the test JVM, runs the country job over a CSV table and checks
 * the CountryMapping cache. The node is stopped once the class is done.
 */
package com.obratix.bi.job.proc.ignite.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obratix.bi.job.Jobs;

import java.io.File;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("country");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void loadsCountriesReplacingEarlierKeys() throws Exception {
		IgniteCache<String, String> cache = server.getOrCreateCache("CountryMapping");
		// The OLD key must be gone after the run, which shows the job replaces earlier keys.
		cache.put("OLD", "from an earlier run");
		// 'us ' is lower case with a trailing space, yet it is stored as US, so codes are trimmed
		// and upper-cased.
		Jobs.sqlServer("ETL_RTM_D_CountryMapping.csv",
				"countrycharcode,countryname,contientname\nus ,United States,North America\nca,Canada,\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertNull(cache.get("OLD"));
		assertEquals("United States", cache.get("US"));
		assertEquals("United States", cache.get("COUNTRYNAME_US"));
		assertEquals("North America", cache.get("CONTINENTNAME_US"));
		// No continent: the other two keys stay, and an alert goes out
		assertEquals("Canada", cache.get("COUNTRYNAME_CA"));
		assertNull(cache.get("CONTINENTNAME_CA"));
		// Five keys: US, COUNTRYNAME_US and CONTINENTNAME_US, plus CA and COUNTRYNAME_CA.
		assertEquals(5, cache.size());
		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());
		// The alert names the job's class.
		assertTrue(Jobs.lines(out, "alerts.jsonl").get(0).contains("country.Proc"));
	}
}
