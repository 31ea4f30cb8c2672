/*
 * Loads zip-code records for Canada and the USA from a SQL Server database into an Ignite cache.
 * init opens the store from the configured Ignite settings and empties its cache. run reads the
 * connection settings, decrypting the password, and calls load. load opens one JDBC connection,
 * queries Canada and then the USA, and streams each list into the store. quit releases the store.
 * Errors are logged and sent as alerts rather than thrown, and run depends on init having set
 * store first.
 */
package com.obratix.bi.job.proc.ignite.zipinfo;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.sobase.ModuleClassZipinfo;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {
    static final Logger logger = Logger.getLogger(Proc.class);
    protected ZipinfoStore store;
    /**
     * Holds this class's own name, read from the top stack frame during class initialization, and
     * is passed as the source of every alert.
     */
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    /**
     * Path handed to EventUtil with each alert; it is null if the JVM was started without
     * -Dproperties.file.
     */
    private static String propertiesFile = System.getProperty("properties.file");

    /**
     * Clearing here removes entries from an earlier load, so after a run the cache holds only what
     * that run streamed in.
     */
    @Override
    public void init() {
        store = new ZipinfoStore();
        store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
        logger.info("clearing cache");
        //清除缓存  memoy中的数据
        store.clear();
        logger.info("clearing completed");
    }

    @Override
    public void run() {
        //获取参数
        String dbServer = PropertiesUtils.properties.getProperty("db.server");
        String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
        String dbUsername = PropertiesUtils.properties.getProperty("db.username");
        // The password is kept encrypted in the properties and decrypted only here, just before
        // load connects.
        String dbPassword = EncryptUtils.getInstance()
                .decrypt(PropertiesUtils.properties.getProperty("db.password"));
        load(dbServer, dbDatabase, dbUsername, dbPassword);
    }


    /**
     * This relies on init having assigned store.
     */
    @Override
    public void quit() {
        store.destroy();
    }

    public void load(String server, String database, String username, String password) {
        Connection connMSSQL = null;
        try {
            // Loading the jTDS driver class registers it, so DriverManager can resolve the
            // jdbc:jtds URL.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String sqlserver_connect_string = "jdbc:jtds:sqlserver://" + server + ":1433/" + database;
            connMSSQL = DriverManager.getConnection(sqlserver_connect_string, username, password);

            //加载加拿大
            List<ModuleClassZipinfo> list_can = queryCan(connMSSQL);
            // Canada rows are streamed before USA rows with overwrite allowed, so a USA record
            // whose getKey() matches a Canada record's replaces it.
            store.putZipinfo(list_can);
            logger.info("list_can:" + list_can.size() + " rows saved");

            //加载美国
            List<ModuleClassZipinfo> list_usa = queryUsa(connMSSQL);
            store.putZipinfo(list_usa);
            logger.info("list_usa:" + list_usa.size() + " rows saved");

        } catch (Exception e) {
            logger.error(e.getMessage());
            EventUtil.sendDefaultAlert(propertiesFile,e.getMessage(), packageName);
        } finally {
            // The connection is closed on every path; a failure while closing is only logged.
            try {
                if (connMSSQL != null) connMSSQL.close();
            } catch (SQLException e) {
                logger.error(e.getMessage());
            }
        }

    }


    /**
     * Columns are read by position. The first selected column (statecode) goes into the zip code
     * and the second (code) into GEOID, both trimmed, and the country is fixed to "CAN".
     */
    public List<ModuleClassZipinfo>  queryCan(Connection connMSSQL) {
        List<ModuleClassZipinfo> list = new ArrayList<ModuleClassZipinfo>();
        try (Statement stmt = connMSSQL.createStatement()) {

            String sql = "select statecode,code from s7bidb07.nedw02.dbo.d_zipinfo_can";

            ResultSet res = stmt.executeQuery(sql);
            ResultSetMetaData rsmd = res.getMetaData();

            while (res.next()) {
                String zipCode = res.getString(rsmd.getColumnName(1));
                String geoid = res.getString(rsmd.getColumnName(2));

                ModuleClassZipinfo module = new ModuleClassZipinfo();

                module.setZipCode(zipCode.trim());
                module.setGEOID(geoid.trim());
                module.setShippingCountry("CAN");

                list.add(module);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage().toString());
            EventUtil.sendDefaultAlert(propertiesFile,e.getMessage().toString(),packageName);
        }
        return list;
    }


    /**
     * Only the zip code and fips reach the record. fips becomes GEOID, with "00000" when it is
     * null, and the zip code is stored untrimmed, unlike the Canada path.
     */
    public List<ModuleClassZipinfo>  queryUsa(Connection connMSSQL) {

        List<ModuleClassZipinfo> list = new ArrayList<ModuleClassZipinfo>();
        try (Statement stmt = connMSSQL.createStatement()) {
            String sql = "select zipcode, state, statecode, fips  from s7bidb07.nedw02.dbo.d_zipinfo_usa ";
            ResultSet res = stmt.executeQuery(sql);
            ResultSetMetaData rsmd = res.getMetaData();

            while (res.next()) {
                String zipCode = res.getString(rsmd.getColumnName(1));
                String state = res.getString(rsmd.getColumnName(2)) == null ? "":res.getString(rsmd.getColumnName(2));
                String stateCode = res.getString(rsmd.getColumnName(3)) == null ? "00":res.getString(rsmd.getColumnName(3));
                String fips = res.getString(rsmd.getColumnName(4)) == null ? "00000":res.getString(rsmd.getColumnName(4));

                ModuleClassZipinfo module = new ModuleClassZipinfo();

                module.setZipCode(zipCode);
                module.setGEOID(fips);
                module.setShippingCountry("USA");

                list.add(module);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage().toString());
            EventUtil.sendDefaultAlert(propertiesFile,e.getMessage().toString(),packageName);
        }
        return list;
    }




}
