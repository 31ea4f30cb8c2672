/*
 * Checks that the user group job reloads the GroupUser cache with one JSON ContainerGroupUser per
 * group and country, keyed by group id plus upper-case country. It also checks that names and
 * phone numbers of domain leaders and category managers are looked up in an LDAP directory. The
 * trust store properties are set before the job can open a TLS connection, and the directory is
 * started from example/directory.ldif. Each lookup that finds no user raises one alert.
 */
package com.obratix.bi.job.proc.ignite.user.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obratix.bi.job.Jobs;
import com.obratix.bi.standin.directory.DirectoryStandIn;

import java.io.File;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() throws Exception {
		// the job trusts the directory stand-in's certificate
		System.setProperty("javax.net.ssl.trustStore", DirectoryStandIn.KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", DirectoryStandIn.PASSWORD);
		Jobs.settings("userGroup");
		server = Jobs.server();
		// Started after the Ignite server; both run for the whole class.
		DirectoryStandIn.main(new String[] { "example/directory.ldif" });
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void storesGroupsWithNamesFromTheDirectory() throws Exception {
		IgniteCache<String, String> cache = server.getOrCreateCache("GroupUser");
		cache.put("OLD", "from an earlier run");
		Jobs.sqlServer("GroupUser.csv", "groupid,countrycode,domainleader,categorymanager\n"
				+ "G1,usa,user01 ,user02\nG2,can,\"\",HOUS\nG3,usa,user03,nobody\nG4,usa,Dan Fox,user02\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertNull(cache.get("OLD"));
		assertEquals(4, cache.size());
		// Key G1USA is built from G1 and usa.
		ContainerGroupUser g1 = new Gson().fromJson(cache.get("G1USA"), ContainerGroupUser.class);
		// The id is trimmed, and the name and phone below come from the directory entry for
		// user01.
		assertEquals("user01", g1.getDomainLeader());
		assertEquals("Ann Lee", g1.getDomainLeaderName());
		assertEquals("+1 626 555 0101", g1.getDomainLeaderTel());
		assertEquals("Bo Chen", g1.getCategoryManagerName());
		assertEquals("+1 626 555 0102", g1.getCategoryManagerTel());
		ContainerGroupUser g2 = new Gson().fromJson(cache.get("G2CAN"), ContainerGroupUser.class);
		// Both the empty value and HOUS become House, and no name is filled in for it.
		assertEquals("House", g2.getDomainLeader());
		assertEquals("House", g2.getCategoryManager());
		assertNull(g2.getDomainLeaderName());
		// a name the directory does not know: no name, and an alert
		ContainerGroupUser g3 = new Gson().fromJson(cache.get("G3USA"), ContainerGroupUser.class);
		assertEquals("Cy Diaz", g3.getDomainLeaderName());
		assertNull(g3.getCategoryManagerName());
		// a display name: found by the first search, not by the second
		assertNull(new Gson().fromJson(cache.get("G4USA"), ContainerGroupUser.class).getDomainLeaderName());
		// Two alerts: one for nobody and one for the display name.
		assertEquals(2, Jobs.lines(out, "alerts.jsonl").size());
		assertTrue(Jobs.lines(out, "alerts.jsonl").toString().contains("not found user:nobody"));
		assertTrue(Jobs.lines(out, "alerts.jsonl").toString().contains("not found user:Dan Fox"));
	}
}
