/*
 * Each JDBC statement call arrives at invoke, which sends executions through run: answer builds
 * result sets from CSV files via find and read, and on null record logs the statement to
 * executed.sql. Values kept by the setters in params fill the ? markers in args and record, so
 * they must be set before execution.
 */
package com.obratix.bi.standin.sqlserver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.Csv;
import org.h2.tools.SimpleResultSet;

/**
 * Statement, PreparedStatement and CallableStatement of the SQL Server stand-in (file rules in
 * {@link SqlServerStandIn}): answers SELECT and EXEC from the CSV files of the data folder and
 * records other statements in executed.sql.
 */
class StandInStatement implements InvocationHandler {

	private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	/** A dotted name such as [db].dbo.Tbl or NEDW02.dbo.Proc. */
	private static final String NAME = "((?:\\[[^\\]]*\\]|[\\w$#.])+)";
	private static final Pattern EXEC = Pattern.compile("\\s*exec(?:ute)?\\s+" + NAME + "(.*)", CI);
	private static final Pattern SELECT = Pattern.compile("\\s*select\\b", CI);
	private static final Pattern UNION = Pattern.compile("\\bunion(?:\\s+all)?\\b", CI);
	private static final Pattern FROM = Pattern.compile("\\bfrom\\s+" + NAME, CI);
	private static final Pattern LAST = Pattern.compile("(?:\\[([^\\]]*)\\]|([\\w$#]+))$");
	private static final Pattern ARG = Pattern.compile("N?'((?:[^']|'')*)'|\\?|[^,\\s]+");

	private final Connection connection;
	private final File folder;
	private final String prepared;
	private final Map<Integer, Object> params = new HashMap<>();
	private List<ResultSet> results = Collections.emptyList();
	private int current;
	private int updateCount = -1;
	private boolean closed;

	private StandInStatement(Connection connection, File folder, String prepared) {
		this.connection = connection;
		this.folder = folder;
		this.prepared = prepared;
	}

	static Statement create(Connection connection, File folder, String sql) {
		return (Statement) Proxy.newProxyInstance(CallableStatement.class.getClassLoader(),
				new Class<?>[] { CallableStatement.class }, new StandInStatement(connection, folder, sql));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
		String name = method.getName();
		String sql = a != null && a.length > 0 && a[0] instanceof String ? (String) a[0] : prepared;
		switch (name) {
		case "executeQuery":
			run(sql, true);
			return results.get(0);
		case "execute":
			return run(sql, false);
		case "executeUpdate":
			if (run(sql, false))
				throw new SQLException("The statement gave a result set: " + sql);
			return updateCount;
		case "getResultSet":
			return current < results.size() ? results.get(current) : null;
		case "getMoreResults":
			// JDBC closes the current result set on getMoreResults; this stub only moves the
			// index, so the previous set stays open.
			current++;
			updateCount = -1;
			return current < results.size();
		case "getUpdateCount":
			return current < results.size() ? -1 : updateCount;
		case "clearParameters":
			params.clear();
			return null;
		case "close":
			// Closing here leaves the result sets open and does not block later calls, whereas
			// JDBC closes them and rejects calls on a closed statement.
			closed = true;
			return null;
		case "isClosed":
			return closed;
		case "getConnection":
			return connection;
		case "toString":
			return "SQL Server stand-in statement: " + prepared;
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == a[0];
		}
		// parameter setters (index, value, ...) keep the value; statement options are ignored
		if (name.startsWith("set") && a != null) {
			if (a.length > 1 && a[0] instanceof Integer)
				params.put((Integer) a[0], name.equals("setNull") ? null : a[1]);
			return null;
		}
		// Methods not handled above, such as addBatch or executeBatch, throw here, while a real
		// driver supports them.
		throw new SQLFeatureNotSupportedException("SQL Server stand-in: Statement." + name);
	}

	/** True when the statement gave result sets, false when it was recorded. */
	private boolean run(String sql, boolean query) throws SQLException {
		current = 0;
		updateCount = -1;
		results = answer(sql, query);
		if (results != null)
			return true;
		results = Collections.emptyList();
		record(sql);
		updateCount = 0;
		return false;
	}

