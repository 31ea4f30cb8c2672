/*
 * Loads item return counts into an Ignite cache as JSON, keyed by business unit and item number.
 * init opens the cache and empties it, and run reads the database settings and calls load. load
 * runs a stored procedure and groups its rows by key. It writes all groups in one putAll and then
 * closes the store. quit closes the store again, so the order the code expects is init, run, quit.
 */
package com.obratix.bi.job.proc.ignite.rmaratio;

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

public class Proc implements ProcImpl {
    final static Logger logger = Logger.getLogger(Proc.class);

    /**
     * Shared static store: init creates it, and load and quit use it, so load fails if init has
     * not run.
     */
    private static RMAStore store;
    private static Gson gson = new Gson();
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    private static String propertiesFile = System.getProperty("properties.file");

    @Override
    public void init() {
        store = new RMAStore();
        store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
        logger.info("clearing cache");
        // Emptying the cache first ensures keys missing from the new result do not survive from an
        // earlier run.
        store.clear();
        logger.info("clearing completed");
    }

    @Override
    public void run() {

        String dbServer = PropertiesUtils.properties.getProperty("db.server");
        String dbDatabase = PropertiesUtils.properties.getProperty("db.database");

        String dbUsername = PropertiesUtils.properties.getProperty("db.username");
        // The password property is stored encrypted and is decrypted before connecting.
        String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));

        load(dbServer, dbDatabase, dbUsername, dbPassword);
    }

    @Override
    public void quit() {
        store.destroy();
    }

    public static void load(String server, String database, String username, String password) {

        RMAContainer rma = null;
        try {
            HashMap<String, List<RMAContainer>> map = new HashMap<String, List<RMAContainer>>();
            String sql = "execute NEDW02.dbo.ETL_RTM_F_RMARatio";
            logger.info("sql:" + sql);
            ResultSet res = DbUtils.load(server, database, username, password, sql);

            while (res.next()) {
                // Rows without an item number are skipped.
                if (res.getString("ItemNumber") != null) {
                    rma = new RMAContainer();
                    rma.setItemNumber(res.getString("ItemNumber").trim());
                    rma.setBU(res.getString("BU").trim());
                    rma.setDateIndex(res.getString("DateIndex"));
                    rma.setRMAQuantity(res.getInt("RMAQuantity"));
                    rma.setTotalQuantity(res.getInt("TotalQuantity"));

                    List<RMAContainer> list;
                    // The key joins the lowercased BU and item number with no separator; for
                    // example BU "USA" and item "9SIA" give "usa9sia".
                    if (map.get(rma.getBU().toLowerCase() + rma.getItemNumber().toLowerCase()) == null) {
                        list = new ArrayList<RMAContainer>();
                    } else {
                        list = map.get(rma.getBU().toLowerCase() + rma.getItemNumber().toLowerCase());
                    }
                    list.add(rma);
                    map.put(rma.getBU().toLowerCase() + rma.getItemNumber().toLowerCase(), list);
                }
            }
            HashMap<String, String> allMap = new HashMap<String, String>();
            for (String key : map.keySet()) {
                // Each group is stored as one JSON array string.
                allMap.put(key, gson.toJson(map.get(key)));
            }
            store.put(allMap);
            store.destroy();
        } catch (Exception e) {
            // The full stack trace, not just the message, goes to both the log and the alert.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logger.error(sw.toString());
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
        }
    }
}
