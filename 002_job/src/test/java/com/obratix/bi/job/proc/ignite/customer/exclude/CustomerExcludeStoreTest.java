/*
 * Drives CustomerExcludeStore directly against an Ignite server node started in the test, calling
 * init, clear, put and destroy in that order. It checks that the stale OLD entry is gone and that
 * only C1 remains.
 */
package com.obratix.bi.job.proc.ignite.customer.exclude;

import static org.junit.Assert.assertEquals;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.sobase.ModuleClassCustomerExclude;

import java.util.HashMap;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.junit.Test;

public class CustomerExcludeStoreTest {

	@Test
	public void replacesTheExcludedCustomers() {
		// try-with-resources closes the node even when an assertion fails.
		try (Ignite server = Jobs.server()) {
			IgniteCache<String, ModuleClassCustomerExclude> cache = server.getOrCreateCache("customer_exclude");
			cache.put("OLD", new ModuleClassCustomerExclude());
			ModuleClassCustomerExclude customer = new ModuleClassCustomerExclude();
			customer.setCustomerNumber("C1");
			HashMap<String, ModuleClassCustomerExclude> list = new HashMap<>();
			list.put("C1", customer);

			CustomerExcludeStore store = new CustomerExcludeStore();
			// The store connects through conf/ignite-client.xml and so reaches the
			// customer_exclude cache of the server node started above.
			store.init("conf/ignite-client.xml");
			store.clear();
			store.put(list);
			store.destroy();

			assertEquals(1, cache.size());
			assertEquals("C1", cache.get("C1").getCustomerNumber());
		}
	}
}
