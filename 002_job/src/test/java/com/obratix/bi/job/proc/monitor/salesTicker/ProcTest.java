/*
 * Drives the salesTicker job through its check-and-restart path against one local HTTP server that
 * stands in for all four configured URLs. Each test queues response bodies per path and runs the
 * job. It then compares the exact list of requested URIs and the alerts written, each reduced to
 * severity, type and message. A body is served only when the request sends Accept:
 * application/json; any other request gets an empty 200.
 */
package com.obratix.bi.job.proc.monitor.salesTicker;

import static org.junit.Assert.assertEquals;

import com.obratix.bi.job.Jobs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcTest {
	/**
	 * CACHE is the shape queued for /predict/query (totals in an array), PAGE the shape queued for
	 * /predict (one total object).
	 */
	private static final String CACHE = "{\"response\":[{\"totalGMV\":\"%s\"}]}", PAGE = "{\"response\":{\"totalGMV\":\"%s\"}}";
	private static final Map<String, Queue<String>> answers = new HashMap<>();
	private static final List<String> calls = new ArrayList<>();
	private static HttpServer server;

	@BeforeClass
	public static void start() throws Exception {
		// serves the queued bodies of each path to requests that carry the configured header
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			calls.add(x.getRequestURI().toString());
			// Bodies come from the path's queue in arrival order, so every call the job makes
			// needs a body queued for its path. Both /log calls share the one /log queue, whatever
			// their operation parameter.
			String body = "application/json".equals(x.getRequestHeaders().getFirst("Accept"))
					? answers.get(x.getRequestURI().getPath()).poll() : "";
			x.sendResponseHeaders(200, body.length());
			x.getResponseBody().write(body.getBytes());
			x.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort();
		Jobs.settings("salesTicker", "apiPredictQuery.url", url + "/predict/query", "apiPredict.url", url + "/predict",
				"apiRestart.url", url + "/restart", "apiLog.url", url + "/log?operation=");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Takes alternating path and body arguments, e.g. "/log", "false", "/log", "true" queues false
	 * and then true under /log. answers and calls are static and shared by all tests, so they are
	 * cleared first.
	 */
	private static List<String> run(String... pathsAndBodies) throws Exception {
		answers.clear();
		calls.clear();
		for (int i = 0; i < pathsAndBodies.length; i += 2)
			answers.computeIfAbsent(pathsAndBodies[i], k -> new ArrayDeque<>()).add(pathsAndBodies[i + 1]);
		File out = Jobs.outboxes();
		assertEquals(0, Jobs.run(Proc.class.getName()));
		List<String> alerts = new ArrayList<>();
		for (String line : Jobs.lines(out, "alerts.jsonl"))
			alerts.add(line.replaceAll(".*\"severity\":\"(\\w+)\".*\\[message: ([^\\]]*)\\].*\"type\":\"(\\w+)\".*", "$1 $3 $2"));
		return alerts;
	}

	@Test
	public void cacheTotalAboveZeroIsEnough() throws Exception {
		// the last total counts
		assertEquals(List.of(), run("/predict/query", "{\"response\":[{\"totalGMV\":\"0\"},{\"totalGMV\":\"7\"}]}"));
		assertEquals(List.of("/predict/query"), calls);
	}

	@Test
	public void missingTotalGivesAWarning() throws Exception {
		assertEquals(List.of("warning alert null"), run("/predict/query", "{\"response\":[{}]}"));
	}

	@Test
	public void bothZeroRestartsAndChecksThePageAgain() throws Exception {
		// Both totals are 0, which leads to a restart between two log calls and then a second page
		// read, whose total 5 ends the run with a normal notice.
		List<String> alerts = run("/predict/query", String.format(CACHE, 0), "/predict", String.format(PAGE, 0),
				"/restart", "{\"success\":true}", "/log", "true", "/log", "true", "/predict", String.format(PAGE, 5));
		assertEquals(Arrays.asList("/predict/query", "/predict", "/log?operation=restart_start", "/restart",
				"/log?operation=restart_success", "/predict"), calls);
		assertEquals(List.of("normal notify SODashboard-PRD restart start...", "normal notify SODashboard-PRD restart success",
				"normal notify SODashboard-PRD after restart check web gmv, web gmv value is: 5 gmv value is normal"), alerts);
	}

	@Test
	public void failedRestartAndUnsavedLogGiveWarnings() throws Exception {
		// The first /log answers false, which gives the not-saved warning, and the second /log
		// call carries operation restart_fail. No page read follows the failed restart.
		List<String> alerts = run("/predict/query", String.format(CACHE, 0), "/predict", String.format(PAGE, 0),
				"/restart", "{\"success\":false}", "/log", "false", "/log", "true");
		assertEquals(Arrays.asList("/predict/query", "/predict", "/log?operation=restart_start", "/restart",
				"/log?operation=restart_fail"), calls);
		assertEquals(List.of("normal notify SODashboard-PRD restart start...", "warning alert SODashboard-PRD restart not save in log ",
				"warning alert SODashboard-PRD restart fail"), alerts);
	}
}
