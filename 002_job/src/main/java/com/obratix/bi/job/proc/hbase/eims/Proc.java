/*
 * Loads contract rows for one or more days from a stored procedure, turns each row into a JSON
 * string under a hashed row key, and writes the whole batch to a single HBase column in one call.
 * init must run first so the HBase client is configured. run reads the connection settings,
 * decrypts the password and hands them to load. The "job.type" property picks the days: today
 * only, or the last 7, 14 or 30 days ending today. Rows from every day gather in one map, and
 * nothing reaches HBase until all days have been read.
 */
package com.obratix.bi.job.proc.hbase.eims;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.starter.hbase.ColumnName;
import com.obratix.bi.starter.hbase.FamilyName;
import com.obratix.bi.starter.hbase.TableName;
import com.obratix.bi.starter.hbase.dao.HBaseClient;
import com.obratix.bi.starter.hbase.models.EIMSEntity4DB;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.common.StringUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.ParameterException;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {

	static final Logger logger = Logger.getLogger(Proc.class);
	private static String propertiesFile = System.getProperty("properties.file");
	/**
	 * Frame 1 of the stack during static initialisation is this class's initialiser, so this holds
	 * the fully qualified class name, which is used to tag alerts.
	 */
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();

	public void init() {
		try {
			HBaseClient.init(HBaseClient.loadHBaseConf(PropertiesUtils.properties.getProperty("hbase.config")));
		} catch (ParameterException e) {
			e.printStackTrace();
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
			System.exit(1);
		}
	}

	public void run() throws Exception {
		String dbServer = PropertiesUtils.properties.getProperty("db.server");
		String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
		String dbUsername = PropertiesUtils.properties.getProperty("db.username");
		String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));
		load(dbServer, dbDatabase, dbUsername, dbPassword);
	}

	public void quit() {

	}

	public static void load(String server, String database, String username, String password) throws Exception {
		// find job type from properties; default job type is "current"
		// current job, import data whose date is current day
		// oneweek job, import data for every day of the past week
		// twoweek job, import data for every day of the past two weeks
		// onemonth job, import data for every day of the past 30 days
		String jobType = PropertiesUtils.properties.getProperty("job.type");
		logger.info("jobType:" + jobType);
		// A missing property falls back to today only. Any unrecognised value reaches the default
		// branch and returns before the database or HBase is touched.
		if (jobType == null) {
			jobType = "current";
		}

		// create list storing date_string for sql execution
		List<String> dates = new ArrayList<>();
		// Lowercasing makes the match case-insensitive, so "OneWeek" selects the seven-day range.
		switch (jobType.toLowerCase()) {
		case "current":
			dates.add(DateUtils.getDateTime("yyyy-MM-dd"));
			break;
		case "oneweek":
			dates.addAll(getBeforeDays(7));
			break;
		case "twoweek":
			dates.addAll(getBeforeDays(14));
			break;
		case "onemonth":
			dates.addAll(getBeforeDays(30));
			break;
		default:
			return;
		}

		// One map serves all days. The date is part of each key, so the same item on two days
		// gives two entries.
		HashMap<String, String> eimsMap = new HashMap<>();
		for (String date_string : dates) {
			logger.info("--- date_string:" + date_string);

			// prepare EIMS value from db
			EIMSEntity4DB eims = null;
			String sql = "execute NEStaging.dbo.ETL_RTM_F_EIMS_Contract_bydate '" + date_string + "'";
			ResultSet res = DbUtils.load(server, database, username, password, sql);
			// Limits key logging to the first 10 kept rows of each day.
			int count = 0;
			while (res.next()) {
				// Rows without an ItemNumber are skipped. CountryCode and IncludeVF are trimmed
				// without a check, so they must be non-null.
				if (res.getString("ItemNumber") != null) {
					eims = new EIMSEntity4DB();
					eims.setItemNumber(res.getString("ItemNumber").trim());
					eims.setCountryCode(res.getString("CountryCode").trim());
					eims.setIncludeVF(res.getString("IncludeVF").trim());
					// JDBC getDouble returns 0 for SQL NULL, so missing amounts are stored as 0.0.
					eims.setEIMS(res.getDouble("EIMS"));
					eims.setDraft_EIMS(res.getDouble("Draft_EIMS"));

					// prepare hbase key
					String key = getUniqueKey(date_string, eims.getItemNumber(), eims.getCountryCode(),
							eims.getIncludeVF());
					// A later row whose key matches an earlier one replaces it.
					eimsMap.put(key, StringUtils.toGson(eims));

					// print the first 10 keys of each date
					if (count < 10) {
						logger.info("key:" + key);
						count++;
					}
				}
			}
			if (res != null) {
				res.close();
			}
		}
		logger.info("eimsMap size:" + eimsMap.size());
		// call hbase to post data
		HBaseClient.getInstance().postStringValueBySingleColumn(TableName.TableName_EIMS, FamilyName.FamilyName_CF,
				ColumnName.SourceFromDB, eimsMap);
	}

	/**
	 * The fourth argument receives the IncludeVF value. For item "AB12", date d, country "US" and
	 * flag "Y", the hashed input is "ab12-" + d + "usy", all lowercased.
	 */
	private static String getUniqueKey(String date_string, String ItemNumber, String CountryCode, String WarehouseType) {
		return HBaseClient.keyBuilderByMD5(ItemNumber.toLowerCase() + "-"
				+ (date_string + CountryCode + WarehouseType).toLowerCase());
	}

	public static List<String> getBeforeDays(Integer offset) {
		String fmtString = "yyyy-MM-dd";
		List<String> list = new ArrayList<>();
		// For offset 7, i runs from 0 to 6 and the shift i - 7 + 1 runs from -6 to 0. The list
		// runs oldest first and ends with today. An offset of 0 gives an empty list.
		for (int i = 0; i < Math.abs(offset); i++) {
			// A fresh Calendar on each pass starts from the current time in the default time zone.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, i - offset + 1);
			String day = DateUtils.getDateTime(cal.getTime(), fmtString);
			list.add(day);
		}
		return list;
	}
}
