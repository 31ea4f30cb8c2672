/*
 * Wraps the Ignite cache "CountryMapping", which has string keys and values. init opens the cache
 * that clear, put and destroy then use. clear removes entries one by one through the cache
 * iterator, put writes a whole map in one call, and destroy closes the cache before releasing the
 * parent's resources.
 */
package com.obratix.bi.job.proc.ignite.country;

import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.HashMap;
import java.util.Iterator;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountryStore extends IgniteStore {
	private static final Logger logger = LoggerFactory.getLogger(CountryStore.class);
	private IgniteCache<String, String> cache;

	@Override
	public void init(String igniteConf) {
		super.init(igniteConf);
		cache = getCache("CountryMapping", String.class, String.class);
	}

	public void clear() {
		for (Iterator<Cache.Entry<String, String>> iterator = cache.iterator(); iterator.hasNext();) {
			Cache.Entry<String, String> entry = iterator.next();
			cache.remove(entry.getKey());
		}
	}

	public void put(HashMap<String, String> map) {
		cache.putAll(map);
		logger.info("list:" + map.size() + " rows saved");
	}

	public void destroy() {
		if (cache != null)
			cache.close();
		super.destroy();
	}
}
