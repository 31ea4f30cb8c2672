/*
 * Refreshes the B2B customer cache. init opens the store and empties it, run decrypts the password
 * and calls load, and quit destroys the store. The static store links these steps, so init must
 * run first. load keeps only customers whose current record is in the wholesale group on today's
 * date, then writes them all in one put.
 */
package com.obratix.bi.job.proc.ignite.customer.b2b;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.sobase.ModuleClassCustomerForB2B;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {

	static final Logger logger = Logger.getLogger(Proc.class);
	protected static CustomerForB2BStore store;
	private static String propertiesFile = System.getProperty("properties.file");
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();

	public void init() {
		store = new CustomerForB2BStore();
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
			// Today is formatted as yyyy-MM-dd so it can be compared as text with
			// CONVERT(varchar(10), ..., 120), which yields the same form. Both bounds are
			// inclusive, so a record that starts or ends today counts.
			String today = DateUtils.getDateTime(new Date(), "yyyy-MM-dd");
			String sql = "select  distinct customernumber,rtrim(CurrentAccount) as b2bType FROM S7bidb07.NEDW02.dbo.D_CustomerForB2B_SCD where '"
					+ today + "'<=CONVERT(varchar(10),EndDate,120) and '" + today
					+ "'>=CONVERT(varchar(10),StartDate,120) and CurrentAccount='B2B Wholesale Group' and CurrentFlag='Y'";
			ResultSet res = DbUtils.load(server, database, username, password, sql);
			ResultSetMetaData rsmd = res.getMetaData();
			HashMap<Integer, ModuleClassCustomerForB2B> map = new HashMap<Integer, ModuleClassCustomerForB2B>();

			while (res.next()) {
				// Columns are read by position through the metadata, so the select list must keep
				// the customer number first and the type second. getInt returns 0 for a NULL
				// number.
				Integer customerNumber = res.getInt(rsmd.getColumnName(1));
				String b2bType = res.getString(rsmd.getColumnName(2));

				ModuleClassCustomerForB2B module = new ModuleClassCustomerForB2B();
				module.setCustomerNumber(customerNumber);
				module.setB2BType(b2bType);

				// Keyed by customer number: if two distinct rows share a number, the later one
				// wins.
				map.put(module.getCustomerNumber(), module);
			}
			DbUtils.closeResultSet(res);
			store.put(map);
		} catch (Exception e) {
			logger.error(e.getMessage());
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
		}
	}
}
