/*
 * Starts an Ignite server node, runs the b2b job over a CSV in which customer 101 appears twice,
 * and checks the b2btype cache, which is keyed by customer number.
 */
package com.obratix.bi.job.proc.ignite.customer.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.sobase.ModuleClassCustomerForB2B;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("b2b");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void loadsOneEntryPerCustomerNumber() throws Exception {
		IgniteCache<Integer, ModuleClassCustomerForB2B> cache = server.getOrCreateCache("b2btype");
		// A stale entry that the run must remove.
		cache.put(7, new ModuleClassCustomerForB2B());
		Jobs.sqlServer("D_CustomerForB2B_SCD.csv", "customernumber,b2bType\n"
				+ "101,B2B Wholesale Group\n102,B2B Wholesale Group\n101,B2B Wholesale Group\n");
		Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertNull(cache.get(7));
		// The two 101 rows collapse into one entry, which leaves two entries in all.
		assertEquals(2, cache.size());
		assertEquals(Integer.valueOf(102), cache.get(102).getCustomerNumber());
		assertEquals("B2B Wholesale Group", cache.get(101).getB2BType());
	}
}
