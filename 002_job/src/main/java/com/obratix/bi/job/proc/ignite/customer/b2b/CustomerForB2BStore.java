/*
 * Wraps the Ignite cache "b2btype", which maps a customer number to a ModuleClassCustomerForB2B
 * record. init must open the cache before clear, put or destroy use it. The cache field is
 * protected, so subclasses work on the same instance. clear removes entries one at a time through
 * the iterator, put stores a whole map in one call, and destroy closes the cache and then the
 * parent.
 */
package com.obratix.bi.job.proc.ignite.customer.b2b;

import com.obratix.bi.sobase.ModuleClassCustomerForB2B;
import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.HashMap;
import java.util.Iterator;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerForB2BStore extends IgniteStore {
	private static final Logger logger = LoggerFactory.getLogger(CustomerForB2BStore.class);
	protected IgniteCache<Integer, ModuleClassCustomerForB2B> cache;

	@Override
	public void init(String conf) {
		super.init(conf);
		cache = this.getCache("b2btype", Integer.class, ModuleClassCustomerForB2B.class);
	}

	public void clear() {
		for (Iterator<Cache.Entry<Integer, ModuleClassCustomerForB2B>> iterator = cache.iterator(); iterator.hasNext();) {
			Cache.Entry<Integer, ModuleClassCustomerForB2B> entry = iterator.next();
			cache.remove(entry.getKey());
		}
	}

	public void put(HashMap<Integer, ModuleClassCustomerForB2B> map) {
		cache.putAll(map);
		logger.info("list:" + map.size() + " rows saved");
	}

	public void destroy() {
		if (cache != null)
			cache.close();
		super.destroy();
	}
}
