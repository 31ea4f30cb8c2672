/*
 * Keeps user comments in the "UserComment" Ignite cache, keyed by response master id, together
 * with one marker entry under lastDateKey that records where the next fetch starts. init opens the
 * cache only when it is missing or closed, so a repeated init on the same object reuses an open
 * cache. removeBefore trims old entries by running an Ignite SQL query for their keys and then
 * deleting those keys one by one through remove.
 */
package com.obratix.bi.job.proc.ignite.user.comment;

import com.obratix.bi.sobase.ModuleClassUserComment;
import com.obratix.bi.starter.ignite.IgniteStore;
import com.obratix.bi.utils.common.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgniteStoreUserComment extends IgniteStore {
    private final static Logger logger = LoggerFactory.getLogger(IgniteStoreUserComment.class);

    private IgniteCache<String, ModuleClassUserComment> cache;
    /**
     * The marker shares the cache with real comments, so a comment whose id equalled this key
     * would overwrite the marker.
     */
    public static final String lastDateKey = "lastDate";

    @Override
    public void init(String conf) {
        super.init(conf);
        if (cache == null || cache.isClosed())
            cache = getCache("UserComment", String.class, ModuleClassUserComment.class);

        logger.info("ignite cache init success ... ");
    }

    @Override
    public void destroy() {

        if (cache != null) cache.close();
        super.destroy();

        logger.info("stop ignite client success ... ");
    }


    public void putUserComment(Map<String, ModuleClassUserComment> map) {

        // An empty map skips putAll but is still logged, with size 0.
        if (map.size() > 0)
            cache.putAll(map);
        logger.info("putUserComment size : " + map.size() + " rows affected");
    }

    public ModuleClassUserComment getUserComment(String responseMasterId) {
        return cache.get(responseMasterId);
    }

    public void putLast(ModuleClassUserComment module) {
        if (module != null) {
            cache.put(lastDateKey, module);
        }

    }

    public void clear() {
        logger.info("clear all UserComment...");
        cache.clear();
        logger.info("clear success.");
    }

    /**
     * The query selects at most 50000 keys, so one call removes up to that many; any older entries
     * beyond that remain until a later call.
     */
    public void removeBefore(final Date offsetOfDay) {
        logger.info(" removeBefore start... " + DateUtils.getDateTime(offsetOfDay, "yyyy-MM-dd HH:mm:ss"));
        String batchsize = "50000"; //每次最多删除的条数
        String sqlStr =
                "select responseMasterId from ModuleClassUserComment \n" +
                        "where inDate<'" + DateUtils.getDateTime(offsetOfDay, "yyyy-MM-dd HH:mm:ss") + "'" +
                        "limit " + batchsize;

        remove(sqlStr, cache, String.class);
        logger.info(" removeBefore success. ");
    }

    /**
     * keySqlStr :  "select responseMasterId from ModuleClassUserComment where inDate<?"
     */
    public <K> boolean remove(String selectKeySqlStr, IgniteCache cache, Class<K> keyClass) {
        boolean hasNext = false;
        SqlFieldsQuery sql = new SqlFieldsQuery(selectKeySqlStr);
        List<List<String>> keys = cache.query(sql).getAll();
        for (List<String> key : keys) {
            cache.remove(key.get(0));
        }
        logger.info(cache.getName() + " : removed records (" + keys.size() + ")");
        return hasNext;
    }
}
