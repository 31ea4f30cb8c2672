/*
 * Calls Runner.run rather than main, so a refusal comes back as a return code instead of ending
 * the JVM. Each test sets properties.file and sends stderr into a buffer; restore puts both back
 * so later tests in the JVM see neither.
 */
package com.obratix.bi.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class RunnerTest {
	private final PrintStream stderr = System.err;
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	@After
	public void restore() {
		System.setErr(stderr);
		System.clearProperty("properties.file");
	}

	private int run(String propertiesFile, String job) throws Exception {
		System.setProperty("properties.file", propertiesFile);
		System.setErr(new PrintStream(err, true));
		return Runner.run(new String[] { job });
	}

	@Test
	public void refusesMissingPropertiesFile() throws Exception {
		// The missing file is caught before any class is loaded, so the Proc's static initializers
		// never run.
		assertNotEquals(0, run("no-such-dir/none.properties", "com.obratix.bi.job.proc.sql.execute.Proc"));
		assertTrue(err.toString().startsWith("properties file not found: no-such-dir/none.properties"));
		// The reason must fit on exactly one line.
		assertEquals(1, err.toString().trim().split("\n").length);
	}

	@Test
	public void refusesUnknownClass() throws Exception {
		// An empty file that exists passes the file check, so the run gets as far as loading the
		// class.
		File file = File.createTempFile("runner", ".properties");
		file.deleteOnExit();
		assertNotEquals(0, run(file.getPath(), "com.obratix.bi.job.proc.NoSuchProc"));
		assertEquals("unknown job class: com.obratix.bi.job.proc.NoSuchProc", err.toString().trim());
	}
}
