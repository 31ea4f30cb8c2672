/*
 * Wraps a partitioned Ignite cache named "RMARatio" that maps string keys to JSON strings. init
 * must run before clear or put, because both use the cache it obtains. destroy closes that cache
 * before shutting down the parent store.
 */
package com.obratix.bi.job.proc.ignite.rmaratio;

import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.HashMap;
import java.util.Iterator;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RMAStore extends IgniteStore {

    private static final Logger logger = LoggerFactory.getLogger(RMAStore.class);

    private IgniteCache<String, String> cache;

    @Override
    public void init(String igniteConf) {

        super.init(igniteConf);
        cache = getCachePartitioned("RMARatio", String.class, String.class);
    }

    public void clear() {

        // Entries are removed one at a time while the cache is iterated.
        for (Iterator<Cache.Entry<String, String>> iterator = cache.iterator(); iterator.hasNext();) {
            Cache.Entry<String, String> entry = iterator.next();
            cache.remove(entry.getKey());
        }
    }

    public void put(HashMap<String, String> map) {
        // The whole map is written in one bulk call; an existing key is overwritten.
        cache.putAll(map);
        logger.info("list:" + map.size() + " rows saved");
    }

    @Override
    public void destroy() {

        // The check allows destroy to be called when init never obtained a cache.
        if (null != cache) {
            cache.close();
        }

        super.destroy();
    }
}
