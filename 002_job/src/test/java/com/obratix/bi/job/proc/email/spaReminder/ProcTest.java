/*
 * Runs the spaReminder job over a three-row CSV table, then checks the mail outbox, the SQL it
 * executed and the alerts outbox.
 */
package com.obratix.bi.job.proc.email.spaReminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obratix.bi.job.Jobs;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {

	@BeforeClass
	public static void settings() {
		Jobs.settings("spaReminder");
	}

	@Test
	public void mailsSellersAndMarksOnlyTheSentRows() throws Exception {
		// Row 102 has no address; rows 101 and 103 each have one, with different templates.
		File db = Jobs.sqlServer("F_SPA_Reminder_Email.csv", "TransactionNumber,EmailAddress,TemplateID,SellerName\n"
				+ "101,a@shop.example,T1,Shop A\n102,,T1,Shop B\n103,c@shop.example,T2,Shop C\n");
		File out = Jobs.outboxes();

		assertEquals(0, Jobs.run(Proc.class.getName()));

		List<String> mails = Jobs.lines(out, "mail.jsonl");
		// Three mails: one to each of the two sellers, then one failure report to the admin
		// mailbox.
		assertEquals(3, mails.size());
		assertTrue(mails.get(0).contains("\"toName\":\"a@shop.example\",\"templateID\":\"T1\","
				+ "\"dataVariables\":[{\"name\":\"#DV_MarketplaceSellerName#\",\"value\":\"Shop A\"}]"));
		assertTrue(mails.get(1).contains("\"toName\":\"c@shop.example\",\"templateID\":\"T2\""));
		assertTrue(mails.get(1).contains("\"value\":\"Shop C\""));
		// the row without address is reported to the admin mailbox and not marked
		assertTrue(mails.get(2).contains("\"toName\":\"bi.admin@mail.example\""));
		assertTrue(mails.get(2).contains("\"body\":\"Send e-mail failed, TransactionNumberList: 102\""));
		// Only the sent rows 101 and 103 are marked, in a single update that is recorded as
		// executed.sql in the CSV folder.
		assertEquals(List.of("update [SPA].[dbo].[F_SPA_Reminder_Email] set SendMail = 'Y',SendMailTime = GETDATE() "
				+ "where TransactionNumber in (101,103)"), Jobs.lines(db, "executed.sql"));
		// A missing address is reported by mail only, not as an alert.
		assertEquals(0, Jobs.lines(out, "alerts.jsonl").size());
	}
}