	private List<ResultSet> answer(String sql, boolean query) throws SQLException {
		Matcher exec = EXEC.matcher(sql);
		if (exec.matches()) {
			String name = last(exec.group(1));
			List<String> args = args(exec.group(2));
			List<ResultSet> list = new ArrayList<>();
			for (File file = find(name); file != null; file = find(name + "." + (list.size() + 1)))
				list.add(read(file, args, null));
			if (!list.isEmpty())
				return list;
			if (query)
				throw new SQLException("Could not find stored procedure '" + name + "' (no " + name + ".csv in " + folder + ")");
			return null;
		}
		if (SELECT.matcher(sql).lookingAt()) {
			SimpleResultSet rs = null;
			for (String part : UNION.split(sql)) {
				Matcher from = FROM.matcher(part);
				String name = from.find() ? last(from.group(1)) : "";
				File file = find(name);
				if (file == null)
					throw new SQLException("Invalid object name '" + name + "' (no " + name + ".csv in " + folder + ")");
				rs = read(file, Collections.emptyList(), rs);
			}
			return Collections.singletonList(rs);
		}
		if (query)
			throw new SQLException("The statement gave no result set: " + sql);
		return null;
	}

	private static String last(String dottedName) {
		Matcher m = LAST.matcher(dottedName);
		return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
	}

	/** The call's arguments as text: quoted literals unquoted, ? replaced by its parameter. */
	private List<String> args(String text) {
		List<String> args = new ArrayList<>();
		int q = 0;
		Matcher m = ARG.matcher(text);
		while (m.find()) {
			String t = m.group();
			args.add(m.group(1) != null ? m.group(1).replace("''", "'")
					: t.equals("?") ? Objects.toString(params.get(++q), null) : t.equalsIgnoreCase("null") ? null : t);
		}
		return args;
	}

	private File find(String name) {
		File[] files = folder.listFiles((dir, n) -> n.equalsIgnoreCase(name + ".csv"));
		return files == null || files.length == 0 ? null : files[0];
	}

	/**
	 * Reads the rows of a CSV file whose @k columns equal the k-th argument, without those columns,
	 * into a new result set or appended to {@code into} by position.
	 */
	private static SimpleResultSet read(File file, List<String> args, SimpleResultSet into) throws SQLException {
		Csv csv = new Csv();
		csv.setCaseSensitiveColumnNames(true);
		try (ResultSet src = csv.read(file.getPath(), null, "UTF-8")) {
			ResultSetMetaData md = src.getMetaData();
			List<Integer> keep = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++)
				if (!md.getColumnName(i).startsWith("@"))
					keep.add(i);
			SimpleResultSet rs = into;
			if (rs == null) {
				rs = new SimpleResultSet();
				for (int i : keep)
					rs.addColumn(md.getColumnName(i), Types.VARCHAR, 0, 0);
			} else if (rs.getColumnCount() != keep.size())
				throw new SQLException(file + " has " + keep.size() + " columns, the first table " + rs.getColumnCount());
			rows: while (src.next()) {
				for (int i = 1; i <= md.getColumnCount(); i++) {
					if (keep.contains(i))
						continue;
					int k = Integer.parseInt(md.getColumnName(i).substring(1));
					if (!Objects.equals(src.getString(i), k <= args.size() ? args.get(k - 1) : null))
						continue rows;
				}
				Object[] row = new Object[keep.size()];
				for (int j = 0; j < row.length; j++)
					row[j] = src.getString(keep.get(j));
				rs.addRow(row);
			}
			return rs;
		}
	}

	/** Appends the statement as one line, ? parameters written as literals, to executed.sql. */
	private void record(String sql) throws SQLException {
		StringBuilder line = new StringBuilder();
		boolean quoted = false;
		int q = 0;
		for (char c : sql.trim().replaceAll("\\s*\\R\\s*", " ").toCharArray()) {
			if (c == '\'')
				quoted = !quoted;
			line.append(c == '?' && !quoted ? literal(params.get(++q)) : String.valueOf(c));
		}
		line.append('\n');
		synchronized (StandInStatement.class) {
			try {
				Files.write(new File(folder, "executed.sql").toPath(), line.toString().getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new SQLException("SQL Server stand-in: cannot write executed.sql", e);
			}
		}
	}

	private static String literal(Object v) {
		return v == null ? "NULL" : v instanceof Number ? v.toString() : "'" + v.toString().replace("'", "''") + "'";
	}
}
