package com.obratix.bi.utils.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Replacement of the maker's DbUtils: SQL Server access through jTDS, with the same URL as the
 * jobs that connect directly.
 */
public class DbUtils {

	public static Connection generateConnection(String server, String database, String username, String password)
			throws ClassNotFoundException, SQLException {
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
		return DriverManager.getConnection("jdbc:jtds:sqlserver://" + server + ":1433/" + database, username, password);
	}

	/** Runs a query; the connection stays open until closeResultSet. */
	public static ResultSet load(String server, String database, String username, String password, String sql)
			throws ClassNotFoundException, SQLException {
		Connection conn = generateConnection(server, database, username, password);
		return conn.createStatement().executeQuery(sql);
	}

	/** Runs a statement that changes data and gives its update count. */
	public static int execute(String server, String database, String username, String password, String sql)
			throws ClassNotFoundException, SQLException {
		try (Connection conn = generateConnection(server, database, username, password);
				Statement stmt = conn.createStatement()) {
			return stmt.executeUpdate(sql);
		}
	}

	/** Closes the result set, its statement and that statement's connection. */
	public static void closeResultSet(ResultSet res) throws SQLException {
		Statement stmt = res.getStatement();
		res.close();
		if (stmt != null) {
			Connection conn = stmt.getConnection();
			stmt.close();
			conn.close();
		}
	}

	public static void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}
}
