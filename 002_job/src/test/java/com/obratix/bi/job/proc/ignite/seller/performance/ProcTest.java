/*
 * Checks that the seller performance job replaces the SellerPerformance cache with one JSON object
 * per seller id, keyed by the trimmed id, and leaves out any row without an id.
 */
package com.obratix.bi.job.proc.ignite.seller.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obratix.bi.job.Jobs;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("sellerPerformance");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void storesOneJsonPerSeller() throws Exception {
		IgniteCache<String, String> cache = server.getOrCreateCache("SellerPerformance");
		cache.put("old", "{}");
		Jobs.sqlServer("MPS_Report_SellerPerformance.csv", "sellerid,daykey,orderdefectrate30,voidrate30,"
				+ "ontimefulfillrate30,refundrate30,ontimereplyrate30,policyviolation30\n"
				+ "A001 ,2024-01-02,0.01,0.02,0.97,0.03,0.9,1\nB002,2024-01-02,,,,,,\n,2024-01-02,1,1,1,1,1,1\nC003,,1,1,1,1,1,1\n");
		Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertNull(cache.get("old"));
		// The row with no seller id is dropped, leaving A001, B002 and C003, and "old" is gone.
		assertEquals(3, cache.size());
		// no day key: stored without one
		assertNull(JsonParser.parseString(cache.get("C003")).getAsJsonObject().get("daykey"));
		JsonObject a = JsonParser.parseString(cache.get("A001")).getAsJsonObject();
		assertEquals("2024-01-02", a.get("daykey").getAsString());
		assertEquals(0.97, a.get("ontimefulfillrate30").getAsDouble(), 0);
		// The policyviolation30 figure of 1 reads back as an int.
		assertEquals(1, a.get("policyviolation30").getAsInt());
		// NULL figures are stored as 0
		assertEquals(0, JsonParser.parseString(cache.get("B002")).getAsJsonObject().get("voidrate30").getAsInt());
	}
}
