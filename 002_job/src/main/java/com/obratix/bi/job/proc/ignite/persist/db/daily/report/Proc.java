/*
 * Runs one persistence pass for a configured Ignite cache using a fixed six-column layout. init
 * copies the debug setting into a system property, and quit does nothing. run resolves the
 * configured class, logs a create script for the fixed columns and calls two JdbcDao delete
 * operations. It then fills a same-day 00:00 to 17:00 window into the configured filter, starts an
 * IgniteStore and passes the cache, class, filter and columns to persistCustomizedSQL.
 */
package com.obratix.bi.job.proc.ignite.persist.db.daily.report;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.starter.ignite.IgniteStore;
import com.obratix.bi.starter.ignite.persist.JdbcDao;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.util.LinkedHashMap;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.lifecycle.LifecycleBean;
import org.apache.log4j.Logger;

public class Proc implements ProcImpl {
	final static Logger logger = Logger.getLogger(Proc.class);
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
	private static String propertiesFile = System.getProperty("properties.file");

	/** {@inheritDoc} */
	@Override
	public void init() {
		// A missing debug entry makes System.setProperty throw NullPointerException, so init
		// fails.
		System.setProperty("debug", PropertiesUtils.properties.getProperty("debug"));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	/** {@inheritDoc} */
	@Override
	public void run() {
		/*
		 *  init varibles
		 */
		String cacheName=PropertiesUtils.properties.getProperty("cacheName");
		String className=PropertiesUtils.properties.getProperty("className");
		
		/*
		 * get class from properties
		 */
		Class<?> mClass;
		try {
			// If the class cannot be loaded, the run alerts and returns before either delete runs.
			mClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
			return;
		}
		
		/*
		 * dao operation
		 */
		JdbcDao dao = new JdbcDao();
		// The layout is fixed here instead of being derived from mClass; LinkedHashMap keeps
		// insertion order, so the logged script and the persist call both see dt, gmv, domain,
		// category, grp_code, indate in that sequence.
		LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
		columns.put("dt", "varchar(50)");
		columns.put("gmv", "float");
		columns.put("domain", "varchar(200)");
		columns.put("category", "varchar(200)");
		columns.put("grp_code", "varchar(200)");
		columns.put("indate", "varchar(200)");
		logger.info("create script:" + dao.genCreateScript(columns));

		// Both deletes run, in this order, before the cache is opened or read.
		dao.delete7d();

		dao.deleteCurrentDt();

		/*
		 * set date interval
		 */
		String todayString_Start = DateUtils.getDateTime_day(0, "yyyy-MM-dd 00:00:00");
		// Both ends use offset 0, so the window covers the current day from 00:00:00 to 17:00:00
		// whatever time the job runs.
		String todayString_End = DateUtils.getDateTime_day(0, "yyyy-MM-dd 17:00:00");
		logger.info("todayString_Start " + todayString_Start);
		logger.info("todayString_End " + todayString_End);
		String whereStatement = PropertiesUtils.properties.getProperty("whereStatement");
		// The placeholders are plain text substitutions; a missing whereStatement property throws
		// NullPointerException here.
		whereStatement = whereStatement.replace("$startTime", todayString_Start).replace("$endTime", todayString_End);
		IgniteStore igniteStore=new IgniteStore();
		igniteStore.init(new LifecycleBean[0]);
		IgniteCache cache=igniteStore.getCache(cacheName);
		// columns is passed along with mClass, so the persist step receives the fixed layout built
		// above.
		dao.persistCustomizedSQL(cache, mClass, whereStatement, columns);
	}

	/** {@inheritDoc} */
	@Override
	public void quit() {

	}


}
