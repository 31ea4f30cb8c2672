package com.obratix.bi.starter.hbase.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obratix.bi.utils.dynamic.ParameterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;

/**
 * Replacement of the maker's HBase client (HBase can't run here). It keeps table, family, row
 * key, column and value in files: one JSON file per table and family,
 * {@code <data folder>/<table>/<family>.json}, a map of row key to a map of column to value. The
 * data folder is the setting {@value #DATA_DIR} of the file given to loadHBaseConf. Every write
 * reads the file, merges and writes it back at once, and every read reads the file, so other JVMs
 * see the rows.
 */
public class HBaseClient {
	public static final String DATA_DIR = "hbase.data.dir";

	private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private static HBaseClient instance;

	private final Path dataDir;

	private HBaseClient(Path dataDir) {
		this.dataDir = dataDir;
	}

	/** Reads the settings file at path; it must name the data folder. */
	public static Properties loadHBaseConf(String path) throws ParameterException {
		if (path == null) {
			throw new ParameterException("hbase config file is not set");
		}
		Properties conf = new Properties();
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			conf.load(in);
		} catch (IOException e) {
			throw new ParameterException("cannot read hbase config file " + path + ": " + e);
		}
		if (conf.getProperty(DATA_DIR) == null || conf.getProperty(DATA_DIR).trim().isEmpty()) {
			throw new ParameterException("hbase config file " + path + " has no " + DATA_DIR);
		}
		return conf;
	}

	public static synchronized void init(Properties conf) {
		instance = new HBaseClient(Paths.get(conf.getProperty(DATA_DIR).trim()));
	}

	public static synchronized HBaseClient getInstance() {
		return instance;
	}

	/** MD5 of the UTF-8 text as 32 lowercase hex digits. */
	public static String keyBuilderByMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes each value of rows (row key to value) into the one column of the family. */
	public synchronized void postStringValueBySingleColumn(String table, String family, String column,
			Map<String, String> rows) throws IOException {
		JsonObject data = read(table, family);
		for (Map.Entry<String, String> row : rows.entrySet()) {
			JsonObject columns = data.has(row.getKey()) ? data.getAsJsonObject(row.getKey()) : new JsonObject();
			columns.addProperty(column, row.getValue());
			data.add(row.getKey(), columns);
		}
		Path file = file(table, family);
		Files.createDirectories(file.getParent());
		Path tmp = Files.createTempFile(file.getParent(), family, ".tmp");
		try (Writer out = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
			gson.toJson(data, out);
		}
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** Number of rows that have a column in the family. */
	public synchronized long rowCountFamily(String table, String family) throws IOException {
		return read(table, family).size();
	}

	/** The columns of the row in the family as column to value; empty when the row is absent. */
	public synchronized JsonObject get(String table, String family, String rowKey) throws IOException {
		JsonObject data = read(table, family);
		return data.has(rowKey) ? data.getAsJsonObject(rowKey) : new JsonObject();
	}

	private Path file(String table, String family) {
		return dataDir.resolve(table).resolve(family + ".json");
	}

	private JsonObject read(String table, String family) throws IOException {
		Path file = file(table, family);
		if (!Files.exists(file)) {
			return new JsonObject();
		}
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonObject data = gson.fromJson(in, JsonObject.class);
			return data == null ? new JsonObject() : data;
		}
	}
}
