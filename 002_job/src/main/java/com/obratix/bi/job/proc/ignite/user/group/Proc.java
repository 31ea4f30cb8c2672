/*
 * Runs a job that rebuilds the GroupUser cache: init opens the store and empties it, run reads
 * database settings and calls load, and quit destroys the store. load queries the latest record
 * per group and country, collects leader and manager account names, resolves them in one batch
 * through LdapClient, and writes each record as JSON under its group-plus-country key. Any
 * exception in load is logged with its stack trace and alerted, not thrown.
 */
package com.obratix.bi.job.proc.ignite.user.group;

import com.google.gson.Gson;
import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl{
	static final Logger logger = Logger.getLogger(Proc.class);
	
    /**
     * Static and shared with load, which relies on init having set it.
     */
    private static GroupUserStore store;
    private static Gson gson = new Gson();
    
    private static String packageName = Thread.currentThread().getStackTrace()[ 1 ].getClassName();
    private static String propertiesFile = System.getProperty("properties.file");

    @Override
    public void init() {
        store = new GroupUserStore();
        store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
        store.clear();
    }

    @Override
    public void run() {
    	String dbServer = PropertiesUtils.properties.getProperty("db.server");
    	String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
    	String dbUsername = PropertiesUtils.properties.getProperty("db.username");
    	String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));
    	load(dbServer, dbDatabase, dbUsername, dbPassword);
    }

    @Override
    public void quit() {
        store.destroy();
    }

    public static void load(String server, String database, String username, String password) {
        try {
        	HashMap<String,String> map = new HashMap<String,String>();
        	
        	// The subquery finds the highest TransactionNumber per GroupID and country code, and
        	// the join keeps only rows at that number, so each pair yields its latest record;
        	// ISNULL turns missing values into empty strings, and only USA and CAN rows are read.
        	String sql = " select  distinct ISNULL(a.groupid,'') as groupid,ISNULL(a.countrycode,'') as countrycode,ISNULL(domainleader,'') as domainleader,ISNULL(categorymanager,'') as categorymanager "
        	+ " from [sqlhost.example].MIS.dbo.GroupUser a WITH(NOLOCK) "
        	+ " join ( "
        	+ " select GroupID,countrycode,MAX(TransactionNumber) as TransactionNumber "
        	+ " FROM [sqlhost.example].MIS.dbo.GroupUser WITH(NOLOCK) "
        	+ " group by GROUPid,countrycode "
        	+ ") b "
        	+ " on a.GroupID=b.GroupID and a.CountryCode=b.CountryCode and a.TransactionNumber=b.TransactionNumber "
        	+ " where a.CountryCode in ('usa','can') ";
        	
        	logger.info("sql:" + sql);
            ResultSet res = DbUtils.load(server, database, username, password, sql);
            
            List<ContainerGroupUser> items = new ArrayList<ContainerGroupUser>();
            List<String> nicknames = new ArrayList<String>();
            
            while (res.next()) {
            	try{
            		// Per-row try: a row that throws is logged, alerted and skipped, so one bad
            		// row does not stop the load.
            		if(res.getString("groupid") == null || res.getString("countrycode") == null) continue;
            		
            		ContainerGroupUser item = new ContainerGroupUser();
            		item.setGroupid(res.getString("groupid").trim());
            		item.setCountrycode(res.getString("countrycode").trim().toUpperCase());
            		String domainLeader = res.getString("domainleader").trim();
            		// Empty names and "hous" in any case, e.g. "HOUS", become "House", which is
            		// never sent to the directory; other names are queued for lookup, possibly
            		// more than once.
            		if(domainLeader == null || domainLeader.trim().equals("") || domainLeader.trim().toLowerCase().equals("hous")){
            			domainLeader = "House";
            		}else{
            			nicknames.add(domainLeader);
            		}
            		
            		String categoryManager = res.getString("categorymanager").trim();
            		if(categoryManager == null || categoryManager.trim().equals("") || categoryManager.trim().toLowerCase().equals("hous")){
            			categoryManager = "House";
            		}else{
            			nicknames.add(categoryManager);
            		}
            		
            		item.setDomainLeader(domainLeader);
            		item.setCategoryManager(categoryManager);
            		items.add(item);
            	}catch(Exception e){
            		logger.warn("ContainerGroupUser data illegal.");
            		EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
            	}
            }
            
            // One directory pass for all names; names not found are absent from maps, leaving
            // those items' name and tel fields null.
            HashMap<String,Employee> maps = LdapClient.Get(nicknames);
            
            for(ContainerGroupUser item:items){
            	if(maps.get(item.getDomainLeader()) != null){
            		item.setDomainLeaderName(maps.get(item.getDomainLeader()).name);
                	item.setDomainLeaderTel(maps.get(item.getDomainLeader()).telephoneNumber);
            	}
            	if(maps.get(item.getCategoryManager()) != null){
            		item.setCategoryManagerName(maps.get(item.getCategoryManager()).name);
                	item.setCategoryManagerTel(maps.get(item.getCategoryManager()).telephoneNumber);
            	}
            	// Key is groupid followed by the upper-cased country code, e.g. "G1" and "usa"
            	// give "G1USA"; a later item with the same key replaces the earlier one.
            	map.put(item.getGroupid() + item.getCountrycode(), gson.toJson(item));            	
            }
            
            // All records go out in one putAll after the loop, so a failure in the query or lookup
            // writes nothing.
            store.put(map);
            store.destroy();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logger.error(sw.toString());
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
        }
    }

}
