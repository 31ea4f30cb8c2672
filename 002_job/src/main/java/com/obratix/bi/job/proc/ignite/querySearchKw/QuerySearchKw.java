/*
 * Holds the per-country keyword JSON in a replicated Ignite cache named "QuerySearchKw", mapping
 * String to String, whose entries expire after seven days. init runs IgniteStore's init with the
 * given configuration before opening the cache. put writes one entry, and destroy closes the cache
 * before IgniteStore's own cleanup.
 */
package com.obratix.bi.job.proc.ignite.querySearchKw;

import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.concurrent.TimeUnit;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuerySearchKw extends IgniteStore {
    private static final Logger logger = LoggerFactory.getLogger(QuerySearchKw.class);
    protected IgniteCache<String, String> cache;


    @Override
    public void init(String conf) {
        super.init(conf);
        logger.info("get cache start...");
        // The result of getCacheWithExpiryPolicy is kept, so every put goes through the cache set
        // up with the seven-day expiry.
        cache = getCacheWithExpiryPolicy(
        		init_cache("QuerySearchKw", String.class, String.class, CacheMode.REPLICATED),
				TimeUnit.DAYS, 7L);
        logger.info("get cache end.");
    }

	/**
	 * init must run first, or cache is null.
	 */
	public void put(String key, String v) {
		cache.put(key, v);
		logger.info("querySearchKw  saved");
	}

    @Override
    public void destroy() {
        // The null check lets destroy run even when init never set the cache.
        if (cache != null) {
            cache.close();
        }
        super.destroy();
    }

}
