/*
 * Runs the gis comparison job with app.home set to a new folder, then reads the per-BU JSON files
 * it writes there from a CSV table. home is static and shared, so the second test's file sits in
 * the same folder the first one fills. The second test shows that failing queries leave an
 * existing file untouched and raise alerts instead.
 */
package com.obratix.bi.job.proc.gis.comparison;

import static org.junit.Assert.assertEquals;

import com.obratix.bi.job.Jobs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static File home;

	@BeforeClass
	public static void settings() throws Exception {
		home = Jobs.folder();
		Jobs.settings("gis", "app.home", home.getPath());
	}

	@Test
	public void writesEachBuComparedWithTheEarlierRange() throws Exception {
		// e and l put the earlier or later range into the @1 and @2 columns of a row; @3 holds the
		// BU.
		String e = "2024-01-01,2024-01-31,", l = "2025-01-01,2025-01-31,";
		// 'Los Angeles ' has a trailing space, yet the expected output has one Los Angeles entity
		// with both ranges, so the name is trimmed before rows are matched.
		Jobs.sqlServer("ETL_RTM_F_HistoricalSO_GIS.csv", "@1,@2,@3,Orders,SOAmount,StateName,CountyName,StateCode,FIPS\n"
				+ e + "usa,2,200,California,Los Angeles ,CA,06037\n" + e + "usa,1,50,New York,Kings,NY,36047\n"
				+ l + "usa,3,250,California,Los Angeles,CA,06037\n" + l + "usa,4,90,Texas,Harris,TX,48201\n"
				+ e + "inc,5,80,Texas,Harris,TX,48201\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		// Nine files are written, one per BU, whether or not that BU had rows.
		assertEquals(9, home.list().length);
		// Harris (TX) is only in the later range of usa: left out
		assertEquals(List.of("[{\"stateName\":\"California\",\"countyName\":\"Los Angeles\",\"stateCode\":\"CA\",\"stateID\":6,"
				+ "\"fips\":\"06037\",\"earlierOrders\":2,\"earlierSOAmount\":200.0,\"laterOrders\":3,\"laterSOAmount\":250.0,"
				+ "\"percentSOAmount\":25.0},{\"stateName\":\"New York\",\"countyName\":\"Kings\",\"stateCode\":\"NY\",\"stateID\":36,"
				+ "\"fips\":\"36047\",\"earlierOrders\":1,\"earlierSOAmount\":50.0,\"laterOrders\":0,\"laterSOAmount\":0.0,"
				+ "\"percentSOAmount\":-100.0}]"), Jobs.lines(home, "datos-usa.json"));
		// inc had only earlier sales, so its later figures stay 0 and the change is -100.
		assertEquals(List.of("[{\"stateName\":\"Texas\",\"countyName\":\"Harris\",\"stateCode\":\"TX\",\"stateID\":48,"
				+ "\"fips\":\"48201\",\"earlierOrders\":5,\"earlierSOAmount\":80.0,\"laterOrders\":0,\"laterSOAmount\":0.0,"
				+ "\"percentSOAmount\":-100.0}]"), Jobs.lines(home, "datos-inc.json"));
		// A BU without rows still gets a file, holding an empty array.
		assertEquals(List.of("[]"), Jobs.lines(home, "datos-b2b.json"));
		assertEquals(0, Jobs.lines(out, "alerts.jsonl").size());
	}

	@Test
	public void failedQueriesLeaveTheFilesAlone() throws Exception {
		// A marker line that shows whether the job overwrote the file.
		Files.write(new File(home, "datos-usa.json").toPath(), List.of("earlier"));
		// no FIPS column: every call fails
		Jobs.sqlServer("ETL_RTM_F_HistoricalSO_GIS.csv", "Orders,SOAmount,StateName,CountyName,StateCode\n2,200,California,Kings,CA\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertEquals(List.of("earlier"), Jobs.lines(home, "datos-usa.json"));
		// 18 alerts, which traces to two queries, earlier and later, for each of the nine files.
		assertEquals(18, Jobs.lines(out, "alerts.jsonl").size());

		// a county without a name ends the run with an alert
		Jobs.sqlServer("ETL_RTM_F_HistoricalSO_GIS.csv", "Orders,SOAmount,StateName,CountyName,StateCode,FIPS\n2,200,California,,CA,06037\n");
		out = Jobs.outboxes();
		// The job still returns 0, so the alert is the only sign that it failed.
		assertEquals(0, Jobs.run(Proc.class.getName()));
		assertEquals(List.of("earlier"), Jobs.lines(home, "datos-usa.json"));
		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());
	}
}
