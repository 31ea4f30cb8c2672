/*
 * Checks that PriceStore, started from the client config against an in-process Ignite server,
 * returns the priceGrabber rows chosen by a SQL clause. Of three prices, the two for item A come
 * back ordered by price, 7 then 9.
 */
package com.obratix.bi.job.proc.mq.dynamic;

import static org.junit.Assert.assertEquals;

import com.obratix.bi.ignite.ModuleClassPriceGrabber;
import com.obratix.bi.job.Jobs;

import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.Test;

public class PriceStoreTest {

	private static ModuleClassPriceGrabber price(String item, double price) {
		ModuleClassPriceGrabber p = new ModuleClassPriceGrabber();
		p.setItemNumber(item);
		p.setPrice(price);
		return p;
	}

	@Test
	public void selectsGrabbedPricesBySql() {
		try (Ignite server = Jobs.server()) {
			PriceStore store = new PriceStore();
			store.init("conf/ignite-client.xml");
			IgniteCache<String, ModuleClassPriceGrabber> cache = server.cache("priceGrabber");
			cache.put("1", price("A", 9));
			cache.put("2", price("B", 5));
			cache.put("3", price("A", 7));

			// The argument is the clause that follows the table, written over the fields that
			// carry @QuerySqlField in the cache's value class.
			List<ModuleClassPriceGrabber> list = store.getPriceGrabberList("where itemNumber = 'A' order by price");
			store.destroy();

			assertEquals(2, list.size());
			assertEquals(7, list.get(0).getPrice(), 0);
			assertEquals(9, list.get(1).getPrice(), 0);
		}
	}
}
