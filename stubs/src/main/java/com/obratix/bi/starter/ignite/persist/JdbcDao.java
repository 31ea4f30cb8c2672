/*
 * Copies Ignite query results into the single JDBC table named by the settings, which are read
 * when the object is built, and opens a new connection for each insert or delete. Column names and
 * SQL types come from the class's non-static, non-transient declared fields, and persistCustomized
 * reads values through the same fields() filter. insert sends all rows as one batch and turns
 * java.util.Date values into Timestamps. The delete methods compare dt with a yyyy-MM-dd string.
 */
package com.obratix.bi.starter.ignite.persist;

import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.apache.ignite.cache.query.SqlQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replacement of the maker's JdbcDao: writes what an Ignite query gives into a JDBC table (MariaDB
 * here). Connection and table come from the job's properties jdbc.url, jdbc.user, jdbc.password
 * and jdbc.table.
 */
public class JdbcDao {
	private static final Logger logger = LoggerFactory.getLogger(JdbcDao.class);

	private final String url = PropertiesUtils.properties.getProperty("jdbc.url");
	private final String user = PropertiesUtils.properties.getProperty("jdbc.user");
	private final String password = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("jdbc.password"));
	private final String table = PropertiesUtils.properties.getProperty("jdbc.table");

	/** One column per instance field of the class, in declaration order: field name to SQL type. */
	public LinkedHashMap<String, String> columns(Class<?> mClass) {
		LinkedHashMap<String, String> columns = new LinkedHashMap<>();
		for (Field f : fields(mClass))
			columns.put(f.getName(), sqlType(f.getType()));
		return columns;
	}

	public String genCreateScript(Map<String, String> columns) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
		for (Map.Entry<String, String> c : columns.entrySet())
			sb.append(c.getKey()).append(' ').append(c.getValue()).append(", ");
		sb.setLength(sb.length() - 2);
		return sb.append(")").toString();
	}

	/** Inserts every object of mClass that the where clause selects in the cache, field by field. */
	public void persistCustomized(IgniteCache<?, ?> cache, Class<?> mClass, String whereStatement) {
		List<Field> fields = fields(mClass);
		List<List<?>> rows = new ArrayList<>();
		for (Cache.Entry<?, ?> e : cache.query(new SqlQuery<>(mClass, whereStatement))) {
			List<Object> row = new ArrayList<>();
			for (Field f : fields) {
				try {
					row.add(f.get(e.getValue()));
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex);
				}
			}
			rows.add(row);
		}
		insert(new ArrayList<>(columns(mClass).keySet()), rows);
	}

	/** Inserts the rows of an SQL fields query into the given columns, in order. */
	public void persistCustomizedSQL(IgniteCache<?, ?> cache, Class<?> mClass, String sql, Map<String, String> columns) {
		List<List<?>> rows = cache.query(new SqlFieldsQuery(sql)).getAll();
		insert(new ArrayList<>(columns.keySet()), rows);
	}

	/** Deletes the rows whose dt is more than 7 days before today. */
	public void delete7d() {
		update("DELETE FROM " + table + " WHERE dt < ?", LocalDate.now().minusDays(7).toString());
	}

	/** Deletes today's rows (dt from today's yyyy-MM-dd on). */
	public void deleteCurrentDt() {
		update("DELETE FROM " + table + " WHERE dt >= ?", LocalDate.now().toString());
	}

	private void update(String sql, String dt) {
		try (Connection conn = DriverManager.getConnection(url, user, password);
				PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, dt);
			logger.info(sql + " [" + dt + "]: " + ps.executeUpdate() + " rows deleted");
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private void insert(List<String> columns, List<List<?>> rows) {
		String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
		try (Connection conn = DriverManager.getConnection(url, user, password);
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (List<?> row : rows) {
				for (int i = 0; i < columns.size(); i++) {
					Object v = row.get(i);
					ps.setObject(i + 1, v instanceof Date ? new Timestamp(((Date) v).getTime()) : v);
				}
				ps.addBatch();
			}
			ps.executeBatch();
			logger.info(table + ": " + rows.size() + " rows inserted");
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> fields(Class<?> mClass) {
		List<Field> fields = new ArrayList<>();
		for (Field f : mClass.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()))
				continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == Integer.class || t == int.class)
			return "int";
		if (t == Long.class || t == long.class)
			return "bigint";
		if (t == Double.class || t == double.class)
			return "double";
		if (t == Float.class || t == float.class)
			return "float";
		if (t == Boolean.class || t == boolean.class)
			return "boolean";
		if (Date.class.isAssignableFrom(t))
			return "datetime";
		if (t == BigDecimal.class)
			return "decimal(19,4)";
		return "text";
	}
}
