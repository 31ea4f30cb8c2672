/*
 * Holds the Ignite cache "domain", which maps strings to strings; Proc.load fills it with
 * category-to-domain pairs. Either init overload must run before clear, put or destroy, since all
 * three use the cache handle that init sets. destroy closes that handle first and then runs the
 * inherited teardown.
 */
package com.obratix.bi.job.proc.ignite.domain;

import com.obratix.bi.starter.ignite.CacheFactory;

import java.util.HashMap;
import java.util.Iterator;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.lifecycle.LifecycleBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainNameStore extends CacheFactory {

    private static final Logger logger = LoggerFactory.getLogger(DomainNameStore.class);
    protected IgniteCache<String,String> cacheDomain;

    public void init() {
        // This overload starts the store with an empty array of lifecycle beans instead of a
        // configuration path. Both overloads then bind the same "domain" cache.
        super.init(new LifecycleBean[0]);
        cacheDomain = getCache("domain",String.class,String.class);
    }

    public void init(String igniteConf) {
        super.init(igniteConf);
        cacheDomain = getCache("domain",String.class,String.class);
    }

    public void clear(){
        for (Iterator<Cache.Entry<String,String>> i = cacheDomain.iterator(); i.hasNext(); ) {
            Cache.Entry<String,String> entry = i.next();
            cacheDomain.remove(entry.getKey());
        }
    }

    public void put(HashMap<String,String> domainMap){
        // putAll replaces values for keys already present, so reloading the same categories
        // overwrites their old domains.
        cacheDomain.putAll(domainMap);
        logger.info("list:"+domainMap.size()+" rows saved");
    }

    @Override
    public void destroy(){
        // The null check lets destroy run even when neither init has set the cache.
        if (cacheDomain != null)
            cacheDomain.close();
        super.destroy();
    }
}
