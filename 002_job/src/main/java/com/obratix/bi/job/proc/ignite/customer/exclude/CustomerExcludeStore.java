/*
 * Wraps the Ignite cache "customer_exclude", which maps string keys to ModuleClassCustomerExclude
 * values. init must run first, because it sets the cache that clear, put and destroy all use.
 * destroy closes that cache and then runs the inherited teardown.
 */
package com.obratix.bi.job.proc.ignite.customer.exclude;

import com.obratix.bi.sobase.ModuleClassCustomerExclude;
import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.HashMap;
import java.util.Iterator;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerExcludeStore extends IgniteStore{

    protected IgniteCache<String,ModuleClassCustomerExclude> cache;

    private static final Logger logger = LoggerFactory.getLogger(CustomerExcludeStore.class);

    /**
     * The inherited init runs with the given configuration before the cache lookup, because
     * getCache depends on that setup.
     */
    public void init(String conf) {
        super.init(conf);
        cache = getCache("customer_exclude",String.class,ModuleClassCustomerExclude.class);
    }

    public void clear(){
        for (Iterator<Cache.Entry<String,ModuleClassCustomerExclude>> i = cache.iterator(); i.hasNext(); ) {
            Cache.Entry<String,ModuleClassCustomerExclude> entry =  i.next();
            cache.remove(entry.getKey());
        }
    }

    /**
     * putAll stores every map entry and replaces values for keys already present. The log reports
     * the size of the input map.
     */
    public void put(HashMap<String,ModuleClassCustomerExclude> list){
        cache.putAll(list);
        logger.info("list:"+list.size()+" rows saved");
    }

    public void destroy(){
        if (cache != null)
            cache.close();
        super.destroy();
    }
}
