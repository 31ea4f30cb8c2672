/*
 * Copies the keyword-item report from SQL Server into HBase. load reads every row and turns each
 * into a KeywordItem with lowercased country code and keyword. The items are grouped by
 * KeywordItem.key(), each group is serialized to a JSON array with Gson, and all groups go to the
 * "JsonString" column of the keyword-item family in one HBase call. A bad row is logged, alerted
 * and skipped; a failure outside the row loop's catch ends the run, and one before the HBase call
 * leaves nothing written.
 */
package com.obratix.bi.job.proc.ignite.querySearchKw;

import com.google.gson.Gson;
import com.obratix.bi.job.utils.EventUtil;
import com.obratix.bi.starter.hbase.FamilyName;
import com.obratix.bi.starter.hbase.TableName;
import com.obratix.bi.starter.hbase.dao.HBaseClient;
import com.obratix.bi.starter.hbase.models.KeywordItem;
import com.obratix.bi.utils.db.DbUtils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class KeywordItemCollector {
	final static Logger logger = Logger.getLogger(KeywordItemCollector.class);
	static final Gson gson = new Gson();

	private static String packageName = Thread.currentThread().getStackTrace()[1].getClassName();
	private static String propertiesFile = System.getProperty("properties.file");

	public static void load(String server, String database, String username, String password) {

		try {
			HashMap<String, List<KeywordItem>> obj_map = new HashMap<String, List<KeywordItem>>();

			// read from query and group into obj_map
			StringBuilder script = new StringBuilder();
			script.append("SELECT Country_Code, item_key, keyword, total_clicks_generated, addtocart_rate, convert_rate ");
			script.append("FROM [SEO].[dbo].[DM_Keyword_Item_Report_L14D]");

			String sql = script.toString();
			ResultSet res = DbUtils.load(server, database, username, password, sql);
			while (res.next()) {
				try {
					KeywordItem item = new KeywordItem();
					// getString returns null for a SQL NULL, so toLowerCase throws and the
					// row-level catch drops the row.
					String country_code = res.getString("country_code").toLowerCase();
					String item_key = res.getString("item_key");
					String keyword = res.getString("keyword").toLowerCase();
					// getInt and getDouble return 0 for SQL NULL values rather than failing.
					Integer total_clicks_generated = res.getInt("total_clicks_generated");
					Double addtocart_rate = res.getDouble("addtocart_rate");
					Double convert_rate = res.getDouble("convert_rate");

					item.setCountry_code(country_code);
					item.setItem_key(item_key);
					item.setKeyword(keyword);
					item.setTotal_clicks_generated(total_clicks_generated);
					item.setAddtocart_rate(addtocart_rate);
					item.setConvert_rate(convert_rate);

					String key = item.key();
					// Items sharing a key are collected in one list in read order.
					if (obj_map.get(key) == null) {
						List<KeywordItem> list = new ArrayList<KeywordItem>();
						obj_map.put(key, list);
					}
					obj_map.get(key).add(item);

				} catch (Exception e) {
					logger.error(e.getMessage());
					EventUtil.sendDefaultAlert(propertiesFile, e.getMessage(), packageName);
				}
			}

			// toJson
			Map<String, String> json_map = new HashMap<String, String>();
			for (String key : obj_map.keySet()) {
				// Each key maps to one JSON string, e.g. two items with the same key give a
				// two-element array.
				json_map.put(key, gson.toJson(obj_map.get(key)));
			}

			// save into hbase
			HBaseClient.getInstance().postStringValueBySingleColumn(TableName.TableName_ExtensionSearch,
					FamilyName.FamilyName_KeywordItem, "JsonString", json_map);
			logger.info("json_map:" + json_map.size() + " rows saved");
			// The maps are cleared after the write; nothing reads them afterwards.
			obj_map.clear();
			json_map.clear();

		} catch (Exception e) {
			logger.error(e.getMessage().toString());
			EventUtil.sendDefaultAlert(propertiesFile, e.getMessage().toString(), packageName);

		}
	}

}
