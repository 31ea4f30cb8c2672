/*
 * Copies a seller performance report table into an Ignite cache as one JSON string per seller id.
 * init builds the Store from the "ignite.conf" property and empties the cache, so it has to run
 * before run, which uses that static store. run reads the database settings, decrypts the password
 * with EncryptUtils and passes everything to load. load turns each row into a
 * SellerPerformanceContainer, serialises it with Gson into one map, writes the map with a single
 * put and then releases the store. A failure inside load is logged with its stack trace and sent
 * as an alert rather than thrown.
 */
package com.obratix.bi.job.proc.ignite.seller.performance;

import com.google.gson.Gson;
import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {
    final static Logger logger = Logger.getLogger(Proc.class);

    /**
     * Static and shared by init, load and quit; it is null until init has run.
     */
    private static Store store;
    private static Gson gson = new Gson();
    /**
     * Frame 1 of the static initialiser's stack is this class, so this holds its full name; alerts
     * use it as their source.
     */
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName(); //com.obratix..~
    private static String propertiesFile = System.getProperty("properties.file");

    @Override
    public void init() {
        store = new Store();
        store.init(PropertiesUtils.properties.getProperty("ignite.conf"));

        logger.info("clearing cache");
        store.clear();
        logger.info("clearing completed");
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

    /**
     * Rows are keyed by trimmed seller id, so if two rows share an id, the one read later replaces
     * the earlier one in the map. getDouble and getInt return 0 for SQL NULL, so a missing rate is
     * stored as 0.0, not null.
     */
    public static void load(String server, String database, String username, String password) {
        SellerPerformanceContainer sp = null;
        try {
            HashMap<String, String> map = new HashMap<>();
            String sql = "select sellerid,CONVERT(VARCHAR(10),daykey,120) daykey,orderdefectrate30,voidrate30,ontimefulfillrate30,refundrate30,ontimereplyrate30,policyviolation30 " +
                    "from EHISSQL.MKTPLSReport.dbo.MPS_Report_SellerPerformance with (nolock)";
            ResultSet res = DbUtils.load(server, database, username, password, sql);
            while (res.next()) {
                //过滤空数据
                if (res.getString("sellerid") == null)
                    continue;
                sp = new SellerPerformanceContainer();
                sp.setSellerid(res.getString("sellerid").trim());
                // A NULL day key leaves daykey unset instead of ending the load
                sp.setDaykey(res.getString("daykey") == null ? null : res.getString("daykey").trim());
                sp.setOrderdefectrate30(res.getDouble("orderdefectrate30"));
                sp.setVoidrate30(res.getDouble("voidrate30"));
                sp.setOntimefulfillrate30(res.getDouble("ontimefulfillrate30"));
                sp.setRefundrate30(res.getDouble("refundrate30"));
                sp.setOntimereplyrate30(res.getDouble("ontimereplyrate30"));
                sp.setPolicyviolation30(res.getInt("policyviolation30"));

                map.put(sp.getSellerid(), gson.toJson(sp));
            }
            // The cache is written only after the whole result set has been read, so an exception
            // during reading leaves the cache as empty as init made it.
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
