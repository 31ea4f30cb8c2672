/*
 * Runs the callApiUrl job against a local HTTP server that answers 200 with a small JSON body when
 * the request carries X-Key: k-1, and 403 otherwise. The first run must log that body at INFO and
 * write no alert. After the server is stopped, a second run must still return 0 and append exactly
 * one alert whose event is the job's class name.
 */
package com.obratix.bi.job.proc.monitor.callApiUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obratix.bi.job.Jobs;
import com.obratix.bi.utils.dynamic.PropertiesUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	private static HttpServer server;

	@BeforeClass
	public static void start() throws Exception {
		// answers only a request that carries the configured header
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			boolean ok = "k-1".equals(x.getRequestHeaders().getFirst("X-Key"));
			byte[] body = "{\"answer\":\n42}".getBytes();
			// A length of -1 tells HttpServer that no body follows, so a refused request gets a
			// bare 403.
			x.sendResponseHeaders(ok ? 200 : 403, ok ? body.length : -1);
			if (ok)
				x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		Jobs.settings("callApiUrl", "headers.key", "X-Key", "headers.value", "k-1");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void logsTheBodyOrAlertsWhenUnreachable() throws Exception {
		StringWriter log = new StringWriter();
		Logger.getLogger(Proc.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		File out = Jobs.outboxes();
		// The port can be read only after start(), because port 0 at creation lets the system pick
		// a free one.
		PropertiesUtils.properties.setProperty("api.url", "http://localhost:" + server.getAddress().getPort() + "/v");

		assertEquals(0, Jobs.run(Proc.class.getName()));
		// The served body has a line break after the colon, so this passes only if the logged line
		// has it removed.
		assertTrue(log.toString().contains("INFO - {\"answer\":42}"));
		assertEquals(0, Jobs.lines(out, "alerts.jsonl").size());

		server.stop(0);
		assertEquals(0, Jobs.run(Proc.class.getName()));
		assertEquals(1, Jobs.lines(out, "alerts.jsonl").size());
		assertTrue(Jobs.lines(out, "alerts.jsonl").get(0).contains("\"event\":\"" + Proc.class.getName() + "\""));
	}
}
