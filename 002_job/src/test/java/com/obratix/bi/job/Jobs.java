package com.obratix.bi.job;

import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.Ignition;

/**
 * Test support: runs a job as the Runner joins it, with its settings file, a SQL Server stand-in
 * folder, outboxes and an Ignite server node in the test JVM. Surefire gives each test class a JVM
 * of its own, so settings() is called once per class, before any Proc class loads.
 */
public class Jobs {

	/** Loads conf/<name>.properties, then sets the overrides given as key, value, key, value ... */
	public static void settings(String name, String... overrides) {
		System.setProperty("properties.file", "conf/" + name + ".properties");
		for (int i = 0; i < overrides.length; i += 2) {
			PropertiesUtils.properties.setProperty(overrides[i], overrides[i + 1]);
		}
	}

	/** A new folder with the given files (name, content, name, content ...). */
	public static File folder(String... files) throws Exception {
		File dir = Files.createTempDirectory("job").toFile();
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return dir;
	}

	/** Points the SQL Server stand-in at a new folder holding the given CSV files. */
	public static File sqlServer(String... files) throws Exception {
		File dir = folder(files);
		System.setProperty("sqlserver.standin", dir.getPath());
		return dir;
	}

	/** Sends mail and alerts to new outbox files in the folder; returns it. */
	public static File outboxes() throws Exception {
		File dir = folder();
		System.setProperty("mail.outbox", new File(dir, "mail.jsonl").getPath());
		System.setProperty("eventhub.outbox", new File(dir, "alerts.jsonl").getPath());
		return dir;
	}

	public static List<String> lines(File dir, String name) throws Exception {
		File file = new File(dir, name);
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	/** The local server node of conf/ignite-server.xml, in this JVM. */
	public static Ignite server() {
		return Ignition.start("conf/ignite-server.xml");
	}

	/** Runs the job class as the Runner does; 0 when it ran. */
	public static int run(String procClass) throws Exception {
		return Runner.run(new String[] { procClass });
	}
}
