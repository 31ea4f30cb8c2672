/*
 * Builds per-business-unit GIS files comparing county sales-order counts and amounts between two
 * configured date ranges. init must run first: it loads the stateCode-to-stateID map into the
 * static stateMap. run decrypts the database settings and calls load, which opens one jTDS
 * connection and, for each code in GisBu.buList, calls query once for the earlier range and once
 * for the later range. load then merges the later figures into the earlier entities by
 * state-and-FIPS key, adds state IDs and percent change, and writes datos-<bu>.json through
 * FileUtil. Errors are logged and sent through EventUtil.
 */
package com.obratix.bi.job.proc.gis.comparison;

import com.google.protobuf.TextFormat;
import com.obratix.bi.job.proc.ProcImpl;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.utils.common.EncryptUtils;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Proc implements ProcImpl {

	static final Logger logger = Logger.getLogger(Proc.class);

	/**
	 * Stays null if init fails, and load then fails at the stateMap lookup; that exception is
	 * caught by load's handler.
	 */
	static Map<String, Integer> stateMap = null;

	private static String propertiesFile = System.getProperty("properties.file");
	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();

	@Override
	public void init() {

		String filePath = PropertiesUtils.properties.getProperty("json.file.state");
		try {
			stateMap = FileUtil.getStateMap(filePath);
		} catch (TextFormat.ParseException e) {
			e.printStackTrace();
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
		} catch (IOException e) {
			e.printStackTrace();
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
		}
	}

	@Override
	public void run() {
		String dbServer = PropertiesUtils.properties.getProperty("db.server");
		String dbDatabase = PropertiesUtils.properties.getProperty("db.database");
		String dbUsername = PropertiesUtils.properties.getProperty("db.username");
		String dbPassword = EncryptUtils.getInstance().decrypt(PropertiesUtils.properties.getProperty("db.password"));
		load(dbServer, dbDatabase, dbUsername, dbPassword);
	}

	@Override
	public void quit() {

	}

	public void load(String server, String database, String username, String password) {
		String earlierDateStart = PropertiesUtils.properties.getProperty("earlier.date.start");
		String earlierDateEnd = PropertiesUtils.properties.getProperty("earlier.date.end");
		String laterDateStart = PropertiesUtils.properties.getProperty("later.date.start");
		String laterDateEnd = PropertiesUtils.properties.getProperty("later.date.end");
		Connection connMSSQL = null;
		try {

            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            // The port is fixed at 1433; only host and database come from settings.
            String sqlserver_connect_string ="jdbc:jtds:sqlserver://" + server + ":1433/"+ database;

			connMSSQL = DriverManager.getConnection(sqlserver_connect_string, username, password);
			for (String bu : GisBu.buList) {
				logger.info("bu:"+bu);
			// Reset for each BU and only logged, never written to the file.
			Double totalAmount=0.0;
			Map<String, GisEntity> map_earlier = query(connMSSQL, "earlier", earlierDateStart, earlierDateEnd, bu);
			Map<String, GisEntity> map_later = query(connMSSQL, "later", laterDateStart, laterDateEnd, bu);
			// A failed query leaves the BU's earlier file in place instead of writing wrong figures.
			if (map_earlier == null || map_later == null) continue;
			List<GisEntity> list = new ArrayList<GisEntity>();
			// Only keys present in the earlier result are output; counties that appear only in the
			// later range are dropped.
			for (String key : map_earlier.keySet()) {
				GisEntity entity = map_earlier.get(key);
				GisEntity entity_later = map_later.get(key);
				if (null != entity_later) {
					entity.setLaterOrders(entity_later.getLaterOrders());
					entity.setLaterSOAmount(entity_later.getLaterSOAmount());
				   totalAmount +=entity.getLaterSOAmount();
				}

				// Yields null when the state code is missing from the state file.
				Integer stateId = stateMap.get(entity.getStateCode());
				entity.setStateID(stateId);

				// Example: earlier 200.0 and later 250.0 give (250 - 200) / 200 * 100 = 25.0. A
				// zero earlier amount is set to 0.0 rather than divided by.
				if (entity.getEarlierSOAmount() != 0) {
					double p = (entity.getLaterSOAmount() - entity.getEarlierSOAmount()) / entity.getEarlierSOAmount()
							* 100;
					entity.setPercentSOAmount(p);
					totalAmount +=entity.getEarlierSOAmount();
				} else {
					entity.setPercentSOAmount(0.0);
				}
				list.add(entity);
			}
			logger.info("totalAmount:"+totalAmount);
			// One file per BU, e.g. datos-mkt.json, replacing the file from the previous run.
			FileUtil.buildJsonFile(list, "datos-" + bu);
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
		} finally {
			try {
				// Closed in finally so the connection is released even when a BU iteration throws.
				if (connMSSQL != null) connMSSQL.close();
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
		}

	}

	/**
	 * type "earlier" fills the earlier fields and any other value fills the later ones. On an SQL
	 * error it alerts and returns null.
	 */
	public Map<String, GisEntity> query(Connection connMSSQL, String type, String dateStart, String dateEnd,
			String bu) {
		Map<String, GisEntity> map = new LinkedHashMap<String, GisEntity>();
		try (Statement stmt = connMSSQL.createStatement()) {
			ResultSet res;
			// Dates and BU code are inserted as quoted literals; the procedure's first two result
			// columns are the order count and amount, and columns 3 to 6 are state name, county
			// name, state code and FIPS.
			String sql = "exec [dbo].[ETL_RTM_F_HistoricalSO_GIS] '" + dateStart + "','" + dateEnd + "','" + bu + "'";
			logger.info("query:" + sql);
			res = stmt.executeQuery(sql);
			ResultSetMetaData rsmd = res.getMetaData();
			while (res.next()) {
				GisEntity entity = new GisEntity();
				// The branch chooses which pair of fields the count and amount go into, which is
				// what lets load copy the later pair onto the earlier entity.
				if (type.equals("earlier")) {
					entity.setEarlierOrders(res.getInt(rsmd.getColumnName(1)));
					entity.setEarlierSOAmount(res.getDouble(rsmd.getColumnName(2)));
				} else {
					entity.setLaterOrders(res.getInt(rsmd.getColumnName(1)));
					entity.setLaterSOAmount(res.getDouble(rsmd.getColumnName(2)));
				}
				entity.setStateName(res.getString(rsmd.getColumnName(3)));
				entity.setCountyName(res.getString(rsmd.getColumnName(4)).trim());
				entity.setStateCode(res.getString(rsmd.getColumnName(5)));
				entity.setFips(res.getString(rsmd.getColumnName(6)));

				// A repeated key replaces the stored entity but keeps its original position in the
				// LinkedHashMap.
				map.put(getkey(entity), entity);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage().toString());
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);
			return null;
		}

		return map;
	}

	/**
	 * Key joining state code and FIPS with a dash, e.g. "TX-48201", used to match rows between the
	 * two ranges.
	 */
	public String getkey(GisEntity entity) {
		return entity.getStateCode() + "-" + entity.getFips();
	}

}
