package com.obratix.bi.standin.sqlserver;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for Microsoft SQL Server, reached through jTDS URLs ({@code jdbc:jtds:sqlserver:...}).
 * Active only when the system property {@code sqlserver.standin} names a data folder; otherwise it
 * accepts no URL and jTDS handles it. With no server at the URL's host, jTDS fails and
 * DriverManager hands the URL on to this driver.
 * <p>
 * It does not evaluate SQL. Files in the data folder (names found in any case):
 * <ul>
 * <li>{@code <name>.csv}: rows for a SELECT naming table {@code <name>} after its first FROM (last
 * part of the dotted name, brackets dropped); a SELECT with UNION gives the rows of each part's
 * table in turn, under the first file's column names. It also answers
 * {@code EXEC[UTE] [db.][schema.]<name> args}; a procedure's file may start with columns
 * {@code @1}, {@code @2}, …: then only rows whose values equal the call's arguments (quoted
 * literals, numbers or {@code ?} parameters, in order) come back, without those columns.</li>
 * <li>{@code <name>.2.csv}, {@code <name>.3.csv}, …: further result sets of procedure
 * {@code <name>} ({@code getMoreResults()}, then {@code getResultSet()}), filtered the same way.</li>
 * <li>{@code executed.sql}: every other statement (and an EXEC with no file) is appended here, one
 * per line, {@code ?} parameters written as literals; its update count is 0.</li>
 * </ul>
 * CSV: UTF-8, header line first, comma separated; an empty field reads as NULL, {@code ""} as an
 * empty string.
 */
public class SqlServerStandIn implements Driver {

	static {
		try {
			DriverManager.registerDriver(new SqlServerStandIn());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return System.getProperty("sqlserver.standin") != null && url != null
				&& url.startsWith("jdbc:jtds:sqlserver:");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		File folder = new File(System.getProperty("sqlserver.standin"));
		if (!folder.isDirectory())
			throw new SQLException("SQL Server stand-in: no data folder " + folder.getAbsolutePath());
		boolean[] closed = { false };
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "createStatement":
					case "prepareStatement":
					case "prepareCall":
						return StandInStatement.create((Connection) proxy, folder, args != null && args[0] instanceof String ? (String) args[0] : null);
					case "close":
						closed[0] = true;
						return null;
					case "isClosed":
						return closed[0];
					case "setAutoCommit":
					case "commit":
					case "rollback":
						return null;
					case "getAutoCommit":
						return true;
					case "toString":
						return "SQL Server stand-in connection on " + folder;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						throw new SQLFeatureNotSupportedException("SQL Server stand-in: Connection." + method.getName());
					}
				});
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
