/*
 * Wraps an Ignite store around one partitioned cache named priceGrabber, holding
 * ModuleClassPriceGrabber values under String keys. Either init method starts the base store
 * through IgniteStore and then obtains the cache, so one of them must run before
 * getPriceGrabberList, which reads the field they set. Queries run as Ignite SQL over the cached
 * value type and return only the values, not the keys. destroy closes the cache before the base
 * store is shut down.
 */
package com.obratix.bi.job.proc.mq.dynamic;

import com.obratix.bi.ignite.ModuleClassPriceGrabber;
import com.obratix.bi.starter.ignite.IgniteStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.query.QueryCursor;
import org.apache.ignite.cache.query.SqlQuery;
import org.apache.ignite.lifecycle.LifecycleBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceStore extends IgniteStore {
    private static final Logger logger = LoggerFactory.getLogger(PriceStore.class);

    public void init() {
        super.init(new LifecycleBean[0]);
        // Both init paths request the cache with the same name, key and value types, mode and
        // 48-hour span, whichever start path the caller uses.
        cachePriceGrabber = getCacheWithExpiryPolicy("priceGrabber", String.class, ModuleClassPriceGrabber.class, CacheMode.PARTITIONED, TimeUnit.HOURS, 48L);
    }

    @Override
    public void init(String igniteConf) {
        super.init(igniteConf);
        cachePriceGrabber = getCacheWithExpiryPolicy("priceGrabber", String.class, ModuleClassPriceGrabber.class, CacheMode.PARTITIONED, TimeUnit.HOURS, 48L);
    }

    @Override
    public void destroy() {
        if (cachePriceGrabber != null) {
            // The cache is closed while the base store is still running; super.destroy comes
            // after.
            cachePriceGrabber.close();
        }
        super.destroy();
    }

    public List<ModuleClassPriceGrabber> getPriceGrabberList(String script) {
        // The caller's script is appended verbatim after a line break, so it supplies the rest of
        // the statement, such as a where clause.
        String sqlStr = "from ModuleClassPriceGrabber \n" + script;

        SqlQuery<String, ModuleClassPriceGrabber> sql = new SqlQuery(ModuleClassPriceGrabber.class, sqlStr);
        // execute query
        QueryCursor<Cache.Entry<String, ModuleClassPriceGrabber>> cursor = cachePriceGrabber.query(sql);
        // get data
        Integer counter = 0;
        List<ModuleClassPriceGrabber> output = new ArrayList<ModuleClassPriceGrabber>();
        for (final Cache.Entry<String, ModuleClassPriceGrabber> row : cursor) {
            counter++;
            ModuleClassPriceGrabber el = row.getValue();
            output.add(el);
        }

        return output;
    }


    private IgniteCache<String, ModuleClassPriceGrabber> cachePriceGrabber;
}
