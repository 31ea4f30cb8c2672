/*
 * Checks that the zipinfo job clears the zipinfo cache and reloads it with Canadian and then US
 * postal codes. Each is keyed by the hash code of the trimmed code string and holds a GEOID and a
 * shipping country. The second test shows that a NULL Canadian code raises an alert while the job
 * still exits 0.
 */
package com.obratix.bi.job.proc.ignite.zipinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.sobase.ModuleClassZipinfo;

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
		Jobs.settings("zipinfo");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void reloadsCanadianThenUsZips() throws Exception {
		IgniteCache<Integer, ModuleClassZipinfo> cache = server.getOrCreateCache("zipinfo");
		cache.put(1, new ModuleClassZipinfo());
		// " A1A " and " 10011 " are trimmed, giving the key "A1A".hashCode() and GEOID 10011.
		Jobs.sqlServer("d_zipinfo_can.csv", "statecode,code\n A1A ,10011 \n",
				"d_zipinfo_usa.csv", "zipcode,state,statecode,fips\n10001,NY,36,36061\n99999,,,\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertNull(cache.get(1));
		// One Canadian and two US rows; the entry under key 1 is gone.
		assertEquals(3, cache.size());
		ModuleClassZipinfo can = cache.get("A1A".hashCode());
		assertEquals("10011", can.getGEOID());
		assertEquals("CAN", can.getShippingCountry());
		// For US rows the GEOID is the fips value.
		assertEquals("36061", cache.get("10001".hashCode()).getGEOID());
		assertEquals("USA", cache.get("10001".hashCode()).getShippingCountry());
		// NULL fips: default GEOID
		assertEquals("00000", cache.get("99999".hashCode()).getGEOID());
		assertEquals(0, Jobs.lines(out, "alerts.jsonl").size());
	}

	@Test
	public void nullCanadianCodeEndsTheLoadWithAnAlert() throws Exception {
		// The US table has only its header, and only the alert count is checked.
		Jobs.sqlServer("d_zipinfo_can.csv", "statecode,code\nA1A,\n", "d_zipinfo_usa.csv", "zipcode,state,statecode,fips\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());
	}
}
