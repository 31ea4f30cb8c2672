/*
 * Gives access to two Ignite caches: SoMerge, keyed by AffinityKey<Long>, and ItemDesc, keyed by
 * item number. init binds both caches. getSoMerge selects the records to enrich and putSoMerge
 * writes them back, while getItemDesc and putItemDesc read and stream item descriptions. destroy
 * closes both caches and then the inherited resources.
 */
package com.obratix.bi.job.proc.ignite.domain;

import com.obratix.bi.sobase.ModuleClassItemDesc;
import com.obratix.bi.sobase.ModuleClassSOMerge;
import com.obratix.bi.starter.ignite.CacheFactory;
import com.obratix.bi.utils.common.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteDataStreamer;
import org.apache.ignite.cache.affinity.AffinityKey;
import org.apache.ignite.cache.query.QueryCursor;
import org.apache.ignite.cache.query.SqlQuery;
import org.apache.ignite.lifecycle.LifecycleBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SOStore extends CacheFactory {

    private static final Logger logger = LoggerFactory.getLogger(SOStore.class);
    
    private IgniteCache<AffinityKey<Long>,ModuleClassSOMerge> cacheSoMerge;
    private IgniteCache<String,ModuleClassItemDesc> cacheItemDesc;
    
    public void init() {
        super.init(new LifecycleBean[0]);
        // A cache is rebuilt only when its handle is null or closed, so init after destroy reopens
        // it, while a repeated init keeps open handles.
        if (cacheSoMerge == null || cacheSoMerge.isClosed())
            cacheSoMerge = build("SoMerge");
        if (cacheItemDesc == null || cacheItemDesc.isClosed())
            cacheItemDesc = build("ItemDesc");
    }

    public void init(String igniteConf) {
        super.init(igniteConf);
        if (cacheSoMerge == null || cacheSoMerge.isClosed())
            cacheSoMerge = build("SoMerge");
        if (cacheItemDesc == null || cacheItemDesc.isClosed())
            cacheItemDesc = build("ItemDesc");
    }

    public void clear(){
    }

    public void put(HashMap<String,String> domainMap){
        logger.info("list:"+domainMap.size()+" rows saved");
    }
    
    @Override
    public void destroy(){
        if (cacheSoMerge != null)
        	cacheSoMerge.close();
        if (cacheItemDesc != null)
        	cacheItemDesc.close();
        super.destroy();
    }
 
    public QueryCursor<Cache.Entry<AffinityKey<Long>, ModuleClassSOMerge>> getSoMerge() {
        // filter SO number by condition
        String todayString_Start = DateUtils.getDateTime(new Date(), "yyyy-MM-dd 00:00:00");
        String script ="FROM ModuleClassSOMerge \n";
        // A null domain, "Other" or "unknown" marks a record that still needs a domain, including
        // those that setItemDomain fell back to "Other" on an earlier run.
        script=script+"where (domain is null or domain = 'Other' or domain = 'unknown' ) \n";
        script=script+"and SODate>='"+todayString_Start+"' \n";
        SqlQuery<AffinityKey<Long>,ModuleClassSOMerge> sql = new SqlQuery<>(ModuleClassSOMerge.class, script);
        // The returned cursor is iterated once by Proc.load as it goes through the records.
        QueryCursor<Cache.Entry<AffinityKey<Long>, ModuleClassSOMerge>> cursor=cacheSoMerge.query(sql);
        return cursor;
    }    
    public void putSoMerge(Map<AffinityKey<Long>, ModuleClassSOMerge> map) {
        cacheSoMerge.putAll(map);
    }
    
    public void putItemDesc(List<ModuleClassItemDesc> list) {
        // allowOverwrite(true) makes the streamer replace existing item numbers rather than skip
        // them. Closing the streamer at the end of the try flushes the buffered entries before the
        // log line.
        try (IgniteDataStreamer<String, ModuleClassItemDesc> stmr = ignite.dataStreamer("ItemDesc")) {
            stmr.allowOverwrite(true);
            for (ModuleClassItemDesc item : list)
            {
                stmr.addData(item.getItemNumber(), item);
            }
        }
        logger.debug("putItemDesc : " + list.size() + " rows affected");
    }
    
    public ModuleClassItemDesc getItemDesc(String itemNumber) {
        // Returns null when no entry exists, which setItemDesc treats as a cache miss and answers
        // with the API call.
        return cacheItemDesc.get(itemNumber);
    }
}
