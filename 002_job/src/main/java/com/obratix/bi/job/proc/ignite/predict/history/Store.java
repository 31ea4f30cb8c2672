/*
 * Wraps an Ignite cache of String to Double for the prediction job. The cache name and TTL are
 * read from PropertiesUtils when a Store is constructed. Either init runs IgniteStore's init and
 * then opens the cache, and put, clear and destroy act on that cache, so init must come first.
 */
package com.obratix.bi.job.proc.ignite.predict.history;

import com.obratix.bi.starter.ignite.IgniteStore;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.lifecycle.LifecycleBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Store extends IgniteStore {
    private static final Logger logger = LoggerFactory.getLogger(Store.class);
    private IgniteCache<String, Double> cache;

    private String igniteCacheName = PropertiesUtils.properties.getProperty("ignite.cache.name");
    /**
     * A count of hours parsed with Long.parseLong, so a non-numeric value makes init throw
     * NumberFormatException.
     */
    private String ttl = PropertiesUtils.properties.getProperty("ignite.cache.ttl");

    public void init() {

        super.init(new LifecycleBean[]{});

        // Without a TTL the plain getCache is used and no expiry is set here.
        if (ttl == null) {
            cache = getCache(igniteCacheName, String.class, Double.class);
        } else {
            cache = super.getCache(igniteCacheName, String.class, Double.class, CacheMode.REPLICATED, TimeUnit.HOURS, Long.parseLong(ttl));
        }
    }

    @Override
    public void init(String igniteConf) {
        super.init(igniteConf);

        if (ttl == null) {
            cache = getCache(igniteCacheName, String.class, Double.class);
        } else {
            cache = super.getCache(igniteCacheName, String.class, Double.class, CacheMode.REPLICATED, TimeUnit.HOURS, Long.parseLong(ttl));
        }
    }

    public void put(Map<String, Double> map) {
        // The whole map is written in one call; keys already present are overwritten.
        cache.putAll(map);
        logger.info("list:" + map.size() + " rows saved");
    }

    @Override
    public void destroy() {
        // The null check lets destroy run even if init never opened the cache, and the cache is
        // closed before super.destroy runs.
        if (cache != null) {
            cache.close();
        }

        super.destroy();
    }

    public void clear(){
        cache.clear();
    }
}
