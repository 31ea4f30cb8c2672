/*
 * Wraps the Ignite cache named GroupUser, mapping String keys to String values: init opens it
 * through the inherited store, clear and put act on it, and destroy closes it before releasing the
 * parent.
 */
package com.obratix.bi.job.proc.ignite.user.group;

import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.HashMap;

import org.apache.ignite.IgniteCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupUserStore extends IgniteStore {
    private static final Logger logger = LoggerFactory.getLogger(GroupUserStore.class);

    /**
     * Set only in init, so clear and put must not be called before init.
     */
    private IgniteCache<String, String> cache;

    @Override
    public void init(String igniteConf) {
        super.init(igniteConf);
        cache = getCache("GroupUser",String.class,String.class);
    }

    public void clear() {
        logger.info("Cache clear " + cache.getName() + ":" + cache.size());
        cache.clear();
        logger.info("Cache clear done.");
    }
    
    public void put(HashMap<String,String> map) {
        cache.putAll(map);
        logger.info("list:" + map.size() + " rows saved");
    }

    @Override
    public void destroy() {
        if (cache != null) {
            cache.close();
        }
        super.destroy();
    }
}
