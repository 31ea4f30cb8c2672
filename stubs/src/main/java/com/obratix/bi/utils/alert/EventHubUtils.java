package com.obratix.bi.utils.alert;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the maker's alert service client: each alert is delivered as one JSON line to the
 * outbox file that the system property eventhub.outbox names (default eventhub-outbox.jsonl in
 * the working directory).
 */
public class EventHubUtils {

	/** False when the outbox can't be written. */
	public static synchronized boolean sendMessage(EventHubEntity alert) {
		String line = new Gson().toJson(alert) + System.lineSeparator();
		try {
			Files.write(Paths.get(System.getProperty("eventhub.outbox", "eventhub-outbox.jsonl")),
					line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
