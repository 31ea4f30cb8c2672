/*
 * Checks that the exchange job loads dated rates from a CSV into the exchangeRate cache, keyed by
 * the hash code of the date string, stores today's rate again under key 0, and gives each entry a
 * seven-day expiry. The expiry is read through Ignite's internal cache classes by casting the node
 * to IgniteEx.
 */
package com.obratix.bi.job.proc.ignite.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.sobase.ModuleClassExchangeRate;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.internal.IgniteEx;
import org.apache.ignite.internal.processors.cache.GridCacheEntryEx;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static Ignite server;

	@BeforeClass
	public static void start() {
		Jobs.settings("exchange");
		server = Jobs.server();
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	@Test
	public void storesRatesByDateHashAndTodayUnderZeroForSevenDays() throws Exception {
		String today = LocalDate.now().toString();
		String yesterday = LocalDate.now().minusDays(1).toString();
		Jobs.sqlServer("CDCDailyExchangeRate.csv",
				"exchangeDate,exchangeRate\n" + today + ",1.36\n" + yesterday + ",1.35\n,1.2\n");
		Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		IgniteCache<Integer, ModuleClassExchangeRate> cache = server.cache("exchangeRate");
		// Three entries are expected: the two date keys and key 0.
		assertEquals(3, cache.size());
		assertEquals(1.35, cache.get(yesterday.hashCode()).getRate(), 0);
		assertEquals(today, cache.get(today.hashCode()).getExchangeDate());
		assertEquals(today, cache.get(0).getExchangeDate());

		// Each entry was written to expire 7 days later
		GridCacheEntryEx entry = ((IgniteEx) server).context().cache().internalCache("exchangeRate").entryEx(0);
		// unswap loads the entry's stored state, so expireTime shows what was written.
		entry.unswap();
		long left = entry.expireTime() - System.currentTimeMillis();
		// The one-minute margin covers the time between the write and this check, and no more than
		// seven days can remain.
		assertTrue(left > TimeUnit.DAYS.toMillis(7) - 60_000 && left <= TimeUnit.DAYS.toMillis(7));
	}
}
