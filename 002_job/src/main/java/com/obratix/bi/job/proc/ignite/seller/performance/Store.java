/*
 * Wraps the "SellerPerformance" Ignite cache, with String keys and String values, on top of
 * IgniteStore. init must run before clear or put, because both use the cache field that init sets.
 * destroy closes the cache if there is one and then hands off to the parent.
 */
package com.obratix.bi.job.proc.ignite.seller.performance;

import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.HashMap;

import org.apache.ignite.IgniteCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Store extends IgniteStore {
    private final static Logger logger = LoggerFactory.getLogger(Store.class);

    private IgniteCache<String, String> cache;

    @Override
    public void init(String igniteConf) {
        super.init(igniteConf);
        cache = getCache("SellerPerformance", String.class, String.class);
    }

    public void clear() {
        cache.clear();
    }

    public void put(HashMap<String, String> map) {
        cache.putAll(map);
        logger.info("put size:" + map.size() + " rows saved");
    }

    @Override
    public void destroy() {
        if (cache != null) cache.close();
        super.destroy();
    }
}
