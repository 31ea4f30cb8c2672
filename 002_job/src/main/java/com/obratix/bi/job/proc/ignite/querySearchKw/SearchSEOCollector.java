/*
 * Copies 14-day search keyword metrics from SQL Server into HBase, grouping rows by the key each
 * SearchSEO builds. load runs one unioned query and turns each row into a SearchSEO. It collects
 * rows that share a key into one list and writes every list as a JSON array to the "JsonString"
 * column of the SearchSEO family. All keys go to HBase in one call after the whole result set is
 * read, so a failure part-way through writes nothing. main is a manual check that reads back
 * counts and a sample row; it expects the HBase client to be initialised first.
 */
package com.obratix.bi.job.proc.ignite.querySearchKw;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.starter.hbase.FamilyName;
import com.obratix.bi.starter.hbase.TableName;
import com.obratix.bi.starter.hbase.dao.HBaseClient;
import com.obratix.bi.starter.hbase.models.SearchSEO;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SearchSEOCollector {

    final static Logger logger = Logger.getLogger(SearchSEOCollector.class);
    final static Gson gson = new Gson();
    /**
     * Element 1 of the stack trace during static initialisation is this class's own frame, so this
     * holds this class's fully qualified name; it tags every alert sent from here.
     */
    private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
    /**
     * Read from the JVM system property at class load and passed to every alert call; it is null
     * if the property is not set.
     */
    private static String propertiesFile = System.getProperty("properties.file");

    public static void load(String server, String database, String username, String password) {

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
		} catch (ClassNotFoundException e) {
	        logger.error(e.getMessage());
            // A missing driver only logs and alerts; execution continues and the connection
            // attempt below then fails into the outer catch.
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
		}

        Connection connMSSQL = null;
        try {

            // The port is fixed at 1433; only the host and database come from the caller.
            String sqlserver_connect_string = "jdbc:jtds:sqlserver://" + server + ":1433/" + database;
            connMSSQL = DriverManager.getConnection(sqlserver_connect_string, username, password);
            Statement stmt = connMSSQL.createStatement();

            // Three sources are stacked with union all, and each part yields the same nine columns
            // in the same order because the loop reads them by position. The first part gives
            // empty strings for the three result columns; the other two tag rows as Category or
            // Subcategory. Every part keeps only searchCNT above 1, so a keyword searched exactly
            // once is dropped.
            String sql =
            "select     keyword, \n" +
            "            searchCNT, \n" +
            "            CTR_perSearch, \n" +
            "            ATC_Rate, \n" +
            "            Convert_Rate, \n" +
            "            '' as Result_Type, \n" +
            "            '' as Result_Code, \n" +
            "            '' as Result_Desc,  \n" +
            "            Country_Code as Country_Code  \n"+
            "from        seo.dbo.DM_SEO_Grp_Report_daily_CTR_L14D with(nolock) \n" +
            "where       searchCNT>1 \n" +
            "union all \n" +
            "SELECT      keyword, \n" +
            "            searchCNT, \n" +
            "            CTR as CTR_perSearch, \n" +
            "            AddtoCart_Rate as ATC_Rate, \n" +
            "            Convert_Rate, \n" +
            "            'Category' as Result_Type, \n" +
            "            Category_Code as Result_Code, \n" +
            "            ltrim(rtrim(Category_Desc)) as Result_Desc, \n" +
            "            Country_Code as Country_Code  \n" +
            "FROM        SEO.dbo.DM_Keyword_Grp_Report_L14D WITH(NOLOCK) \n" +
            "where       searchCNT>1 \n" +
            "union all \n" +
            "SELECT      keyword, \n" +
            "            searchCNT, \n" +
            "            CTR as CTR_perSearch, \n" +
            "            AddtoCart_Rate as ATC_Rate, \n" +
            "            Convert_Rate, \n" +
            "            'Subcategory' as Result_Type, \n" +
            "            WebSubCtlg_Code as Result_Code, \n" +
            "            ltrim(rtrim(WebSubCtlg_Desc)) as Result_Desc, \n"+
            "            Country_Code as Country_Code  \n"+
            "FROM        SEO.dbo.DM_Keyword_WebSubCtlg_Report_L14D WITH(NOLOCK) \n" +
            "where       searchCNT>1 \n";


            ResultSet res = stmt.executeQuery(sql);
            ResultSetMetaData rsmd = res.getMetaData();

            Map<String, Object> mp = new HashMap<String, Object>();
            HashMap<String, List<SearchSEO>> obj_map = new HashMap<String, List<SearchSEO>>();

            while (res.next()) {
                // Each column is looked up by position through the metadata name, so reordering
                // the select list changes which setter gets which value.
                String keyword = res.getString(rsmd.getColumnName(1)).toLowerCase();
                SearchSEO seo = new SearchSEO();
                seo.setKeyword(keyword);
                seo.setSearch_count(res.getInt(rsmd.getColumnName(2)));
                seo.setCtr_per_search(res.getDouble(rsmd.getColumnName(3)));
                seo.setAtc_rate(res.getDouble(rsmd.getColumnName(4)));
                seo.setConvert_rate(res.getDouble(rsmd.getColumnName(5)));
                seo.setExt1(res.getString(rsmd.getColumnName(6)));
                seo.setExt2(res.getString(rsmd.getColumnName(7)));
                seo.setExt3(res.getString(rsmd.getColumnName(8)));
                // The country column is lowercased like the keyword, so a null in either column
                // throws and aborts the whole load.
                seo.setExt4(res.getString(rsmd.getColumnName(9)).toLowerCase());

                // The grouping below relies only on this key. Rows whose keys are equal, such as a
                // keyword's overall row and its category rows, end up in one list.
                String key = seo.key();

                mp.put(key, seo);

                // The first row for a key creates its list, and later rows append in result-set
                // order.
                if (obj_map.get(key) == null) {
                    List<SearchSEO> list = new ArrayList<SearchSEO>();
                    obj_map.put(key, list);
                }

                obj_map.get(key).add(seo);
            }

            Map<String, String> json_map = new HashMap<String, String>();
            // Each list becomes one JSON array string, so one HBase row holds all entries for that
            // key.
            for (String key : obj_map.keySet()) {
                json_map.put(key, gson.toJson(obj_map.get(key)));
            }

            // A single bulk write stores the string for every key under the "JsonString" column.
            HBaseClient.getInstance().postStringValueBySingleColumn(TableName.TableName_ExtensionSearch, FamilyName.FamilyName_SearchSEO, "JsonString", json_map);

            logger.info(json_map.size() + " rows affected");

            // Both maps are emptied after the write so the per-run data is released before
            // returning.
            obj_map.clear();
            json_map.clear();

        } catch (Exception e) {
            // Any SQL, mapping or HBase error ends the run here with a log entry and an alert;
            // nothing is rethrown to the caller.
            logger.error(e.getMessage());
            EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
        } finally {
            // Closing the connection also closes its statement and result set.
            try {
                if (connMSSQL != null) connMSSQL.close();
            } catch (SQLException e) {
                logger.error(e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Throwable {

        // The HBase client must be initialised from the configured file before getInstance is
        // used.
        HBaseClient.init(HBaseClient.loadHBaseConf(PropertiesUtils.properties.getProperty("hbase.config")));

        System.out.println("count:" + HBaseClient.getInstance().rowCountFamily(TableName.TableName_ExtensionSearch, FamilyName.FamilyName_SearchSEO));

        System.out.println("count:" + HBaseClient.getInstance().rowCountFamily(TableName.TableName_ExtensionSearch, FamilyName.FamilyName_KeywordItem));

        JsonObject obj = HBaseClient.getInstance().get(TableName.TableName_ExtensionSearch, FamilyName.FamilyName_SearchSEO, "usa-1080 ti'");
        // The stored value is parsed back from the "JsonString" column into an array and printed
        // again as JSON.
        JsonArray arr = gson.fromJson(obj.get("JsonString").getAsString(), JsonArray.class);
        System.out.println(new Gson().toJson(arr));

        System.out.println("--------------------------------------------------------");

        JsonObject obj_keywordItem = HBaseClient.getInstance().get(TableName.TableName_ExtensionSearch, FamilyName.FamilyName_KeywordItem, "usa2080");
        JsonArray arr_keywordItem = gson.fromJson(obj_keywordItem.get("JsonString").getAsString(), JsonArray.class);
        System.out.println(new Gson().toJson(arr_keywordItem));
    }


}
