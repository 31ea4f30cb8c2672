/*
 * Refreshes SEO keyword data. init opens the QuerySearchKw Ignite cache and initializes the HBase
 * client, exiting the JVM if the HBase settings cannot be loaded. run reads the database settings
 * and two filter thresholds and calls load. load first runs the SEO and keyword-item collectors,
 * which write to HBase. Then, for each of three country codes, it queries the top 200 keywords by
 * search count that pass the thresholds and caches them as one JSON array string under the country
 * code.
 */
package com.obratix.bi.job.proc.ignite.querySearchKw;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.starter.hbase.dao.HBaseClient;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.ParameterException;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {
	final static Logger logger = Logger.getLogger(Proc.class);


	/**
	 * Static so that the static load can reach it; it stays null until init has run.
	 */
	protected static QuerySearchKw store;


	protected String server;
	protected String database;
	protected String username;
	protected String password;
	protected String search_count;
	protected String convert_rate;

	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
	private static String propertiesFile = System.getProperty("properties.file");

	@Override
	public void init() {

		logger.info("ignite init start...");
		store = new QuerySearchKw();
		store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
		logger.info("ignite init end.");


		try {
			HBaseClient.init(
					HBaseClient.loadHBaseConf(

							PropertiesUtils.properties.getProperty("hbase.config")
					)
			);
		} catch (ParameterException e) {
			e.printStackTrace();
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
			// Exits with status 1 rather than running collectors that write through HBaseClient.
			System.exit(1);
		}

	}

	@Override
	public void run() {

		String dbServer = PropertiesUtils.properties.getProperty("db.server");
		String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
		// Unlike the predict job, both the user name and the password are decrypted here.
		String dbUsername = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.username"));
		String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));
		// search.count must parse as an int and convert.rate as a double. Otherwise parsing fails
		// inside the per-code try, and the cached values are kept.
		String search_count = PropertiesUtils.properties.getProperty("search.count");
		String convert_rate = PropertiesUtils.properties.getProperty("convert.rate");
		load(dbServer, dbDatabase, dbUsername, dbPassword, search_count, convert_rate);
	}

	@Override
	public void quit() {
		store.destroy();
	}

	public static void load(String server, String database, String username, String password, String searchCount, String convertRate) {
		PropertiesUtils.properties.getProperty("service.name");
		try {
			logger.info("SearchSEO save to hbase start...");
			SearchSEOCollector.load(server, database, username, password);

			logger.info("KeywordItem save to hbase start...");
			// KeywordItemCollector catches its own exceptions, so its failure does not stop the
			// per-country queries.
			KeywordItemCollector.load(server, database, username, password);

			// Each code is both the Country_Code filter value and the cache key.
			String[] buList = new String[]{"usa", "can", "usb"};

			for (String bu : buList) {
				StringBuilder script = new StringBuilder();
				script.append("select top 200 \n");
				script.append("keyword, \n");
				script.append("searchCNT search_count, \n");
				script.append("CTR_perSearch ctr_per_search, \n");
				script.append("ATC_Rate atc_rate, \n");
				script.append("Convert_Rate convert_rate \n");
				script.append("from E11BIDB08.seo.dbo.DM_SEO_Grp_Report_daily_CTR_L14D \n");
				script.append("where 1=1 \n");
				script.append("and Country_Code='" + bu + "' \n");
				// Both thresholds are bound as parameters: search.count 100 and convert.rate 0.0
				// keep keywords searched 100 or more times whose convert rate equals 0.0.
				script.append("and searchCNT>=? \n");
				script.append("and Convert_Rate=? \n");
				script.append("order by searchCNT desc \n");

				// run query
				JsonArray resultSet = new JsonArray();
				// Opened outside the inner try, so if this throws, the outer catch ends the loop
				// and the remaining countries are skipped for this run.
				Connection conn = DbUtils.generateConnection(server, database, username, password);
				try (PreparedStatement st = conn.prepareStatement(script.toString())) {
					st.setInt(1, Integer.parseInt(searchCount));
					st.setDouble(2, Double.parseDouble(convertRate));
					ResultSet res = st.executeQuery();
					while (res.next()) {
						JsonObject seo = new JsonObject();
						seo.addProperty("keyword", res.getString(1));
						// Columns are read by position, in the order of the select list.
						seo.addProperty("search_count", res.getInt(2));
						seo.addProperty("ctr_per_search", res.getDouble(3));
						seo.addProperty("atc_rate", res.getDouble(4));
						seo.addProperty("convert_rate", res.getDouble(5));
						resultSet.add(seo);
					}
					DbUtils.closeResultSet(res);
					// Stored only when the query has been read to the end, so a failure keeps the
					// cached value.
					store.put(bu, resultSet.toString());
				} catch (Exception e) {
					logger.error(e.getMessage().toString());
					EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
				} finally {
					// Each country opens and closes its own connection.
					DbUtils.closeConnection(conn);
				}

				// After a failure this logs how many rows were read before it, not what is cached.
				logger.info("returned " + bu + " -->" + resultSet.size());
			}
		} catch (Exception e) {
			logger.error(e.getMessage().toString());
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
		}
	}
}
