/*
 * Implements ProcImpl: init opens the domain store, and run reads database settings and calls
 * load. load rebuilds the category-to-domain map from a stored procedure, writes it to the domain
 * cache and closes that store. It then opens SOStore and passes each of today's merge records that
 * lack a resolved domain through InjectItemInfo. The updated records are written back in batches
 * of 1000. Both stores live in static fields, so init must run before each load.
 */
package com.obratix.bi.job.proc.ignite.domain;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.sobase.ModuleClassSOMerge;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.cache.Cache;

import org.apache.ignite.cache.affinity.AffinityKey;
import org.apache.ignite.cache.query.QueryCursor;
import org.apache.log4j.Logger;

public class Proc implements ProcImpl {

    final static Logger logger = Logger.getLogger(Proc.class);
    
    /**
     * Set by init, then written and closed by load, so a later load needs a fresh init.
     */
    protected static DomainNameStore store;
    protected static SOStore storeSO;
	private static String propertiesFile = System.getProperty("properties.file");
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();

    @Override
    public void init() {
        store = new DomainNameStore();
        store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
    }

    @Override
    public void run() {
        String dbServer = PropertiesUtils.properties.getProperty("db.server");
        String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
        String dbUsername = PropertiesUtils.properties.getProperty("db.username");
        // The password is kept encrypted in the properties and decrypted only here before it is
        // passed on.
        String dbPassword = EncryptUtils.getInstance()
                .decrypt(PropertiesUtils.properties.getProperty("db.password"));
        load(dbServer, dbDatabase, dbUsername, dbPassword);
    }

    @Override
    public void quit() {

    }

    public static void load(String server, String database,
            String username, String password) {
    	try {
    		HashMap<String, String> domainMap = new HashMap<>();
            String sql = "execute NEStaging.dbo.ETL_RTM_D_Domain";
            ResultSet res = DbUtils.load(server, database, username, password, sql);
            // Each row with a non-null category adds two keys. For example, category " TVs " maps
            // "tvs" to its domain and "virtualcategory_tvs" to its virtual category. A repeated
            // category keeps the last row's values.
            while (res.next()) {
                 if(res.getString("category")!=null) {
                     domainMap.put(res.getString("category").trim().toLowerCase(), res.getString("domain"));
                     domainMap.put("virtualcategory_"+res.getString("category").trim().toLowerCase(), res.getString("virtualcategory"));
                 }
            }
            
            store.put(domainMap);
            // The domain store is closed right after the write; the in-memory domainMap keeps
            // serving the inject calls below.
            store.destroy();          
            
            logger.info("init so ignite...");
            storeSO = new SOStore();
			storeSO.init(PropertiesUtils.properties.getProperty("ignite.conf.so"));
			logger.info("update soMerge start...");
            Integer counter=0;
            Integer batch_counter=0;
            // Counter walks from 0 to 999; the 1000th row triggers a flush and resets it. After
            // 2500 rows, two batches of 1000 have been flushed, and the 500 left in map are
            // written after the loop. The total log then shows 1000*2+500.
            Integer batch_size=1000;

			QueryCursor<Cache.Entry<AffinityKey<Long>, ModuleClassSOMerge>> cursor = storeSO.getSoMerge();
			Map<AffinityKey<Long>, ModuleClassSOMerge> map = new HashMap<>();
            if (cursor != null) {
                for (Cache.Entry<AffinityKey<Long>, ModuleClassSOMerge> row : cursor) {
                    ModuleClassSOMerge merge = row.getValue();
                    InjectItemInfo.inject(merge, domainMap, storeSO);
                    // Entries are keyed by merge.key(), so two records with the same key in one
                    // batch keep only the later one.
                    map.put(merge.key(), merge);
                    if (counter < batch_size - 1)
                        counter++;
                    else {
                        batch_counter++;
                        storeSO.putSoMerge(map);
                        counter=0;
                        map.clear();
                        logger.info(batch_size*batch_counter+" rows saved");
                    }
                }
                // Writes the final partial batch that the in-loop flush never reached.
                if (map.size()>0)
                    storeSO.putSoMerge(map);
                logger.info("total putall size :" + (batch_size*batch_counter+counter) + " rows saved");
            }
			logger.info("update soMerge end.");
            storeSO.destroy();
            
        } catch (Exception e) {
            // Any failure in the reload or merge pass ends load with a log entry and an alert, and
            // closes both stores.
            logger.error(e.getMessage().toString());
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
            store.destroy();
            if (storeSO != null) storeSO.destroy();
        }
    }

}
