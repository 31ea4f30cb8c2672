/*
 * Loads recent CAD exchange rates with a SQL Server query and writes them into
 * DailyExchangeRateStore's replicated exchangeRate cache, whose entries expire after seven days.
 * init must run first, because it creates the static store that load, called from run, and quit
 * both use. run reads the connection settings, decrypts the password and calls load. load keys
 * each rate by the hash of its date string and also stores today's rate under key 0.
 */
package com.obratix.bi.job.proc.ignite.exchange;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.sobase.ModuleClassExchangeRate;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.common.StringUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {
	final static Logger logger = Logger.getLogger(Proc.class);
	/**
	 * The store is static so the static load can reach it; it stays null until init runs, so
	 * calling put or destroy before then fails.
	 */
	protected static DailyExchangeRateStore store;
	protected String server;
	protected String database;
	protected String username;
	protected String password;

	/**
	 * Element 1 of the static initializer's stack trace is that initializer's own frame, so this
	 * holds the class's fully qualified name, which is used as the alert source.
	 */
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
	private static String propertiesFile = System.getProperty("properties.file");

	/** {@inheritDoc} */
	@Override
	public void init() {
		logger.info("ignite init start...");
		store=new DailyExchangeRateStore();
		store.init(PropertiesUtils.properties.getProperty("ignite.conf"));
		logger.info("ignite init end.");
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		
		/*
		 * load parameter
		 * db.server,db.database,db.username,db.password for db connection
		 */
		String dbServer=PropertiesUtils.properties.getProperty("db.server");
		String dbDatabase=PropertiesUtils.properties.getProperty("db.database");
		String dbUsername=PropertiesUtils.properties.getProperty("db.username");		
		String dbPassword=PropertiesUtils.properties.getProperty("db.password");
		dbPassword=EncryptUtils.getInstance().decrypt(dbPassword);
		
		/*
		 * load from sqlserver
		 */
		load(dbServer,dbDatabase,dbUsername,dbPassword);
	}
	
	/** {@inheritDoc} */
	@Override
	public void quit() {
		store.destroy();	
	}

	/**
	 * load from sqlserver and put to ignite
	 */
	public static void load(String server,String database,String username,String password)
	{
		try {
			String today = DateUtils.getDateTime("yyyy-MM-dd");
			// open connection with db , and do select
			StringBuilder script=new StringBuilder();
			// CONVERT style 23 renders the date as yyyy-mm-dd, the same shape as today, so the
			// equality test below can match; top 100 with descending order keeps only the newest
			// 100 rows.
			script.append("SELECT top 100	convert(varchar, ExchangeDate, 23) exchangeDate ,exchangeRate ");
			script.append("FROM        [reportsrv.example].[NEStaging].[dbo].[CDCDailyExchangeRate] WITH (NOLOCK) ");
			script.append("WHERE ToCurrencyCode='CAD' ");
			script.append("and RevenueOwnerCompanyCode=1200 ");
			script.append("and ExchangeRate<>1 ");
			script.append("order by ExchangeDate desc ");
			ResultSet res = DbUtils.load(server,database,username,password, script.toString());
			ResultSetMetaData rsmd = res.getMetaData();

			Map<Integer, ModuleClassExchangeRate> map = new HashMap<>();
			while (res.next()) {
				String exchangeDate = res.getString(rsmd.getColumnName(1));
				// getDouble returns 0 for a SQL NULL, so a row with no rate is still stored, with
				// rate 0.
				Double exchangeRate = res.getDouble(rsmd.getColumnName(2));
				if (StringUtils.isEmpty(exchangeDate))
					continue;

				ModuleClassExchangeRate module = new ModuleClassExchangeRate();
				module.setExchangeDate(exchangeDate);
				module.setRate(exchangeRate);
				// Keys are the String.hashCode of the date text, so if two dates had equal hashes,
				// only the one read later would remain.
				map.put(exchangeDate.hashCode(), module);

				// Key 0 gives readers a fixed key for today's rate; when no row for today is
				// returned, this batch does not write key 0.
				if (exchangeDate.equals(today))
					map.put(0, module);
			}

			logger.info("ignite put start...");
			store.put(map);
			logger.info("ignite put end.");

		} catch (Exception e) {
			// Every failure, a failed connection included, ends here: it is logged and alerted,
			// and run still returns normally.
			logger.error(e.getMessage().toString());
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
		}
	}
}
