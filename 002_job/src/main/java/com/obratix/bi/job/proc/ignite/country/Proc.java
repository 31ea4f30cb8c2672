/*
 * Refreshes the country lookup cache. init opens the store and empties it, run decrypts the
 * database password and calls load, and quit destroys the store. The static store links these
 * three methods, so init must run first. load reads every country row, builds one map and writes
 * it in a single put.
 */
package com.obratix.bi.job.proc.ignite.country;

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

	static final Logger logger = Logger.getLogger(Proc.class);
	private static CountryStore store;
	private static String propertiesFile = System.getProperty("properties.file");
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();

	public void init() {
		store = new CountryStore();
		store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
		logger.info("clearing cache");
		store.clear();
		logger.info("clearing completed");
	}

	public void run() {
		String dbServer = PropertiesUtils.properties.getProperty("db.server");
		String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
		String dbUsername = PropertiesUtils.properties.getProperty("db.username");
		String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));
		load(dbServer, dbDatabase, dbUsername, dbPassword);
	}

	public void quit() {
		store.destroy();
	}

	public static void load(String server, String database, String username, String password) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			String sql = "execute NEDW02.dbo.ETL_RTM_D_CountryMapping";
			ResultSet res = DbUtils.load(server, database, username, password, sql);

			while (res.next()) {
				// Rows with a null code are skipped. Codes are trimmed and uppercased, so "us "
				// becomes "US".
				if (res.getString("countrycharcode") != null) {
					String country = res.getString("countrycharcode").trim().toUpperCase();
					// Each country yields three keys. For "US", the key "US" and the key
					// "COUNTRYNAME_US" hold the country name, and "CONTINENTNAME_US" holds the
					// continent.
					map.put(country, res.getString("countryname").trim());
					// A null country name already throws at the plain-code put, outside this
					// block, which ends the whole load. What lands here is a null continent: the
					// row keeps its two name entries, an alert is sent and the loop moves on.
					try {
						map.put("COUNTRYNAME_" + country, res.getString("countryname").trim());
						map.put("CONTINENTNAME_" + country, res.getString("contientname").trim());
					} catch (Exception e) {
						logger.error(e.getMessage());
						EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
					}
				}
			}
			DbUtils.closeResultSet(res);
			// The map is written only after every row is read. Any earlier exception leaves the
			// cache empty, because init has already cleared it.
			store.put(map);

			store.destroy();
		} catch (Exception e) {
			// The full stack trace is logged and sent as an alert. The exception is swallowed, so
			// run returns normally.
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			logger.error(sw.toString());
			EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
		}
	}
}
