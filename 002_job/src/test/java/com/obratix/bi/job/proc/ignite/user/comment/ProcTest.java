/*
 * Checks that the user comment job reads feedback responses from FeedbackApiStandIn, stores
 * question responses as item or keyword entries in the UserComment cache, keeps a lastDate marker,
 * and prunes old entries. Proc ends by calling System.exit, so the test installs a Policy that
 * grants everything and a SecurityManager whose checkExit throws, and expects "exit 0" as the
 * message. The response and inDate helpers write InDate in one US format, so the marker can be
 * compared as text.
 */
package com.obratix.bi.job.proc.ignite.user.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obratix.bi.job.Jobs;
import com.obratix.bi.sobase.ModuleClassUserComment;
import com.obratix.bi.standin.feedback.FeedbackApiStandIn;
import com.obratix.bi.utils.common.DateUtils;

import java.io.File;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.configuration.CacheConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("userComment");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void storesItemsKeywordsAndMarkerAndPrunesOldEntries() throws Exception {
		IgniteCache<String, ModuleClassUserComment> cache = server.getOrCreateCache(
				new CacheConfiguration<String, ModuleClassUserComment>("UserComment").setIndexedTypes(String.class, ModuleClassUserComment.class));
		ModuleClassUserComment old = new ModuleClassUserComment();
		old.setResponseMasterId("1");
		// 187 days before the start of today, so this entry has to be pruned.
		old.setInDate(DateUtils.getDateStart(-187));
		cache.put("1", old);
		// All within the last day: the second pass finds the marker after yesterday and ends the loop
		JsonArray responses = new JsonArray();
		// From the Item parameter N82E16822148844, dropping N82E168 leaves 22148844, stored as
		// 22-148-844.
		responses.add(response("2", 3, "<p>Q: sold?</p><a href='/p?Item=N82E16822148844&cm=1'>"));
		// The Description parameter USB%20Cable becomes the keyword usb+cable.
		responses.add(response("3", 2, "<p>Q: none</p><a href='/s?N=1&Description=USB%20Cable&bop=And'>"));
		// No "Q:" in the text, so this response is skipped.
		responses.add(response("4", 1, "<p>Great</p><a href='/p?item=N82E16814487245'>"));
		File dir = Jobs.folder("responses.json", responses.toString());
		// FeedbackApiStandIn is started with the file of responses.
		FeedbackApiStandIn.main(new String[] { new File(dir, "responses.json").getPath() });
		File out = Jobs.outboxes();

		// run ends the JVM itself: turn that exit into an exception, allowing all else
		Policy.setPolicy(new Policy() {
			@Override
			public boolean implies(ProtectionDomain domain, Permission permission) {
				return true;
			}
		});
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Jobs.run(Proc.class.getName());
			// Reached only if run returns without calling System.exit.
			fail("run returned");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Permitted because the Policy grants every permission; it brings back normal exit for
			// whatever runs later.
			System.setSecurityManager(null);
		}

		assertNull(cache.get("1"));
		assertEquals("item", cache.get("2").getType());
		assertEquals("22-148-844", cache.get("2").getItemnumber());
		// HTML tags are stripped from the stored comment.
		assertTrue(cache.get("2").getComment().startsWith("Q: sold?"));
		assertEquals("keyword", cache.get("3").getType());
		assertEquals("usb+cable", cache.get("3").getKeyword());
		// no "Q:": skipped with a warning, no alert
		assertNull(cache.get("4"));
		assertEquals("timestamp", cache.get("lastDate").getType());
		// the marker is the first (oldest) response of the page
		assertEquals(responses.get(0).getAsJsonObject().get("InDate").getAsString(), inDate(cache.get("lastDate").getInDate()));
		// Entries 2, 3 and lastDate remain: 1 was pruned and 4 skipped.
		assertEquals(3, cache.size());
		assertEquals(0, Jobs.lines(out, "alerts.jsonl").size());
	}

	private static JsonObject response(String id, int hoursAgo, String html) {
		JsonObject r = new JsonObject();
		r.addProperty("ResponseMasterId", id);
		// hoursAgo × 3,600,000 ms, so 3 gives three hours back.
		r.addProperty("InDate", inDate(new Date(System.currentTimeMillis() - hoursAgo * 3600000L)));
		r.addProperty("Domain", "www.shop.example");
		r.addProperty("Comment", html);
		return r;
	}

	private static String inDate(Date date) {
		// Seconds precision with AM/PM in Locale.US, the form the marker assertion compares
		// against.
		return new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(date);
	}
}
