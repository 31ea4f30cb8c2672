/*
 * Runs the sql execute job with an overridden statement and checks that it exits 0, writes only
 * that statement to executed.sql and sends no alert.
 */
package com.obratix.bi.job.proc.sql.execute;

import static org.junit.Assert.assertEquals;

import com.obratix.bi.job.Jobs;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {

	@BeforeClass
	public static void settings() {
		// Runs before Proc loads, because Proc's static initializers read these settings.
		Jobs.settings("sqlExecute", "sql", "delete from dbo.T where Id = 7");
	}

	@Test
	public void executesTheConfiguredStatement() throws Exception {
		File db = Jobs.sqlServer();
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		assertEquals(List.of("delete from dbo.T where Id = 7"), Jobs.lines(db, "executed.sql"));
		assertEquals(0, Jobs.lines(out, "alerts.jsonl").size());
	}
}
