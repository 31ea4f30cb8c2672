/*
 * Runs one persistence pass for a configured Ignite cache, with the cache name, entry class and
 * filter text taken from the loaded properties. init only copies the debug setting into a system
 * property. run resolves the class, logs a create script built from its columns, fills a time
 * window into the filter, starts an IgniteStore and hands the cache to JdbcDao.persistCustomized.
 * After that it shuts the store down, and quit does nothing.
 */
package com.obratix.bi.job.proc.ignite.dynamic.persist;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.starter.ignite.IgniteStore;
import com.obratix.bi.starter.ignite.persist.JdbcDao;
import com.obratix.bi.utils.common.DateUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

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
		// System.setProperty throws NullPointerException for a null value, so a properties file
		// without a debug entry makes init fail.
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
			// className must be fully qualified; if it cannot be loaded, the run alerts and
			// returns before any Ignite node is started.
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
		logger.info("genCreateScript...");
		logger.info(dao.genCreateScript(dao.columns(mClass)));

		/*
		 * set date interval
		 */
		String todayString_Start = DateUtils.getDateTime_day(-1, "yyyy-MM-dd 00:00:00");
		// The start uses a day offset of -1 and a pattern that pins the time to 00:00:00, while
		// the end is the current time.
		String todayString_End = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss");
		logger.info("todayString_Start " + todayString_Start);
		logger.info("todayString_End " + todayString_End);
		String whereStatement = PropertiesUtils.properties.getProperty("whereStatement");
		// The placeholders are plain text substitutions, so ts >= '$startTime' becomes ts >=
		// '<start value>'; a missing whereStatement property throws NullPointerException here.
		whereStatement = whereStatement.replace("$startTime", todayString_Start).replace("$endTime", todayString_End);
		IgniteStore igniteStore=new IgniteStore();
		igniteStore.init(new LifecycleBean[0]);
		IgniteCache cache=igniteStore.getCache(cacheName);
		dao.persistCustomized(cache, mClass, whereStatement);
		// This is reached only when persistCustomized returns without throwing.
		igniteStore.destroy();
	}

	/** {@inheritDoc} */
	@Override
	public void quit() {
	}

}
