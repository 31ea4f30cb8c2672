/*
 * File helpers for the GIS comparison job. getStateMap reads a JSON array of objects carrying
 * stateCode and stateID into a code-to-ID map. buildJsonFile serialises a list of GisEntity with
 * Gson into a .json file under the app.home directory.
 */
package com.obratix.bi.job.proc.gis.comparison;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.protobuf.TextFormat;
import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FileUtil {

	private static Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Read once when the class loads, so PropertiesUtils must already hold app.home by then.
	 */
	public static String PATH = PropertiesUtils.properties.getProperty("app.home");

	public static Map<String, Integer> getStateMap(String filePath) throws IOException, TextFormat.ParseException {
		Map<String, Integer> stateMap = new HashMap<String, Integer>();
		File file = new File(filePath);
		String path = file.getAbsolutePath();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		String line = null;
		StringBuilder json = new StringBuilder();
		// Lines are joined without separators, which JSON parsing tolerates because line breaks
		// are only whitespace there.
		while ((line = reader.readLine()) != null) {
			json.append(line);
		}
		reader.close();
		JsonArray array = new Gson().fromJson(json.toString(), JsonArray.class);
		for (JsonElement e : array) {
			 String stateCode=e.getAsJsonObject().get("stateCode").getAsString();
             Integer stateID=e.getAsJsonObject().get("stateID").getAsInt();
             // If two entries share a stateCode, the later one overwrites the earlier.
             stateMap.put(stateCode, stateID);
		}
		return stateMap;
	}

	/**
	 * Overwrites any existing file of the same name; e.g. fileName "datos-usa" gives
	 * PATH/datos-usa.json. Synchronizing on the class keeps two callers from writing concurrently
	 * through this method.
	 */
	public static synchronized File buildJsonFile(List<GisEntity> list, String fileName) throws FileNotFoundException {
		logger.info("buildJsonFile start...");
		File tempFile = new File(PATH + "/" + fileName + ".json");
		PrintWriter pw = new PrintWriter(tempFile);
		pw.write(new Gson().toJson(list));
		pw.close();
		logger.info("buildJsonFile end, file path:"+tempFile.getPath());
		return tempFile;
	}
}
