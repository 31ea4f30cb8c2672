/*
 * Checks that the dynamic persist job copies SoMerge rows from the last day into the MariaDB
 * so_merge table for the class named by the className setting, and that an unknown class only
 * raises an alert. Two public helpers are also used by the daily report test: soMerge seeds the
 * Ignite cache, and mariaDb runs SQL after the schema script. The test runs the job twice in order
 * against the same seeded rows, first with a missing class and then with ModuleClassSOMerge.
 */
package com.obratix.bi.job.proc.ignite.dynamic.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.sobase.ModuleClassSOMerge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.Ignition;
import org.apache.ignite.cache.affinity.AffinityKey;
import org.apache.ignite.configuration.CacheConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("dynamicPersist");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		// The job leaves its client node running
		Ignition.stopAll(true);
	}

	/** Puts sales-order lines (domain, day offset, time, amount each) into the SoMerge cache as the domain job keeps it. */
	public static void soMerge(Ignite ignite, Object... lines) {
		IgniteCache<AffinityKey<Long>, ModuleClassSOMerge> cache = ignite.getOrCreateCache(
				new CacheConfiguration<AffinityKey<Long>, ModuleClassSOMerge>("SoMerge")
						.setIndexedTypes(AffinityKey.class, ModuleClassSOMerge.class));
		// Varargs come in groups of four, so with two lines i is 0 and then 4, giving ids 0 and 4
		// and SONumbers 100 and 104; a count not divisible by four throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < lines.length; i += 4) {
			ModuleClassSOMerge so = new ModuleClassSOMerge();
			so.setId((long) i);
			so.setSONumber(100L + i);
			so.setDomain((String) lines[i]);
			// Date plus " " plus time gives "yyyy-mm-dd hh:mm:ss", the form Timestamp.valueOf
			// parses; an offset of -1 with "10:00:00" gives ten o'clock yesterday.
			so.setSODate(Timestamp.valueOf(LocalDate.now().plusDays((int) lines[i + 1]) + " " + lines[i + 2]));
			so.setAmount((double) lines[i + 3]);
			so.setCategory("Laptops");
			so.setGrp_Code("G1");
			cache.put(so.key(), so);
		}
	}

	/** Runs the statements on MariaDB after conf/persist.sql; the rows of the last one, columns joined by '|'. */
	public static List<String> mariaDb(String... sql) throws Exception {
		// Splitting on ';' breaks any statement that has a semicolon inside a literal; the blank
		// pieces left after the last ';' are skipped below.
		List<String> statements = new ArrayList<>(List.of(Files.readString(Path.of("conf/persist.sql")).split(";")));
		statements.add("USE sparkrealtime");
		statements.addAll(List.of(sql));
		List<String> rows = new ArrayList<>();
		// Needs MariaDB listening on localhost:3306 with user and password bi.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "bi", "bi");
				Statement st = c.createStatement()) {
			for (String s : statements) {
				// execute returns false for updates and DDL, and those leave the collected rows as
				// they are.
				if (s.isBlank() || !st.execute(s))
					continue;
				ResultSet rs = st.getResultSet();
				// The list is cleared for every statement that yields a result set, so only the
				// last query's rows are returned.
				rows.clear();
				while (rs.next()) {
					List<String> row = new ArrayList<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						row.add(rs.getString(i));
					rows.add(String.join("|", row));
				}
			}
		}
		return rows;
	}

	@Test
	public void persistsTheSelectedObjectsAndOnlyAlertsOnUnknownClass() throws Exception {
		soMerge(server, "a.example", -1, "10:00:00", 12.5, "b.example", -3, "10:00:00", 7.0);
		// Empties the table so the counts below depend only on this test's runs.
		mariaDb("DELETE FROM so_merge");
		File out = Jobs.outboxes();

		Jobs.settings("dynamicPersist", "className", "com.obratix.bi.sobase.NoSuchClass");
		assertEquals(0, Jobs.run(Proc.class.getName()));
		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());
		assertTrue(Jobs.lines(out, "alerts.jsonl").get(0).contains("NoSuchClass"));
		// count(*) comes back through getString as the text "0".
		assertEquals(List.of("0"), mariaDb("SELECT count(*) FROM so_merge"));

		// From yesterday's midnight to now: the line of 3 days ago stays out
		Jobs.settings("dynamicPersist", "className", ModuleClassSOMerge.class.getName());
		assertEquals(0, Jobs.run(Proc.class.getName()));
		// The expected row is id 0 and SONumber 100 from the first seeded line; brand was never
		// set, so getString gives null and String.join writes "null".
		assertEquals(List.of("0|100|" + LocalDate.now().minusDays(1) + " 10:00:00|12.5|Laptops|G1|null|a.example"),
				mariaDb("SELECT id, SONumber, SODate, amount, category, grp_Code, brand, domain FROM so_merge"));
	}
}
