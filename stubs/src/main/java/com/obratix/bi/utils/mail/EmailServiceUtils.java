package com.obratix.bi.utils.mail;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the maker's mail service client: each message is delivered as one JSON line to
 * the outbox file that the system property mail.outbox names (default mail-outbox.jsonl in the
 * working directory).
 */
public class EmailServiceUtils {
	public static final String BI_ADMIN_MAIL = "bi.admin@mail.example";
	public static final String BI_SYSTEM_MAIL = "bi.system@mail.example";

	/** False, with nothing written, for a message without recipient or when the outbox can't be written. */
	public static synchronized boolean sendMessage(EmailEntity email) {
		if (email.getToName() == null || email.getToName().trim().isEmpty()) {
			return false;
		}
		String line = new Gson().toJson(email) + System.lineSeparator();
		try {
			Files.write(Paths.get(System.getProperty("mail.outbox", "mail-outbox.jsonl")),
					line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
