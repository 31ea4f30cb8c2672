/*
 * Checks that the RMA ratio job replaces the RMARatio cache with one JSON array per BU and item,
 * keyed by the trimmed, lowercased BU and item number joined together, and that a row without a BU
 * leaves the cache empty and raises an alert. Both tests share the static cache and put an "old"
 * entry first, so each proves the clearing whatever order the tests run in.
 */
package com.obratix.bi.job.proc.ignite.rmaratio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obratix.bi.job.Jobs;

import java.io.File;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;
	private static IgniteCache<String, String> cache;

	@BeforeClass
	public static void start() {
		Jobs.settings("rmaratio");
		server = Jobs.server();
		cache = server.getOrCreateCache("RMARatio");
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void storesOneJsonListPerBuAndItem() throws Exception {
		cache.put("old", "[]");
		Jobs.sqlServer("ETL_RTM_F_RMARatio.csv", "BU,ItemNumber,DateIndex,RMAQuantity,TotalQuantity\n"
				+ "PC ,9SIA1 ,20240101,1,10\nPC,9SIA1,20240102,2,20\nCA,9SIA1,20240101,0,5\nPC,,20240101,1,1\n");
		Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertNull(cache.get("old"));
		assertEquals(2, cache.size());
		JsonArray list = JsonParser.parseString(cache.get("pc9sia1")).getAsJsonArray();
		assertEquals(2, list.size());
		// The item number is stored trimmed.
		assertEquals("9SIA1", list.get(0).getAsJsonObject().get("ItemNumber").getAsString());
		// Rows keep their source order, so the second has TotalQuantity 20.
		assertEquals(20, list.get(1).getAsJsonObject().get("TotalQuantity").getAsInt());
		assertEquals(1, JsonParser.parseString(cache.get("ca9sia1")).getAsJsonArray().size());
	}

	@Test
	public void rowWithNoBuStoresNothingAndAlerts() throws Exception {
		cache.put("old", "[]");
		Jobs.sqlServer("ETL_RTM_F_RMARatio.csv", "BU,ItemNumber,DateIndex,RMAQuantity,TotalQuantity\n"
				+ "PC,9SIA1,20240101,1,10\n,9SIA2,20240101,1,10\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		// Even the valid PC row is missing and the old entry is gone: nothing is stored.
		assertEquals(0, cache.size());
		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());
		assertTrue(Jobs.lines(out, "alerts.jsonl").get(0).contains("NullPointerException"));
	}
}
