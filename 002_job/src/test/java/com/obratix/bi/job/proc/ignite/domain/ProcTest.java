/*
 * Checks that the domain job fills the category, brand, description and domain of today's SoMerge
 * rows, taking them from the ItemDesc cache first and from an HTTP item service otherwise, and
 * that it builds a lowercase category-to-domain map from a CSV. A local HttpServer answers as the
 * item service and records each requested path in asked, so the test can prove which item numbers
 * went out over HTTP. The server has to start before Jobs.server() and Jobs.run, because its port
 * is only known after binding and is written into the item.api.url setting.
 */
package com.obratix.bi.job.proc.ignite.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.sobase.ModuleClassItemDesc;
import com.obratix.bi.sobase.ModuleClassSOMerge;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.affinity.AffinityKey;
import org.apache.ignite.configuration.CacheConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;
	private static HttpServer itemApi;
	/**
	 * Shared with the handler thread, which appends each request path; the last assertions compare
	 * it as a set, so order and repeats do not matter.
	 */
	private static final List<String> asked = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		itemApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		itemApi.createContext("/item/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			// Paths ending in "3" get the literal JSON null, which drives the alert case for item
			// N82E16800000003; every other item gets the same phone record.
			byte[] body = exchange.getRequestURI().getPath().endsWith("3") ? "null".getBytes() : ("{\"groupName\":\"Phones\",\"groupID\":\"7\",\"subCategoryName\":\"Smart Phones\","
					+ "\"subCategoryCode\":\"70\",\"manufacturerName\":\"Bell\",\"shortTitle\":\"A phone\","
					+ "\"isRecertifiedItem\":\"true\",\"price\":1}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		itemApi.start();
		Jobs.settings("domain", "item.api.url", "http://127.0.0.1:" + itemApi.getAddress().getPort() + "/item/");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
		itemApi.stop(0);
	}

	/**
	 * Builds a bare row with SONumber 100; the lookups below rebuild a row from just the id to
	 * obtain its cache key.
	 */
	private static ModuleClassSOMerge merge(long id, Date day, String item) {
		ModuleClassSOMerge m = new ModuleClassSOMerge();
		m.setId(id);
		m.setSONumber(100L);
		m.setSODate(day);
		m.setItemNumber(item);
		return m;
	}

	@Test
	public void fillsTodaysMergeRowsFromItemDescOrItemApi() throws Exception {
		IgniteCache<AffinityKey<Long>, ModuleClassSOMerge> soMerge = server.getOrCreateCache(
				new CacheConfiguration<AffinityKey<Long>, ModuleClassSOMerge>("SoMerge")
						.setIndexedTypes(AffinityKey.class, ModuleClassSOMerge.class));
		IgniteCache<String, ModuleClassItemDesc> itemDesc = server.getOrCreateCache("ItemDesc");
		ModuleClassItemDesc laptop = new ModuleClassItemDesc();
		laptop.setCategory("Laptops");
		laptop.setSubcategory("Gaming");
		laptop.setBrand("Acme");
		itemDesc.put("9SIA01", laptop);
		// 86,400,000 ms is 24 hours, so row 4 is dated yesterday and must be left untouched.
		Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
		for (ModuleClassSOMerge m : List.of(merge(1, new Date(), "9SIA01"), merge(2, new Date(), "N82E16800000002"),
				merge(3, new Date(), "BAD-1"), merge(4, yesterday, "9SIA01"), merge(5, new Date(), "N82E16800000003")))
			soMerge.put(m.key(), m);
		// " Laptops " carries spaces and ",x,y" has no category; the size of 2 below shows the map
		// keys are trimmed and lowercased, and the blank-category row adds nothing.
		Jobs.sqlServer("ETL_RTM_D_Domain.csv", "category,domain,virtualcategory\n Laptops ,Computer Domain,Notebooks\n,x,y\n");
		File out = Jobs.outboxes();

		// Exit code 0 is expected even though item 5 raises an alert.
		assertEquals(0, Jobs.run(Proc.class.getName()));

		IgniteCache<String, String> domain = server.cache("domain");
		assertEquals(2, domain.size());
		assertEquals("Computer Domain", domain.get("laptops"));
		assertEquals("Notebooks", domain.get("virtualcategory_laptops"));
		// From ItemDesc, with the domain of the map
		ModuleClassSOMerge cached = soMerge.get(merge(1, null, null).key());
		assertEquals("Acme", cached.getBrand());
		assertEquals("Computer Division", cached.getDomain());
		// From the item API, written back to ItemDesc; no domain for its category
		ModuleClassSOMerge fetched = soMerge.get(merge(2, null, null).key());
		assertEquals("Phones", fetched.getCategory());
		assertEquals("A phone", fetched.getDescription());
		// The string "true" from isRecertifiedItem is stored as "Y".
		assertEquals("Y", fetched.getRecertified());
		assertEquals("Other", fetched.getDomain());
		assertEquals("Bell", itemDesc.get("N82E16800000002").getBrand());
		// Only the two N82E items were requested: 9SIA01 was found in ItemDesc, and BAD-1 was
		// never sent to the service.
		assertEquals(Set.of("/item/N82E16800000002", "/item/N82E16800000003"), Set.copyOf(asked));
		// An unknown item number and yesterday's row are left alone
		assertNull(soMerge.get(merge(3, null, null).key()).getCategory());
		assertNull(soMerge.get(merge(4, null, null).key()).getDomain());
		// the item the API knows nothing of: an alert, and the other rows are still filled
		assertNull(soMerge.get(merge(5, null, null).key()).getCategory());
		// Exactly one alert, for item 5.
		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());
	}
}
