/*
 * Reads the db.* settings and the sql property, decrypts the password, runs the statement once
 * through DbUtils and logs the number of rows affected. A failure in the query is logged with its
 * stack trace and sent as an alert naming this class and the properties file. run then returns
 * normally, so Runner still reports 0.
 */
package com.obratix.bi.job.proc.sql.execute;

import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.db.DbUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * Executes the statement in property sql on the db.* database.
 */
public class Proc implements ProcImpl {

	static final Logger logger = Logger.getLogger(Proc.class);
	/**
	 * Read when the class is initialized, which Runner does only after it has checked that this
	 * file exists.
	 */
	private static String propertiesFile = System.getProperty("properties.file");
	/**
	 * During static initialization, frame 1 of the stack is this class's initializer, so this
	 * gives this class's own name.
	 */
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();

	public void init() {

	}

	public void run() {
		String dbServer = PropertiesUtils.properties.getProperty("db.server");
		String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
		String dbUsername = PropertiesUtils.properties.getProperty("db.username");
		// Decryption runs outside the try, so an exception here sends no alert and goes up to
		// Runner.
		String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));
		String sql = PropertiesUtils.properties.getProperty("sql");
		try {
			logger.info("sql:" + sql);
			int count = DbUtils.execute(dbServer, dbDatabase, dbUsername, dbPassword, sql);
			logger.info("rows affected:" + count);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			logger.error(sw.toString());
			EventUtil.sendDefaultAlert(propertiesFile, sw.toString(), packageName);
		}
	}

	public void quit() {

	}
}
