/*
 * Builds a per-minute sales-rate curve for each business unit and writes it to an Ignite cache.
 * init creates the Store, and run reads the database settings and hands them to load, which opens
 * a SQL Server connection and calls process. process runs a stored procedure for today's date and
 * logs its first result set. It then loads the second result set into one minute-keyed map per
 * unit, turns each map into running totals, and divides them by the unit's total. The resulting
 * share of the day reached by each minute is stored at the ten-minute marks. buMap, rateMap and
 * buTotalMap are the instance state these steps pass between them.
 */
package com.obratix.bi.job.proc.ignite.predict.history;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.common.StringUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {

    final static Logger logger = Logger.getLogger(Proc.class);
    protected Store store;

    /**
     * Frame 1 of the stack trace during static initialization is this class's initializer, so this
     * holds the fully qualified class name, used as the source of every alert.
     */
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    /**
     * Null when the JVM was started without -Dproperties.file; it is passed as-is to every alert.
     */
    private static String propertiesFile = System.getProperty("properties.file");

    @Override
    public void init() {
        store = new Store();
        // Store reads its cache name and TTL from PropertiesUtils when it is constructed, so the
        // properties must already be loaded before this line.
        store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
    }

    @Override
    public void run() {

        // get db conf
        String server = PropertiesUtils.properties.getProperty("db.server");
        String database = PropertiesUtils.properties.getProperty("db.database");
        String username = PropertiesUtils.properties.getProperty("db.username");
        // Only the password is decrypted here; server, database and user name are used as read.
        String password = EncryptUtils.getInstance()
                .decrypt(
                        PropertiesUtils.properties.getProperty("db.password"));
        load(server, database, username, password);
    }

    @Override
    public void quit() {
    }

    public void load(String server, String database, String username, String password) {
        try {
            // If the driver class or the connection cannot be obtained, the catch below logs and
            // alerts, and process is never called.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            final String sqlserver_connect_string = "jdbc:jtds:sqlserver://" + server + ":1433/" + database;
            Connection connMSSQL = DriverManager.getConnection(sqlserver_connect_string, username, password);
            process(connMSSQL);
            // Also closes the procedure's statement; process handles its own errors
            connMSSQL.close();

        } catch (Exception e) {
            logger.error(e.getMessage().toString());
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
        }
    }

    /**
     * Unit to its 1440-entry "HH:mm" map; it holds raw amounts after step 3 and running totals
     * after step 4.
     */
    Map<String, Map> buMap = new HashMap<>();
    /**
     * Unit to the share of its total reached by each minute, filled in step 5.
     */
    Map<String, Map> rateMap = new HashMap<>();
    /**
     * Unit to the sum of all its minute amounts, the divisor for the rates.
     */
    Map<String, Double> buTotalMap = new HashMap<>();


    public void process(Connection connMSSQL) {

        try {

            String today = DateUtils.getDateTime("yyyy-MM-dd");
            logger.info("----- step 1 : execute SP (" + today + ") -----");

            //0. execute sp
            String sql = "exec s7bidb07.nedw02.dbo.ETL_RTM_F_HistoricalSO_Predict '" + today + "'";

            // Today's date in yyyy-MM-dd form is embedded in the exec text as the procedure's only
            // argument.
            CallableStatement cs = connMSSQL.prepareCall(sql);
            ResultSet rs1 = cs.executeQuery();

            logger.info("----- step 2 : get first result set, and log total soamount by day (remove outlier not yet) -----");

            ResultSetMetaData rsmd = rs1.getMetaData();

            // Only the first three columns are logged, looked up by name; this result set feeds no
            // calculation.
            while (rs1.next()) {
                logger.info(
                        rsmd.getColumnName(1) + ":" + rs1.getString(rsmd.getColumnName(1))
                                + " "
                                + rsmd.getColumnName(2) + ":" + rs1.getString(rsmd.getColumnName(2))
                                + " "
                                + rsmd.getColumnName(3) + ":" + rs1.getString(rsmd.getColumnName(3))
                );
            }

            rs1.close();

            logger.info("----- step 3 : get second result set, and inject java maps -----");

            //only proceed when the second result set exists
            if (cs.getMoreResults()) {
                ResultSet rs2 = cs.getResultSet();
                ResultSetMetaData rsmd2 = rs2.getMetaData();

                while (rs2.next()) {
                    String bu = rs2.getString(rsmd2.getColumnName(1));
                    String time = rs2.getString(rsmd2.getColumnName(2));
                    // getDouble returns 0 for a SQL NULL amount, so such rows add nothing.
                    Double soamount = rs2.getDouble(rsmd2.getColumnName(3));

                    // The first row for a unit creates both its amount map and its rate map with
                    // every minute at 0. Minutes without rows therefore still get a value, and
                    // step 5 can write into rateMap without a null check.
                    if (buMap.get(bu) == null) {
                        buMap.put(bu, Utils.timeMapBuilder());

                        //initial ratemap
                        rateMap.put(bu, Utils.timeMapBuilder());
                    }

                    // A repeated unit and time keeps only the last row's amount; a time string
                    // missing from the prebuilt keys is appended after 23:59 and so is summed
                    // last.
                    buMap.get(bu).put(time, soamount);
                }

                rs2.close();

                logger.info("----- step 4 : iterating calculate -----");

                //iterating calculate
                for (String bu : buMap.keySet()) {
                    Map<String, Double> timeMap = buMap.get(bu);
                    String lastTime = null;
                    double totalAmount = 0;

                    for (String time : timeMap.keySet()) {
                        Double v = timeMap.get(time);

                        // totalAmount takes the raw amount before the running sum is added, so it
                        // ends equal to the last running total.
                        totalAmount += v;

                        if (bu.equalsIgnoreCase("all")) {
                            logger.info("time:" + time + ",v:" + v + ",totalAmount:" + totalAmount);
                        }

                        if (lastTime != null) {
                            // lastTime's entry already holds its running total, so amounts 2, 3, 5
                            // at 00:00, 00:01, 00:02 become 2, 5, 10.
                            v += timeMap.get(lastTime);
                        }

                        timeMap.put(time, v);
                        lastTime = time;
                    }

                    buTotalMap.put(bu, totalAmount);
                }

                logger.info("----- step 5 : calculate soamount rate per minute -----");

                //calculate soamount rate
                Map<String, Double> igniteMap = new LinkedHashMap<>();

                for (String bu : buMap.keySet()) {
                    logger.info(bu + " total soamount: " + buTotalMap.get(bu));
                    Map<String, Double> timeMap = buMap.get(bu);

                    for (String time : timeMap.keySet()) {
                        double v = timeMap.get(time);
                        double rate = 0;

                        // A unit whose amounts sum to 0 keeps rate 0 everywhere instead of
                        // dividing by zero; running totals 2, 5, 10 with total 10 give 0.2, 0.5,
                        // 1.0.
                        if (buTotalMap.get(bu) != 0) {
                            rate = v / buTotalMap.get(bu);
                        }

                        rateMap.get(bu).put(time, rate);

                        // Keys ending in 0 are the ten-minute marks 00:00, 00:10 … 23:50, so 144
                        // entries per unit reach the cache, keyed as lowercased unit plus time,
                        // e.g. "ALL" and "00:10" give "all00:10".
                        if (time.endsWith("0")) {
                            igniteMap.put((bu + time).toLowerCase(), rate);
                        }

                    }

                    logger.info(bu + " : " + StringUtils.toGson(rateMap.get(bu)));
                    logger.info(" --------------------------------- ");

                    if (bu.equalsIgnoreCase("all")) {
                        logger.info("debug");
                    }
                }

                logger.info("----- step 6 : persist into ignite cache -----");

                // One write for all units; nothing is stored if an earlier step threw.
                store.put(igniteMap);
            } //end if

        } catch (Exception e) {
            // The full stack trace, not just the message, goes to both the alert and the log.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
            logger.error(sw.toString());
        }
    }

    public static void main(String[] args) {
        // Prints the key set of a freshly built minute map, to check its order and format.
        Map<String, Double> map = Utils.timeMapBuilder();

        System.out.println(StringUtils.toGson(map.keySet()));

    }


}
