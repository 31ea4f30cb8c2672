/*
 * Checks that the search keyword job loads three report tables into the HBase table
 * ExtensionSearch under family SearchSEO, loads the per-item report under KeywordItem, and puts
 * one keyword list per BU into the Ignite cache QuerySearchKw. It then checks that
 * SearchSEOCollector.main prints the stored counts and rows. HBase reads a properties file written
 * into a folder during setup, before the Ignite server starts, and both tests share it. The second
 * test shows that a keyword-less row and a bad search.count setting raise alerts and leave what
 * the cache already held.
 */
package com.obratix.bi.job.proc.ignite.querySearchKw;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obratix.bi.job.Jobs;
import com.obratix.bi.starter.hbase.dao.HBaseClient;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() throws Exception {
		// hbase.data.dir points HBase at a folder from Jobs.folder, and hbase.config below points
		// the job at this file.
		File conf = Jobs.folder("hbase.properties", "hbase.data.dir=" + Jobs.folder());
		Jobs.settings("querySearchKw", "hbase.config", conf + "/hbase.properties");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	/**
	 * Reads the JsonString column of the row in the given family and parses it as a JSON array.
	 */
	private static JsonArray stored(String family, String key) throws Exception {
		return JsonParser.parseString(HBaseClient.getInstance().get("ExtensionSearch", family, key).get("JsonString")
				.getAsString()).getAsJsonArray();
	}

	@Test
	public void loadsReportsIntoHBaseAndKeywordsIntoIgnite() throws Throwable {
		// the three report tables as the three parts of the union select them
		String head = "keyword,searchCNT,CTR_perSearch,ATC_Rate,Convert_Rate,Result_Type,Result_Code,Result_Desc,Country_Code\n";
		// The first two rows differ only in case ("1080 Ti'" against "1080 ti'", "USA" against
		// "usa"), so both land in row "usa-1080 ti'": lowercased country, '-', lowercased keyword.
		Jobs.sqlServer("DM_SEO_Grp_Report_daily_CTR_L14D.csv", head + "1080 Ti',50,0.5,0.25,0,\"\",\"\",\"\",USA\n",
				"DM_Keyword_Grp_Report_L14D.csv", head + "1080 ti',40,0.4,0.2,0.1,Category,38,Video Cards,usa\n",
				"DM_Keyword_WebSubCtlg_Report_L14D.csv", head + "SSD,9,0.3,0.1,0.1,Subcategory,636,Internal SSDs,CAN\n",
				"DM_Keyword_Item_Report_L14D.csv", "Country_Code,item_key,keyword,total_clicks_generated,addtocart_rate,convert_rate\n"
						+ "USA,14-126-001,2080,12,0.5,0.25\nUSA,14-126-002,2080,3,,\nCAN,14-126-001,2080,1,0.1,0\n,14-126-003,2080,1,0,0\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		// Two SearchSEO rows: usa-1080 ti' and can-ssd.
		assertEquals(2, HBaseClient.getInstance().rowCountFamily("ExtensionSearch", "SearchSEO"));
		JsonArray usa = stored("SearchSEO", "usa-1080 ti'");
		assertEquals(2, usa.size());
		// Keyword and country are lowercased, a Convert_Rate of 0 is written as 0.0, the empty
		// quoted result fields become "" in ext1 to ext3, and the country goes in ext4.
		assertEquals("{\"keyword\":\"1080 ti'\",\"search_count\":50,\"ctr_per_search\":0.5,\"atc_rate\":0.25,\"convert_rate\":0.0,"
				+ "\"ext1\":\"\",\"ext2\":\"\",\"ext3\":\"\",\"ext4\":\"usa\"}", usa.get(0).toString());
		assertEquals("Video Cards", usa.get(1).getAsJsonObject().get("ext3").getAsString());
		assertEquals(1, stored("SearchSEO", "can-ssd").size());
		assertEquals(2, HBaseClient.getInstance().rowCountFamily("ExtensionSearch", "KeywordItem"));
		// Item rows are keyed by country and keyword with no separator; the blank rates of the
		// second USA row become 0.0, and the row with no country is left out.
		assertEquals("[{\"country_code\":\"usa\",\"item_key\":\"14-126-001\",\"keyword\":\"2080\",\"total_clicks_generated\":12,"
				+ "\"addtocart_rate\":0.5,\"convert_rate\":0.25},{\"country_code\":\"usa\",\"item_key\":\"14-126-002\",\"keyword\":\"2080\","
				+ "\"total_clicks_generated\":3,\"addtocart_rate\":0.0,\"convert_rate\":0.0}]", stored("KeywordItem", "usa2080").toString());
		assertEquals(1, stored("KeywordItem", "can2080").size());
		// The stand-in answers every row of the table: it does not filter by Country_Code
		IgniteCache<String, String> cache = server.cache("QuerySearchKw");
		// "usb" has no data row yet gets the same list; here the keyword keeps its original case,
		// unlike the HBase rows.
		for (String bu : new String[] { "usa", "can", "usb" })
			assertEquals("[{\"keyword\":\"1080 Ti'\",\"search_count\":50,\"ctr_per_search\":0.5,\"atc_rate\":0.25,\"convert_rate\":0.0}]",
					cache.get(bu));
		// the row without a country code is left out, with an alert
		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SearchSEOCollector.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String[] lines = printed.toString().split("\\R");
		assertEquals("count:2", lines[0]);
		assertEquals("count:2", lines[1]);
		assertEquals(usa, JsonParser.parseString(lines[2]));
		assertEquals(stored("KeywordItem", "usa2080"), JsonParser.parseString(lines[4]));
	}

	@Test
	public void failuresKeepTheCachedKeywords() throws Exception {
		IgniteCache<String, String> cache = server.getOrCreateCache("QuerySearchKw");
		cache.put("usa", "[\"earlier\"]");
		String head = "keyword,searchCNT,CTR_perSearch,ATC_Rate,Convert_Rate,Result_Type,Result_Code,Result_Desc,Country_Code\n";
		// The only SEO row has an empty keyword, and the other tables hold just their headers.
		Jobs.sqlServer("DM_SEO_Grp_Report_daily_CTR_L14D.csv", head + ",50,0.5,0.25,0,\"\",\"\",\"\",USA\n",
				"DM_Keyword_Grp_Report_L14D.csv", head, "DM_Keyword_WebSubCtlg_Report_L14D.csv", head,
				"DM_Keyword_Item_Report_L14D.csv", "Country_Code,item_key,keyword,total_clicks_generated,addtocart_rate,convert_rate\n");
		File out = Jobs.outboxes();
		// PropertiesUtils.properties is static and shared, so the finally block puts "10" back for
		// whatever runs later.
		PropertiesUtils.properties.setProperty("search.count", "ten");
		try {
			assertEquals(0, Jobs.run(Proc.class.getName()));
		} finally {
			PropertiesUtils.properties.setProperty("search.count", "10");
		}

		// Nothing replaced the value put before the run.
		assertEquals("[\"earlier\"]", cache.get("usa"));
		// the SEO row without a keyword, then search.count for each of the three codes
		assertEquals(4, Jobs.lines(out, "alerts.jsonl").size());
	}
}
