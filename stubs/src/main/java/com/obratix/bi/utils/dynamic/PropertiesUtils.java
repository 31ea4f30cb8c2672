package com.obratix.bi.utils.dynamic;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Replacement of the maker's PropertiesUtils: the job's settings, loaded once from the file that
 * the system property properties.file names (empty when it names none).
 */
public class PropertiesUtils {
	public static final Properties properties = new Properties();

	static {
		String file = System.getProperty("properties.file");
		if (file != null) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read properties file " + file, e);
			}
		}
	}
}
