/*
 * Calls each of the four EventUtil send methods once and checks that each returns true and appends
 * exactly one line to alerts.jsonl, in call order. LINE fixes the whole JSON text, key order
 * included. Its placeholders are environment, severity, value label and message, owner email,
 * type, resource and event.
 */
package com.obratix.bi.job.utils;

import static com.obratix.bi.job.entity.monitor.ExceptionNoticeEnum.BI_RTM_TEAM;
import static com.obratix.bi.job.entity.monitor.ExceptionNoticeEnum.BI_RTM_TEAM_WITH_SAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obratix.bi.job.Jobs;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class EventUtilTest {
	private static final String LINE = "{\"environment\":\"%s\",\"group\":\"BI\",\"service\":[\"Datacollection Center\"],"
			+ "\"severity\":\"%s\",\"value\":\"[properties: conf/x.properties] [%s: %s]\",\"attributes\":{\"ownerEmail\":\"%s\"},"
			+ "\"origin\":\"bi-job\",\"type\":\"%s\",\"resource\":\"%s\",\"event\":\"%s\"}";

	@Test
	public void eachSendWritesOneAlertLine() throws Exception {
		File out = Jobs.outboxes();
		String p = "conf/x.properties", job = "a.b.Proc";

		assertTrue(EventUtil.sendDefaultAlert(p, "one", job));
		assertTrue(EventUtil.sendRestartAlertWarning(p, "two", job));
		assertTrue(EventUtil.sendRestartAlertNormal(p, "three", job));
		assertTrue(EventUtil.sendNotPackageNameAlert(p, "four", job));

		List<String> alerts = Jobs.lines(out, "alerts.jsonl");
		assertEquals(4, alerts.size());
		// The default and not-package alerts go to the BI_RTM_TEAM address, the two restart alerts
		// to the BI_RTM_TEAM_WITH_SAM address.
		String rtm = BI_RTM_TEAM.getOwnerEmail(), sam = BI_RTM_TEAM_WITH_SAM.getOwnerEmail();
		assertEquals(String.format(LINE, "production", "warning", "message", "one", rtm, "alert", job + ".warning", job), alerts.get(0));
		assertEquals(String.format(LINE, "production", "warning", "message", "two", sam, "alert", job + ".warning", job), alerts.get(1));
		// the restart notice: type notify, resource without suffix
		assertEquals(String.format(LINE, "production", "normal", "message", "three", sam, "notify", job, job), alerts.get(2));
		// The not-package alert differs in several markers: environment test, severity info, label
		// "test message" and resource suffix .test.
		assertEquals(String.format(LINE, "test", "info", "test message", "four", rtm, "alert", job + ".test", job), alerts.get(3));
	}
}
